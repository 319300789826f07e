/*
 * Robolectric tests of the AR player activity, driven through UnityHelper's static callbacks the
 * way the engine calls them. Each test launches the main activity, takes the player from the
 * started intents with openPlayer, and usually delivers onUnityLoaded to build the overlay. The
 * tests then advance the main looper's clock with idle to check the help timer and fire marker and
 * video calls. They check views, the MediaPlayer inside CustomVideoView read by reflection, and
 * logged messages.
 */
package com.wh.ar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.wh.ar.unity.WHARPlayerActivity;
import com.wh.ar.view.CustomVideoView;
import com.wh.unity.UnityHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/** Jobs 9, 12 and 14: the AR view as the engine drives it through UnityHelper. */
@RunWith(RobolectricTestRunner.class)
public class ARViewTest extends LaunchedApp
{
	private ActivityController<WHARPlayerActivity> mPlayer;
	
	/**
	 * Sets up the loaded state most tests start from: app launched, player created and
	 * engine-loaded callback delivered. It keeps the controller in mPlayer for helpShown and
	 * closeHelp.
	 */
	private WHARPlayerActivity loaded()
	{
		launch();
		mPlayer = openPlayer();
		UnityHelper.onUnityLoaded();
		return mPlayer.get();
	}
	
	private boolean helpShown()
	{
		// The help panel is the parent of its close button, so the panel's visibility shows
		// whether help is on screen.
		return ((View) mPlayer.get().findViewById(R.id.ARHelpBtnClose).getParent()).getVisibility() == View.VISIBLE;
	}
	
	private void closeHelp()
	{
		mPlayer.get().findViewById(R.id.ARHelpBtnClose).performClick();
	}
	
	@Test
	public void engineLoadedHidesTheSplashAddsTheOverlayAndSendsTheCountry()
	{
		assertEquals(View.VISIBLE, launch().splash.getVisibility());
		mPlayer = openPlayer();
		// Before onUnityLoaded the help button does not exist, which shows that this callback is
		// what adds the overlay.
		assertNull(mPlayer.get().findViewById(R.id.btnHelpAR));
		UnityHelper.onUnityLoaded();
		assertEquals(View.GONE, WHMain.splash.getVisibility());
		assertEquals(View.VISIBLE, mPlayer.get().findViewById(R.id.btnHelpAR).getVisibility());
		assertFalse(helpShown());
		assertEquals(View.GONE, mPlayer.get().getVideoView().getVisibility());
		assertTrue(logs("UnityPlayer").contains("NativeCommunication setCountryString 0"));
		mPlayer.get().findViewById(R.id.btnHelpAR).performClick();
		assertTrue(helpShown());
		assertTrue(logs("Webtrends").contains("action HelpTouched AR-View"));
	}
	
	@Test
	public void helpShowsAfterEightSecondsThenTwentyAfterEachClose()
	{
		loaded();
		// Idling seven seconds and then one more pins the first help to exactly eight seconds
		// after load. The same split after closeHelp, 19 then 1, pins the next one to twenty
		// seconds.
		idle(7);
		assertFalse(helpShown());
		idle(1);
		assertTrue(helpShown());
		closeHelp();
		idle(19);
		assertFalse(helpShown());
		idle(1);
		assertTrue(helpShown());
	}
	
	@Test
	public void trackedMarkerStopsTheHelpTimerUntilItIsLost()
	{
		loaded();
		// While a marker is tracked, no help appears even after 30 seconds. Losing the marker
		// brings the help back after eight seconds. Finding a marker before closing keeps it away
		// again.
		UnityHelper.onMarkerFound();
		idle(30);
		assertFalse(helpShown());
		UnityHelper.onMarkerLost();
		idle(8);
		assertTrue(helpShown());
		UnityHelper.onMarkerFound();
		closeHelp();
		idle(30);
		assertFalse(helpShown());
	}
	
	@Test
	public void markerCallsBeforeTheOverlayExistsDoNothing()
	{
		launch();
		mPlayer = openPlayer();
		// Without onUnityLoaded both calls still return true but leave the timer null.
		assertTrue(UnityHelper.onMarkerFound());
		assertTrue(UnityHelper.onMarkerLost());
		assertNull(mPlayer.get().mTimer);
	}
	
	private MediaPlayer mediaPlayer()
	{
		CustomVideoView video = mPlayer.get().findViewById(R.id.videoPlayer);
		// CustomVideoView has no getter for its player, so the private mPlayer field is read
		// reflectively.
		return ReflectionHelpers.getField(video, "mPlayer");
	}
	
	@Test
	public void playVideoPlaysTheCachedFileAndCloseStopsIt() throws Exception
	{
		// Every source is reported as a 60000 ms clip with no preparation delay, so prepare
		// succeeds and the position advances with the looper clock.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Turns a file descriptor into a comparable data source, so the check below can tell that
		// playback came from the descriptor and not from a path.
		DataSource.setFileDescriptorTransform((fd, offset) -> "fd " + offset);
		loaded();
		File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "cachemanager/clip.mp4");
		video.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(video);
		out.write(new byte[] {1, 2, 3});
		out.close();
		assertTrue(UnityHelper.playVideo(video.getPath()));
		assertEquals(DataSource.toDataSource("fd 0"), shadowOf(mediaPlayer()).getDataSource());
		assertEquals(View.VISIBLE, mPlayer.get().getVideoView().getVisibility());
		assertTrue(mediaPlayer().isPlaying());
		
		// Three seconds of play, then pause and resume. A position of 3000 ms shows playback
		// continued from where it stopped.
		idle(3);
		mPlayer.pause();
		assertFalse(mediaPlayer().isPlaying());
		mPlayer.resume();
		idle(0);
		assertEquals(3000, mediaPlayer().getCurrentPosition());
		assertTrue(mediaPlayer().isPlaying());
		
		mPlayer.get().findViewById(R.id.btnVideoClose).performClick();
		assertFalse(mediaPlayer().isPlaying());
		assertEquals(View.GONE, mPlayer.get().getVideoView().getVisibility());
	}
	
	@Test
	public void videoThatCannotBeOpenedFallsBackToItsPath()
	{
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		loaded();
		// This file does not exist. The assertion expects the player to be given the path as a
		// URI, and to play it.
		UnityHelper.playVideo("/no/such/clip.mp4");
		assertEquals(DataSource.toDataSource(mPlayer.get(), Uri.parse("/no/such/clip.mp4")), shadowOf(mediaPlayer()).getDataSource());
		assertTrue(mediaPlayer().isPlaying());
	}
	
	@Test
	public void backFinishesTheARView()
	{
		loaded();
		assertTrue(pressBack(mPlayer.get()));
		assertTrue(mPlayer.get().isFinishing());
	}
	
	@Test
	public void isARMv7AnswersFromTheAbiOrTheProcessor()
	{
		// An armeabi-v7a ABI alone gives true. With a non-ARM ABI, the answer follows the JVM's
		// os.arch, matching aarch64 or any name starting with arm.
		ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "armeabi-v7a");
		assertTrue(UnityHelper.isARMv7());
		// The answer is kept in this static field, so it is cleared before asking again.
		ReflectionHelpers.setStaticField(UnityHelper.class, "isARMv7", null);
		ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86");
		assertEquals(System.getProperty("os.arch").matches("aarch64|arm.*"), UnityHelper.isARMv7());
	}
}
