/*
 * Tests CacheManager downloads end to end against a small HTTP/1.1 server running on a background
 * thread. The server records each request line without its version, waits on mHold, and then
 * answers. Its answer is a malformed status line while mBroken is above zero; otherwise it is
 * mStatus with a fixed 3000-byte body and an optional Last-Modified date. Tests start downloads
 * through UnityHelper or CacheManager.addDownload. They poll the engine log with downloaded, or
 * the request list with requests. They then check cached bytes, file locations, retry counts,
 * dialogs, and the running and queued lists read by reflection.
 */
package com.wh.ar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lornevik.framework.cachemanager.CacheManager;
import com.lornevik.framework.cachemanager.ICacheManagerDownloader;
import com.wh.unity.UnityHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Jobs 10 and 11: the engine's downloads through CacheManager, against an HTTP server on 127.0.0.1
 * that this test runs and stops.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest extends LaunchedApp
{
	/**
	 * Milliseconds in an hour, used to age cached files and server dates.
	 */
	private static final long HOUR = 3600 * 1000;
	/**
	 * Filled with the repeating pattern 0, 1, ... 255 before each test. At 3000 bytes it spans
	 * more than one 1024-byte progress step.
	 */
	private static final byte[] BODY = new byte[3000];
	
	private ServerSocket mSocket;
	private final List<String> mRequests = Collections.synchronizedList(new ArrayList<String>());
	/** Served as Last-Modified when set. */
	private volatile Long mLastModified;
	/** How many of the next requests get a broken answer. */
	private volatile int mBroken;
	/** Status line of the answers. */
	private volatile String mStatus = "200 OK";
	/** Answers wait for this. */
	private volatile CountDownLatch mHold = new CountDownLatch(0);
	
	@Before
	public void startServer() throws Exception
	{
		for (int i = 0; i < BODY.length; i++)
			BODY[i] = (byte) i;
		// Port 0 lets the system choose a free port, which url reads back. A backlog of 50 lets
		// many downloads connect while the one-at-a-time accept loop is stuck on a held answer.
		mSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		// Serves connections one after another until the socket is closed. Closing it in
		// stopServer makes accept throw; the empty catch swallows that, and the loop condition
		// then ends the thread.
		Thread server = new Thread(() -> {
			while (!mSocket.isClosed())
			{
				try (Socket client = mSocket.accept())
				{
					answer(client);
				}
				catch (Exception e)
				{
				}
			}
		});
		// A daemon thread, so a server left blocked does not keep the JVM alive.
		server.setDaemon(true);
		server.start();
	}
	
	@After
	public void stopServer() throws Exception
	{
		// Releases any answer still waiting before the socket closes, so the server thread can
		// finish.
		mHold.countDown();
		mSocket.close();
	}
	
	private void answer(Socket client) throws Exception
	{
		BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
		String request = in.readLine();
		// Skips the header lines up to the blank line. If the client closes early, readLine gives
		// null, and the exception from isEmpty ends only this connection.
		while (!in.readLine().isEmpty())
			;
		// Drops the protocol version, so "GET /clip.mp4 HTTP/1.1" is stored as "GET /clip.mp4".
		mRequests.add(request.substring(0, request.lastIndexOf(' ')));
		// With the default latch of count zero this returns at once. A test that sets a latch of
		// count one holds every answer until it counts down, for at most ten seconds each.
		mHold.await(10, TimeUnit.SECONDS);
		OutputStream out = client.getOutputStream();
		if (mBroken > 0)
		{
			mBroken--;
			// A status line with no code. It is sent for as many requests as mBroken says, so the
			// client sees that many failures.
			out.write("HTTP/1.1 broken\r\n\r\n".getBytes("ISO-8859-1"));
			return;
		}
		// Connection: close and an exact Content-Length let the client read the body to its end.
		// HEAD answers carry the same headers but no body.
		StringBuilder head = new StringBuilder("HTTP/1.1 " + mStatus + "\r\nConnection: close\r\nContent-Length: " + BODY.length + "\r\n");
		if (mLastModified != null)
		{
			// HTTP dates use GMT with US day and month names, whatever the default locale.
			SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("GMT"));
			head.append("Last-Modified: " + format.format(mLastModified) + "\r\n");
		}
		out.write((head + "\r\n").getBytes("ISO-8859-1"));
		if (request.startsWith("GET"))
			out.write(BODY);
		out.flush();
	}
	
	private String url(String name)
	{
		return "http://127.0.0.1:" + mSocket.getLocalPort() + "/" + name;
	}
	
	/** Waits until the engine has been told that download id is done, and gives the path it got. */
	private static String downloaded(int id) throws Exception
	{
		// The engine is told "downloadedFile <id> <path>" through a log line under the UnityPlayer
		// tag, and the path is everything after the prefix.
		String prefix = "NativeCommunication downloadedFile " + id + " ";
		// Polls every 20 ms for up to ten seconds. Each pass runs the main looper so that
		// callbacks posted by download threads are delivered.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20))
		{
			idle(0);
			for (String message : logs("UnityPlayer"))
				if (message.startsWith(prefix))
					return message.substring(prefix.length());
		}
		fail("download " + id + " not done");
		return null;
	}
	
	/** Waits until the server has had the given number of requests, then a moment for any more. */
	private void requests(int count) throws Exception
	{
		for (long end = System.currentTimeMillis() + 10000; mRequests.size() < count && System.currentTimeMillis() < end; )
			Thread.sleep(20);
		// The half-second pause after the count is reached gives any extra retry time to arrive.
		// An exact request list checked afterwards therefore also shows that nothing more came.
		Thread.sleep(500);
		idle(0);
	}
	
	private File cached(String name, long age) throws Exception
	{
		// Writes a small "old" file where CacheManager keeps this URL and backdates its
		// modification time by age, as if it had been cached that long ago.
		File file = new File(CacheManager.instance().getOfflineFileLocation(url(name)));
		FileOutputStream out = new FileOutputStream(file);
		out.write("old".getBytes());
		out.close();
		file.setLastModified(System.currentTimeMillis() - age);
		return file;
	}
	
	private void launchAR()
	{
		launch();
		openPlayer();
	}
	
	@Test
	public void downloadLandsInTheCacheAndTheEngineGetsProgressThenThePath() throws Exception
	{
		launchAR();
		int id = UnityHelper.loadUrl(url("clip.mp4"));
		String path = downloaded(id);
		assertEquals(CacheManager.instance().getOfflineFileLocation(url("clip.mp4")), path);
		assertTrue(path.startsWith(RuntimeEnvironment.getApplication().getFilesDir().getPath() + "/cachemanager/"));
		assertArrayEquals(BODY, CacheManager.bytesFromOfflineFile(path));
		// Progress is reported as bytes so far and the total: 1024 of 3000 after the first block,
		// and 3000 of 3000 at the end.
		assertTrue(logs("UnityPlayer").contains("NativeCommunication downloadedProgress " + id + " 1024 3000"));
		assertTrue(logs("UnityPlayer").contains("NativeCommunication downloadedProgress " + id + " 3000 3000"));
		// A missing file reads as null rather than throwing.
		assertNull(CacheManager.bytesFromOfflineFile(path + ".missing"));
		
		// A fresh cached file is answered from the cache.
		int again = UnityHelper.loadUrlImmediate(url("clip.mp4"));
		assertEquals(path, downloaded(again));
		// Only one GET reached the server, so the second load was answered from the cache.
		assertEquals(Arrays.asList("GET /clip.mp4"), mRequests);
	}
	
	@Test
	public void nameWithoutExtensionIsCachedWithoutOne() throws Exception
	{
		launchAR();
		// The only dots of this URL are in its host.
		String path = downloaded(UnityHelper.loadUrl(url("clip")));
		// The cached name is the URL's md5 with no extension appended, because the last path
		// segment has none.
		assertEquals(CacheManager.instance().md5(url("clip")), new File(path).getName());
		assertArrayEquals(BODY, CacheManager.bytesFromOfflineFile(path));
	}
	
	@Test
	public void customFileNameServesAsTheCachedCopy() throws Exception
	{
		launch();
		final BlockingQueue<String> finished = new LinkedBlockingQueue<String>();
		ICacheManagerDownloader delegate = new ICacheManagerDownloader()
		{
			public void cacheManagerDownloaderFinished(String aFilename, HashMap<Object, Object> userInfo)
			{
				finished.add(aFilename);
			}
			
			public void cacheManagerDownloaderReceivedData(long aStartByte, long totalSize, HashMap<Object, Object> userInfo)
			{
			}
			
			public void cacheManagerDownloaderFinishedWithError(HashMap<Object, Object> userInfo, CacheManager.ErrorCode errorCode)
			{
				finished.add("error");
			}
		};
		String name = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4").getPath();
		// The same URL is downloaded twice to a fixed file name. Both rounds finish with that
		// name, and the second one sends no request.
		for (int i = 0; i < 2; i++)
		{
			CacheManager.addDownload(delegate, url("clip.mp4"), CacheManager.RecacheIntervall.DAILY, CacheManager.Priority.IMMEDIATE, new HashMap<Object, Object>(), name);
			assertEquals(name, finished.poll(10, TimeUnit.SECONDS));
		}
		assertArrayEquals(BODY, CacheManager.bytesFromOfflineFile(name));
		assertEquals(Arrays.asList("GET /clip.mp4"), mRequests);
	}
	
	@Test
	public void instanceAskedBeforeInitGetsTheContextFromInit()
	{
		// Before init the lazily created instance has no context. After launch, the same instance
		// builds locations under the files directory, keeping the .mp4 extension after the md5.
		assertNull(CacheManager.instance().context());
		launch();
		assertEquals(RuntimeEnvironment.getApplication().getFilesDir().getPath() + "/cachemanager/" + CacheManager.instance().md5("a.mp4") + ".mp4", CacheManager.instance().getOfflineFileLocation("a.mp4"));
	}
	
	@Test
	public void sameUrlAskedTwiceAtOnceIsFetchedOnce() throws Exception
	{
		launchAR();
		// The held answer keeps the first download running while the second asks for the same URL.
		// Both ids must then end with the same path, from a single GET.
		mHold = new CountDownLatch(1);
		int first = UnityHelper.loadUrl(url("clip.mp4"));
		int second = UnityHelper.loadUrlImmediate(url("clip.mp4"));
		mHold.countDown();
		assertEquals(downloaded(first), downloaded(second));
		assertEquals(Arrays.asList("GET /clip.mp4"), mRequests);
	}
	
	@Test
	public void staleFileIsKeptWhenTheServersCopyIsOlder() throws Exception
	{
		launchAR();
		// A copy cached 30 hours ago leads to a HEAD request. The server's date, 40 hours ago, is
		// older than the file, so the file is kept and no GET follows.
		File file = cached("clip.mp4", 30 * HOUR);
		mLastModified = System.currentTimeMillis() - 40 * HOUR;
		assertEquals(file.getPath(), downloaded(UnityHelper.loadUrl(url("clip.mp4"))));
		assertEquals("old", new String(CacheManager.bytesFromOfflineFile(file.getPath())));
		assertEquals(Arrays.asList("HEAD /clip.mp4"), mRequests);
	}
	
	@Test
	public void staleFileIsReloadedWhenTheServersCopyIsNewerOrUndated() throws Exception
	{
		launchAR();
		File file = cached("new.mp4", 30 * HOUR);
		// A server date one hour ago is newer than the 30-hour-old file, so the HEAD is followed
		// by a GET. Below, a missing Last-Modified also leads to a reload.
		mLastModified = System.currentTimeMillis() - HOUR;
		downloaded(UnityHelper.loadUrl(url("new.mp4")));
		assertArrayEquals(BODY, CacheManager.bytesFromOfflineFile(file.getPath()));
		
		file = cached("undated.mp4", 30 * HOUR);
		mLastModified = null;
		downloaded(UnityHelper.loadUrl(url("undated.mp4")));
		assertArrayEquals(BODY, CacheManager.bytesFromOfflineFile(file.getPath()));
		assertEquals(Arrays.asList("HEAD /new.mp4", "GET /new.mp4", "HEAD /undated.mp4", "GET /undated.mp4"), mRequests);
	}
	
	@Test
	public void errorShowsTheSlowConnectionDialogAndRetriesOnce() throws Exception
	{
		launchAR();
		// One broken answer: the first GET fails and shows the dialog, and the single retry brings
		// the full body.
		mBroken = 1;
		String path = downloaded(UnityHelper.loadUrl(url("clip.mp4")));
		assertArrayEquals(BODY, CacheManager.bytesFromOfflineFile(path));
		assertEquals(Arrays.asList("GET /clip.mp4", "GET /clip.mp4"), mRequests);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
	
	@Test
	public void secondErrorStopsRetrying() throws Exception
	{
		launchAR();
		// Three broken answers are set up, yet only two GETs arrive. After the retry fails no
		// third attempt is made, and the engine never hears of a finished file.
		mBroken = 3;
		UnityHelper.loadUrl(url("clip.mp4"));
		requests(2);
		assertEquals(Arrays.asList("GET /clip.mp4", "GET /clip.mp4"), mRequests);
		for (String message : logs("UnityPlayer"))
			assertFalse(message, message.contains("downloadedFile"));
	}
	
	@Test
	public void errorAnswersAndBadUrlsAreErrorsAndNothingIsCached() throws Exception
	{
		launchAR();
		// A 404 is handled like a broken answer: one retry, two GETs in all, and no cached file.
		mStatus = "404 Not Found";
		UnityHelper.loadUrl(url("clip.mp4"));
		requests(2);
		assertEquals(Arrays.asList("GET /clip.mp4", "GET /clip.mp4"), mRequests);
		assertFalse(new File(CacheManager.instance().getOfflineFileLocation(url("clip.mp4"))).exists());
		
		// A space is not allowed in a URI.
		ShadowDialog.reset();
		// A space makes the URL invalid. No request is sent, so the count stays at the two from
		// before, a dialog shows, and the URL is not left marked as being downloaded.
		UnityHelper.loadUrl(url("my clip.mp4"));
		requests(2);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(CacheManager.instance().isBeingDownloaded(url("my clip.mp4")));
		assertEquals(2, mRequests.size());
		for (String message : logs("UnityPlayer"))
			assertFalse(message, message.contains("downloadedFile"));
	}
	
	@Test
	public void withoutNetworkTheDownloadWaitsForTheConnectivityBroadcast() throws Exception
	{
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network the download never reaches the server. Restoring the network and
		// sending the connectivity broadcast resumes it, giving exactly one GET.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		launchAR();
		int id = UnityHelper.loadUrl(url("clip.mp4"));
		// With a count of zero, this only waits the half second, which is time enough for any
		// request to show up.
		requests(0);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(mRequests.isEmpty());
		
		shadowOf(connectivity).setActiveNetworkInfo(network);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		downloaded(id);
		assertEquals(Arrays.asList("GET /clip.mp4"), mRequests);
	}
	
	@Test
	public void queuedDownloadsUseAtMostTheQueueFactorOfTheSlots() throws Exception
	{
		launchAR();
		// Every answer is held, so no download finishes. Of 13 loads, 12 run and 1 waits in the
		// queue, while an immediate load still starts as a thirteenth running download.
		mHold = new CountDownLatch(1);
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < 13; i++)
			ids.add(UnityHelper.loadUrl(url("clip" + i + ".mp4")));
		List<?> running = ReflectionHelpers.getField(CacheManager.instance(), "runningDownloads");
		List<?> queued = ReflectionHelpers.getField(CacheManager.instance(), "queuedDownloads");
		assertEquals(12, running.size());
		assertEquals(1, queued.size());
		// An immediate download may still use the slots left.
		UnityHelper.loadUrlImmediate(url("now.mp4"));
		assertEquals(13, running.size());
		// Releasing the hold lets all held and queued downloads complete, so no download thread is
		// left waiting on the server.
		mHold.countDown();
		for (int id : ids)
			downloaded(id);
	}
}
