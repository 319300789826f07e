/*
 * Static UI helpers: loading bundled font assets, reading the default display size, cutting a
 * TextView's text to a width with a trailing ellipsis, and copying a stream. Each font getter
 * creates a new Typeface from the assets on every call, and the bars and overlays call
 * getFontConduit every time they set up a title.
 */
package com.wh.ar.tools;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.view.Display;
import android.view.WindowManager;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Tools {
	
	public static Typeface getFontConduit(Context context) {
		return Typeface.createFromAsset(context.getAssets(), "fonts/conduit.ttf");
	}
	
	public static Typeface getFontArial(Context context) {
		return Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf");
	}
	public static Typeface getFontArialBold(Context context) {
		return Typeface.createFromAsset(context.getAssets(), "fonts/arial-bold.ttf");
	}
	
	public static Typeface getFontHelveticaBold(Context context) {
		return Typeface.createFromAsset(context.getAssets(), "fonts/helvetica-neue-medium.otf");
	}
	
	public static Point getScreenSize(Context context) {
		
		Point screenSize = new Point();
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		screenSize.set(display.getWidth(), display.getHeight());
		return screenSize;
	}
	
	public static int getScreenWidth(Context context) {
		
		Point screenSize = getScreenSize(context);
		// Returns the shorter side, so the result is the portrait width in either orientation:
		// 1920x1080 gives 1080.
		return Math.min(screenSize.x, screenSize.y);
	}
	
	public static void ellipsizeText(TextView tv, float tvWidth) {
		String text = tv.getText().toString();
		Paint paint = new Paint();
		paint.setTextSize(tv.getTextSize());

		// breakText counts how many leading characters fit in tvWidth at the view's text size. If
		// 12 of 20 characters fit, the text becomes those 12 followed by "...", which can be wider
		// than tvWidth.
		int numChars = paint.breakText(tv.getText().toString(), true, tvWidth, null);

		if (numChars < text.length()) {
			StringBuffer textBuffer = new StringBuffer(text);
			
			textBuffer.delete(numChars, text.length());
			textBuffer.append("...");
			tv.setText(textBuffer.toString());
		}
	}
	
	public static void copyFile(InputStream in, OutputStream out) throws IOException {
		    byte[] buffer = new byte[1024];
		    int read;
		    // read returns -1 at the end of the stream; both streams are left open for the caller.
		    while((read = in.read(buffer)) != -1){
		      out.write(buffer, 0, read);
		    }
	}
	
	
}
