/*
 * A process-wide singleton that holds the current Activity, the tab host and the selected product,
 * and launches outward actions. These actions email marker PDFs, open the office mail or a URL,
 * open the dialer, and show a slow-connection dialog. setContext must run before any method that
 * reads resources through mContext or the tablet flag, and setTabController must run before
 * requestTab. The marker methods copy PDF assets into the public Downloads folder and attach their
 * file URIs to an ACTION_SEND_MULTIPLE intent. Any exception during the copy is printed, and then
 * no intent is sent.
 */
package com.wh.ar.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.TabHost;

import com.wh.ar.R;
import com.wh.ar.data.WHProductData;
import com.wh.ar.tools.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class AppController {

	/**
	 * Created on the first call to instance(); the check and the creation use no locking.
	 */
	private static AppController mInstance;
	private TabHost mTabCtrl = null;
	
	private WHProductData mCrtProduct = null;
	
	/**
	 * Kept as an Activity because runOnUiThread and the dialog builder both need one.
	 */
	private Activity mContext = null;
	
	/**
	 * Stays false until setContext reads it from the isTablet boolean resource.
	 */
	private boolean mIsTablet;
	
	private AppController()
	{		
	}
	
	public void setContext(Activity context)
	{
		mContext = context;
		mIsTablet = mContext.getResources().getBoolean(R.bool.isTablet);
	}
	
	
	public static AppController instance()
	{
		if (mInstance == null)
			mInstance = new AppController();
		
		return mInstance;
	}


	public WHProductData getCrtProduct() {
		return mCrtProduct;
	}
	
	
	public int getCurrentCountry()
	{
		return mContext.getResources().getInteger(R.integer.country);
	}


	public void setCrtProduct(WHProductData crtProduct) {
		this.mCrtProduct = crtProduct;
	}
	
	public void setTabController(TabHost tabCtrl)
	{
		mTabCtrl = tabCtrl;
	}
	
	public void requestTab(int tab)
	{
		// Throws NullPointerException if setTabController has not been called.
		mTabCtrl.setCurrentTab(tab);
	}

	
	/**
	 * Uses ctx for the mail strings and assets, but mContext for the marker file names, so
	 * setContext must already have run.
	 */
	public void requestAllMarkers(Context ctx)
	{
		
		final Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		emailIntent.setType("application/pdf");
		// FLAG_ACTIVITY_NEW_TASK lets startActivity work even when ctx is not an Activity.
		emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		emailIntent.putExtra(Intent.EXTRA_SUBJECT, ctx.getResources().getString(R.string.mail_subject));
		emailIntent.putExtra(Intent.EXTRA_TEXT, ctx.getResources().getString(R.string.mail_body));


		ArrayList<Uri> pdfFiles = new ArrayList<Uri>();

		ArrayList<String> markers = new ArrayList<String>();

		// Each of these ten strings is both an asset path and the output file name in Downloads.
		markers.add(mContext.getResources().getString(R.string.marker_peope_have_priority));
		markers.add(mContext.getResources().getString(R.string.marker_assistina));
		markers.add(mContext.getResources().getString(R.string.marker_assistina2));
		markers.add(mContext.getResources().getString(R.string.marker_rugby));
		markers.add(mContext.getResources().getString(R.string.marker_ids));
		markers.add(mContext.getResources().getString(R.string.marker_proface));
		markers.add(mContext.getResources().getString(R.string.marker_piezo));
		markers.add(mContext.getResources().getString(R.string.marker_piezo2));
		markers.add(mContext.getResources().getString(R.string.marker_alegra));
		markers.add(mContext.getResources().getString(R.string.marker_alegra2));


		InputStream in = null;
		OutputStream out = null;
		try{

			File path = Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_DOWNLOADS);



			AssetManager assetManager = ctx.getAssets();



			for (int i=0 ; i<markers.size(); i++)
			{

				in = assetManager.open(markers.get(i));

				File file = new File(path, markers.get(i));


				// Creates Downloads if it is absent and does nothing if it already exists.
				path.mkdirs();
				// An existing file is deleted, and either way FileOutputStream then writes the
				// file afresh.
				if (file.exists() == false) file.createNewFile();
				else	file.delete();

				out = new FileOutputStream(file);

				Tools.copyFile(in, out);

				// Both streams are closed here on success, and in finally below on an exception.
				in.close();
				out.flush();
				out.close();

				Uri emailUri = Uri.fromFile(file);

				pdfFiles.add(emailUri);

			}
			// The files are attached only after all ten copy; if any copy fails, the whole send is
			// skipped.
			emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, pdfFiles);			
			ctx.startActivity(emailIntent);

		} catch (Exception e) {
			// A missing asset, unavailable storage or no app for the intent all end here, with
			// nothing shown to the user.
			e.printStackTrace();
		} finally {
			// Closing again after a successful copy does nothing.
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e) {
			}
		}

	}
	
	
	/**
	 * Sends the product's own marker, plus a second marker page for three specific products.
	 */
	public void requestMarkerForProduct(Context ctx, WHProductData product)
	{
		final Intent emailIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		emailIntent.setType("application/pdf");
		emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		emailIntent.putExtra(Intent.EXTRA_SUBJECT, ctx.getResources().getString(R.string.mail_subject));
		emailIntent.putExtra(Intent.EXTRA_TEXT, ctx.getResources().getString(R.string.mail_body));


		InputStream in = null;
		OutputStream out = null;
		try{

			File path = Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_DOWNLOADS);



			AssetManager assetManager = ctx.getAssets();


			// getMarker returns a string resource id, which resolves to the asset name used for
			// both the asset and the output file.
			String m = mContext.getResources().getString(product.getMarker());

			in = assetManager.open(m);

			File file = new File(path, m);


			path.mkdirs();
			// Unlike requestAllMarkers, an existing file is kept, but FileOutputStream truncates
			// it before the copy.
			if (file.exists() == false) file.createNewFile();

			out = new FileOutputStream(file);

			Tools.copyFile(in, out);

			in.close();
			out.flush();
			out.close();

			Uri emailUri = Uri.fromFile(file);

			ArrayList<Uri> pdfFiles = new ArrayList<Uri>();
			pdfFiles.add(emailUri);
			// Reset so a second file is added only when one of the three titles below matches.
			m = null;
			
			// The comparison is between resource ids. For example, a product whose short title is
			// product_title_piezo gets marker_piezo2 as a second attachment, while other products
			// send one file.
			if (product.getShortTitle() == R.string.product_title_assistina)
			{
				m = mContext.getResources().getString(R.string.marker_assistina2);				
			}
			if (product.getShortTitle() == R.string.product_title_piezo)
			{
				m = mContext.getResources().getString(R.string.marker_piezo2);				
			}
			if (product.getShortTitle() == R.string.product_title_alegra)
			{
				m = mContext.getResources().getString(R.string.marker_alegra2);				
			}
			
			
			if (m != null)
			{
				path = Environment.getExternalStoragePublicDirectory(
						Environment.DIRECTORY_DOWNLOADS);
				
				in = ctx.getAssets().open(m);
				
				file = new File(path, m);
				
				
				path.mkdirs();
				if (file.exists() == false) file.createNewFile();
				
				out = new FileOutputStream(file);
				
				Tools.copyFile(in, out);
				
				in.close();
				out.flush();
				out.close();
				
				emailUri = Uri.fromFile(file);
				
				pdfFiles.add(emailUri);
				
			}
			emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, pdfFiles);			
			ctx.startActivity(emailIntent);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closing again after a successful copy does nothing.
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e) {
			}
		}

	}
	
	public void requestSlowConnectionDialog()
	{
		// Only a log line is written when no Activity was set, so callers get no dialog.
		if (mContext == null) {Log.e("DebugWH", "requestSlowConnectionDialog: Context is NULL !");}
		else {

			// Posting to the UI thread makes this method callable from any thread.
			mContext.runOnUiThread(new Runnable() 
			{
				@Override
				public void run() {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
					 
					// set title
					alertDialogBuilder.setTitle(R.string.dialog_slow_connection_title);
					 
					// set dialog message
					alertDialogBuilder
					.setMessage(R.string.dialog_slow_connection_message)
					.setCancelable(false)
					.setPositiveButton(R.string.dialog_slow_connection_button_title,new DialogInterface.OnClickListener() {
						// Because setCancelable(false) blocks back-press dismissal, this button is
						// the only way to close the dialog.
						public void onClick(DialogInterface dialog,int id) {
							dialog.cancel();
						}
					});
					
					// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();
					 
					// show it
					alertDialog.show();						
				}
			});

		}
	}
	
	
	public void requestOfficeEmail(Context ctx)
	{
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		emailIntent.setType("text/plain");			
		// The office address goes in BCC only, with no To recipient set.
		String addresses[] = {ctx.getResources().getString(R.string.mail_office_address)};
		emailIntent.putExtra(Intent.EXTRA_BCC, addresses);
		emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			ctx.startActivity(emailIntent);
		} catch (Exception e) {
			// For example, no app that handles text/plain sends would land here and only be
			// printed.
			e.printStackTrace();
	    }

	}

	public void requestURLOpen(int urlID, Context ctx)
	{
		String url = ctx.getString(urlID);		
		
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// There is no catch here, so a URL with no handling app throws to the caller.
		ctx.startActivity(browserIntent);
	}
	
	public void requestCall(Context ctx)
	{
	    // Returns early on tablets, so no dialer is opened there.
	    if (getIsTablet())
	    	return;
	
		String number = "tel:+15555550100";
		

 		// ACTION_DIAL opens the dialer with the number filled in but places no call.
 		Intent intent = new Intent(Intent.ACTION_DIAL);
 		intent.setData(Uri.parse(number));
		
 		try {
			ctx.startActivity(intent);
		} catch (Exception e) {
			Log.e("AppController", "Cannot Call", e);
		}
	
	}
	
	
	private boolean canMakeCalls(Context ctx)
	{
		TelephonyManager tm = ( TelephonyManager )ctx.getSystemService(
		Context.TELEPHONY_SERVICE );
		String num = tm.getLine1Number();
		
		if (num == null)
			return false;
		
		return true;
	}
	
	public boolean getIsTablet()
	{
		 // Returns the flag read in setContext, or false if setContext has not run.
		 return mIsTablet;
	}
}
