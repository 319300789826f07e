/*
 * Drives the launched app through the marker buttons and the contact tab, then checks the intents
 * it starts and the analytics lines it logs. The three marker tests share sentMarkers, which takes
 * the next started intent, checks its subject and text, and compares each attached file in the
 * public downloads directory byte for byte with the asset of the same name. The contact tests
 * check which map view is shown, the JavaScript call that centres it and the mail, web and dial
 * intents, with screen size and SDK level changed through Robolectric.
 */
package com.wh.ar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.wh.ar.globals.Globals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 4, 7 and 8: all markers, a product's markers, and the contact screen. */
@RunWith(RobolectricTestRunner.class)
public class MarkersContactTest extends LaunchedApp
{
	/**
	 * Reads until read returns -1 and writes only the n bytes each call filled, so a short last
	 * chunk adds no stale buffer bytes; the stream is closed after the full read.
	 */
	private static byte[] read(InputStream in) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		for (int n; (n = in.read(buffer)) != -1; )
			out.write(buffer, 0, n);
		in.close();
		return out.toByteArray();
	}
	
	/** The names of the files that the next send intent attaches, each checked against its asset. */
	private List<String> sentMarkers() throws Exception
	{
		Intent send = nextStarted();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		assertEquals("Your AR markers", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Print the attached markers and point the AR view at them.", send.getStringExtra(Intent.EXTRA_TEXT));
		File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		List<String> names = new ArrayList<String>();
		for (Uri uri : send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM))
		{
			File file = new File(uri.getPath());
			assertEquals(downloads, file.getParentFile());
			// The file name doubles as the asset path, so each attachment must match a top-level
			// asset; a missing asset makes open throw and fails the test.
			assertArrayEquals(read(RuntimeEnvironment.getApplication().getAssets().open(file.getName())), read(new FileInputStream(file)));
			names.add(file.getName());
		}
		return names;
	}
	
	@Test
	public void markersButtonSendsEveryMarker() throws Exception
	{
		launch();
		view(R.id.btnMarkerGetHome).performClick();
		// List equality compares element by element, so this pins both the ten file names and the
		// order in which they are attached.
		assertEquals(Arrays.asList("marker_people_have_priority.pdf", "marker_assistina.pdf", "marker_assistina2.pdf",
				"marker_rugby.pdf", "marker_ids.pdf", "marker_proface.pdf", "marker_piezo.pdf", "marker_piezo2.pdf",
				"marker_alegra.pdf", "marker_alegra2.pdf"), sentMarkers());
		assertTrue(logs("Webtrends").contains("action ReceivingPictureTouched Home"));
	}
	
	@Test
	public void helpOverlayMarkersButtonSendsEveryMarkerToo() throws Exception
	{
		launch();
		view(R.id.btnHelpHome).performClick();
		view(R.id.ARHelpBtnMarkersget).performClick();
		// Only the count is checked here, since the names and their order are covered by the test
		// above.
		assertEquals(10, sentMarkers().size());
	}
	
	@Test
	public void productMarkerButtonSendsTheProductsMarkersOnly() throws Exception
	{
		launch();
		openProduct(3);
		view(R.id.productDetailsMarkerGetButton).performClick();
		// Product 3 sends its two markers; going back and opening product 5 then checks that the
		// second send carries only that product's single marker, with none left over from the
		// first.
		assertEquals(Arrays.asList("marker_assistina.pdf", "marker_assistina2.pdf"), sentMarkers());
		view(R.id.navigationBarBackButton).performClick();
		openProduct(5);
		view(R.id.productDetailsMarkerGetButton).performClick();
		assertEquals(Arrays.asList("marker_synea.pdf"), sentMarkers());
	}
	
	@Test
	public void contactShowsTheMapCentredOnceLoadedAndItsLinksWork() throws Exception
	{
		launch();
		chooseTab(Globals.TAB_CONTACT_INDEX);
		assertEquals("Contact", ((TextView) view(R.id.topBarTitleCenter)).getText().toString());
		WebView map = view(R.id.webView);
		assertEquals(View.VISIBLE, map.getVisibility());
		assertEquals(View.GONE, view(R.id.mapImage).getVisibility());
		// Centred on resume and, since the page may still be loading then, again once it has loaded.
		assertEquals("javascript:centerAt(47.982971,12.920952)", shadowOf(map).getLastLoadedUrl());
		// Loading a blank page first means the next assertion can pass only if onPageFinished
		// itself loads the centring call again.
		map.loadUrl("about:blank");
		shadowOf(map).getWebViewClient().onPageFinished(map, "file:///android_asset/map/map.html");
		assertEquals("javascript:centerAt(47.982971,12.920952)", shadowOf(map).getLastLoadedUrl());
		// The asset is decoded as UTF-8 to check that the page defines the centerAt function that
		// the javascript: URL calls.
		String page = new String(read(RuntimeEnvironment.getApplication().getAssets().open("map/map.html")), "UTF-8");
		assertTrue(page.contains("function centerAt(lat, lng)"));
		
		view(R.id.contactEmailLink).performClick();
		Intent mail = nextStarted();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {"office@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_BCC));
		view(R.id.contactWebLink).performClick();
		assertEquals("http://www.example.com/", nextStarted().getDataString());
		view(R.id.contactCallButton).performClick();
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:+15555550100", dial.getDataString());
		assertTrue(logs("Webtrends").contains("screen /Contact Contact"));
	}
	
	@Test
	@Config(qualifiers = "large")
	public void callButtonDoesNothingOnATablet()
	{
		launch();
		openPlayer();
		chooseTab(Globals.TAB_CONTACT_INDEX);
		view(R.id.contactCallButton).performClick();
		// With the large qualifier no dial intent is started, yet the button press is still
		// logged.
		assertNull(nextStarted());
		assertTrue(logs("Webtrends").contains("action CallButtonTouched Contact"));
	}
	
	@Test
	public void apiTenShowsTheStaticMapImage()
	{
		int sdk = Build.VERSION.SDK_INT;
		// SDK_INT is set to 10 only around launch and tab choice and restored in finally, so a
		// failure there cannot leak the value into other tests; the checks below use views already
		// built.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 10);
		try
		{
			launch();
			chooseTab(Globals.TAB_CONTACT_INDEX);
		}
		finally
		{
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
		assertEquals(View.VISIBLE, view(R.id.mapImage).getVisibility());
		assertEquals(View.GONE, view(R.id.webView).getVisibility());
		// No URL was ever loaded, so neither the map page nor its centring call was used at this
		// level.
		assertNull(shadowOf((WebView) view(R.id.webView)).getLastLoadedUrl());
	}
}
