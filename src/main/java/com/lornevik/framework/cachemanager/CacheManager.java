package com.lornevik.framework.cachemanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Properties;

/**
 * CacheManager is a tool for caching remote files on the filesystem for offline
 * use. Downloads will be started only if a connection to a network is
 * available. The number of parallel downloads is limited by the settings read
 * from cachemanager.properties.
 * 
 * A method addDownload() is the central interface to add remote downloads. A
 * later access to the cached files happens normally through
 * getOfflineFileLocation().
 * 
 * Use CacheManager.init to initialize the CacheManager right at the beginning.
 */
public class CacheManager extends BroadcastReceiver
{	
	//
	// Some Enumerators
	//
	public enum ErrorCode { DEFAULT, OUT_OF_MEMORY, MALFORMED_URL, FILE_NOT_FOUND, NULL_DATA };
	public enum Priority { 
		IMMEDIATE,	/**< for downloads needed right away */
		QUEUE 		/**< for preloading */
	};
	public enum RecacheIntervall
	{ 
		ALWAYS, 
		HOURLY, 
		DAILY, 
		WEEKLY; 
		
		/**
		 * @return number of hours the RecacheIntervall enum represent
		 */
		public double hours() 
		{
			double ri_hours;
			
			switch (this)
			{
			case ALWAYS: ri_hours = 0;
				break;
			case HOURLY: ri_hours = 1;
				break;
			case DAILY: ri_hours = 24;
				break;
			case WEEKLY: ri_hours = 168;
				break;
			default: ri_hours = 24;
				break;
			}
			return ri_hours;
		}
	};
	
	//
	// Static variables
	//
	private static CacheManager instance = null;
	private static final String CACHEMANAGER_FOLDER = "cachemanager/";
	public static final String SETTINGS_FILE = "cachemanager.properties";
	public static final String SETTINGS_DOWNLOAD_LIMIT="downloadLimit";
	public static final String SETTINGS_QUEUE_FACTOR="queueFactor";
	
	//
	// Instance variables
	//
	private Context context; ///< the global context
	private boolean useExternalFolder = false; ///< true if external folder should be used, false if applications internal folder
	private Properties settings; ///< settings properties for CacheManager
	private LinkedList<CacheManagerDownloader> immediateDownloads;	///< queue of immediate downloads to be performed
	private LinkedList<CacheManagerDownloader> queuedDownloads;		///< queue of preload downloads to be performed
	private LinkedList<CacheManagerDownloader> runningDownloads;	///< queue of already started downloads, to parallelize max downloads
	private HashMap<String, LinkedList<CacheManagerDownloader>> urlsToWaitingDownloaders; ///< hashmap for avoiding to start same download twice
	private NetworkInfo network;	///< network connectivity info

	//
	// Constructors
	//
	public CacheManager() {}
	
	/**
	 * Private constructor, which should not be called directly. Use the
	 * {@link init} method instead. Creates the storage directory and reads
	 * cachemanager.properties from the assets directory of the APK, falling
	 * back to defaults if it cannot be read. Without a context it does neither.
	 * 
	 * @param aContext
	 *            the context for the application
	 * @param useExternalFolder
	 *            defines if files should be put into apps internal directory or
	 *            external (e.g. /sdcard)
	 */
	private CacheManager(Context aContext, boolean useExternalFolder)
	{
		this.context = aContext;
		this.useExternalFolder = useExternalFolder;
		this.immediateDownloads = new LinkedList<CacheManagerDownloader>();
		this.queuedDownloads=new LinkedList<CacheManagerDownloader>();
		this.runningDownloads=new LinkedList<CacheManagerDownloader>();
		this.urlsToWaitingDownloaders=new HashMap<String,LinkedList<CacheManagerDownloader>>();
		if (context != null)
		{
			ConnectivityManager connectivityManager = (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			this.network=connectivityManager.getActiveNetworkInfo();
		}
		else
			return;
		
		// mkdirs returns false when the folder already exists, so false here is not necessarily an
		// error.
		boolean dirsCreated = new File(getStoragePath()).mkdirs();
	    Log.v("CacheManager", "creating storage path successful: "+dirsCreated);
	    
		// read properties if exist
		Resources resources = this.context.getResources();
    	AssetManager assetManager = resources.getAssets();
    	try 
    	{
    		InputStream inputStream = assetManager.open(CacheManager.SETTINGS_FILE);
            this.settings = new Properties();
    		this.settings.load(inputStream);
    		inputStream.close();
    		Log.v("CacheManager", "The properties are now loaded");
    		Log.v("CacheManager", "properties: " + settings);
    	} catch (IOException e) {
    		Log.v("CacheManager", "Failed to open property file, using defaults");
    		// A null settings object makes the getters fall back to their hard-coded defaults.
    		this.settings = null;
    	}
	}
	
	/**
	 * @return instance the singleton instance of CacheManager
	 */
	public static CacheManager instance() 
	{
		// Creates an instance without context if init() was not called; a later init() replaces it
		// with one that has the context.
		if (CacheManager.instance == null)
			CacheManager.instance = new CacheManager(null, false);
		return CacheManager.instance;
	}
	
	/** Initializes the singleton instance if not exist using standard setting of internal folder.
	 * @param aContext the global context
	 */
	public static void init(Context aContext) 
	{
		init(aContext, false);
	}
	
	/**
	 * Initializes the singleton instance if not exist
	 * @param aContext
	 * @param useExternalFolder
	 */
	public static void init(Context aContext, boolean useExternalFolder)
	{
		if (CacheManager.instance == null || CacheManager.instance.context == null)
			CacheManager.instance = new CacheManager(aContext, useExternalFolder);
	}
	
	/**
	 * @return Globally set Context for CacheManager
	 */
	public Context context() 
	{
		return this.context;
	}
	
	/**
	 * @return max no. of   parallel downloads defined in settings
	 */
	private int getSimultanDownloadsLimit()
	{
		if(this.settings == null) 
			return 20;
		else 
			return Integer.parseInt(this.settings.getProperty(CacheManager.SETTINGS_DOWNLOAD_LIMIT, "20"));
	}
	
	/**
	 * @return factor of no. of maximum parallel downloads for queued cache downloads
	 */
	private float getQueueDownloadFactor()
	{
		if(this.settings == null) 
			return 0.6f;
		else 
			return Float.parseFloat(this.settings.getProperty(CacheManager.SETTINGS_QUEUE_FACTOR, "0.6"));
	}
	
	/**
	 * @return true if a network connection is available for doing downloads
	 */
	public boolean isConnectionAvailable()
	{
		boolean connected = false;
		if(this.network == null)
		{
			Log.v("CacheManager", "no connection available");
		}
		else 
		{
			Log.v("CacheManager", "connectionAvailable, networkState: " + this.network.getState());
			if(this.network.getState() == NetworkInfo.State.CONNECTED)
				connected = true;
		}
		return connected;
	}

	/**
	 * Called when network connectivity changes (BroadcastReceiver)
	 * @param context
	 * @param intent
	 */
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		// The system creates a fresh receiver object for each broadcast, so the call is forwarded
		// to the singleton, which holds the queues.
		if (CacheManager.instance == null)
			init(context);
			
		if (this != CacheManager.instance) {
			CacheManager.instance.onReceive(context, intent);
		} else {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// The network info is only refreshed here and in the constructor, so
			// isConnectionAvailable reflects the last broadcast.
			this.network=connectivityManager.getActiveNetworkInfo();
			Log.i("CacheManager", "active network changed");
			if (isConnectionAvailable())
				startNewDownloads();
		}
	}

	/**
	 * Central method for accessing cached file from remote URL
	 * 
	 * @param anUrl
	 *            the Url for which the file is searched
	 * @return full path and filename (incl. extension) for file in offline storage
	 */
	public String getOfflineFileLocation(String anUrl) 
	{
		String ext = getCacheFileExtension(anUrl);
		// Path is storage folder + hash + extension, e.g. ".../files/cachemanager/" + hash +
		// ".jpg".
		return getStoragePath() + md5(anUrl) + ext;
	}
	
	/**
	 * Same as {@link getOfflineFileLocation(String)}, but returning the path relative to the storage directory, e.g. cachemanager/ + md5-sum + extension
	 * 
	 * @param anUrl
	 *            the Url for which the file is searched
	 * @return relative filename (incl. extension) for file in offline storage
	 */
	public String getRelativeOfflineFileLocation(String anUrl) 
	{
		String ext = getCacheFileExtension(anUrl);
    	
    	String filename = getStoragePath() + md5(anUrl) + ext;
    	Log.d("CacheManager", "filename:" +filename);
    	// The absolute name built above is only logged; the returned value is relative to the app
    	// files folder, i.e. "cachemanager/" + hash + extension.
    	filename = CACHEMANAGER_FOLDER + md5(anUrl) + ext;
    	
		return filename;
	}

	/**
	 * @return path to files, either inside or outside (external) the local storage of an app
	 */
	private String getStoragePath() 
	{
		String path = "";
		
		// Without mounted external storage getExternalFilesDir is null, and the internal folder is used.
		File externalFolder = this.useExternalFolder ? this.context.getExternalFilesDir(null) : null;
		if(externalFolder != null) 
		{
    		path = externalFolder.getPath() + "/" + CACHEMANAGER_FOLDER;
 		}
 		else 
 		{
 			path = this.context.getFilesDir().getPath() + "/" + CACHEMANAGER_FOLDER;
 		}
		
		return path;
	}

	/**
	 * @param anUrl
	 * @return file extension including dot, or "" if the file name has none
	 */
	private static String getCacheFileExtension(String anUrl) 
	{
		int lastDot = anUrl.lastIndexOf('.');
		// no dot after the last slash: the name has no extension
		if (lastDot <= anUrl.lastIndexOf('/'))
			return "";
		return anUrl.substring(lastDot);
	}

	/**
	 * Returns md5 hash of String
	 * 
	 * @param s
	 *            String to be hashed
	 * @return md5 hashed String
	 */
	public String md5(String s) 
	{
		try 
		{
			// Create MD5 Hash
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++)
				hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) 
		{
			e.printStackTrace();
		}
		// Reached only if MD5 is unavailable, in which case every URL maps to the same name of
		// just the storage path plus extension.
		return "";
	}
	
	/**
	 * Registers downloader. If same URL is already being downloaded, the
	 * downloader is just added to the according list. Else the download is
	 * started on a new Thread. If more than allowed numbers of parallel
	 * downloads are running then the priority decides where to add the
	 * downloader.
	 * 
	 * @param cacheManagerDownloader
	 *            the download to register
	 */
	public synchronized void registerDownloader(CacheManagerDownloader cacheManagerDownloader) 
	{		
		// The map key is the exact URL string; the same resource under a different spelling is
		// downloaded twice.
		LinkedList<CacheManagerDownloader> waiting_list=this.urlsToWaitingDownloaders.get(cacheManagerDownloader.getUrl());
		if (waiting_list != null)
		{
			//Note: Downloader is about to start or already running
			waiting_list.add(cacheManagerDownloader);
			Log.d("CacheManager", "downloader already downloading " + cacheManagerDownloader.getUrl());
		} else 
		{
			int simultanDownloads=this.getSimultanDownloadsLimit();
			if (cacheManagerDownloader.getPriority() == CacheManager.Priority.QUEUE)
				simultanDownloads=(int)(simultanDownloads*this.getQueueDownloadFactor());
			if(simultanDownloads < 1) simultanDownloads = 1;
			// Without a connection, downloads are parked and later started from onReceive when the
			// network comes back.
			if (this.runningDownloads.size() < simultanDownloads && this.isConnectionAvailable()) 
				this.startDownload(cacheManagerDownloader);
			else
				switch (cacheManagerDownloader.getPriority()) 
				{
					case IMMEDIATE:
						this.immediateDownloads.add(cacheManagerDownloader); break;
					case QUEUE:
						this.queuedDownloads.add(cacheManagerDownloader); break;
				}
			
			Log.d("CacheManager", "after register  # " + this.runningDownloads.size() + " running downloads, " + this.immediateDownloads.size() + " immediate and " + this.queuedDownloads.size() + " queued waiting");
		}
	}

	/**
	 * Unregister a download (e.g. remove from queue).
	 * 
	 * @param cacheManagerDownloader
	 *            the download to unregister
	 */
	public synchronized void unregisterDownloader(
			CacheManagerDownloader cacheManagerDownloader) {
		// Does not remove the URL from urlsToWaitingDownloaders, so later registrations for that
		// URL still join the waiting list.
		this.runningDownloads.remove(cacheManagerDownloader);
		this.immediateDownloads.remove(cacheManagerDownloader);
		this.queuedDownloads.remove(cacheManagerDownloader);
	}

	/**
	 * Called by a {@link CacheManagerDownloader} when a download finishes.
	 * Removes download from queue, informs all waiting downloaders and start new downloads.
	 * 
	 * @param cacheManagerDownloader
	 */
	public void downloadDone(CacheManagerDownloader cacheManagerDownloader) 
	{
		LinkedList<CacheManagerDownloader> downloaders = null;
		synchronized(this)
		{
			this.runningDownloads.remove(cacheManagerDownloader);
			this.immediateDownloads.remove(cacheManagerDownloader);
			this.queuedDownloads.remove(cacheManagerDownloader);
			// Removing the entry here lets the next registration for this URL start a fresh
			// download instead of waiting forever.
			LinkedList<CacheManagerDownloader> list = this.urlsToWaitingDownloaders.remove(cacheManagerDownloader.getUrl());
			if (list != null)
			{
				Log.v("CacheManager", "downloadDone for url " + cacheManagerDownloader.getUrl() + " offline file: " + this.getOfflineFileLocation(cacheManagerDownloader.getUrl()) + " with " + list.size() + " waiting downloads");
				// A copy is made so done() callbacks run outside the lock and cannot change the
				// list while it is iterated.
				downloaders = new LinkedList<CacheManagerDownloader>(list); 
			}
		}
		if(downloaders != null)
		{
			for(CacheManagerDownloader down : downloaders)
			{
				if(down != null)
				{
					down.done();
				}
			}
		}
		System.gc();
		// Frees slots from this download for queued work; runs after the callbacks so they see the
		// finished file first.
		this.startNewDownloads();
	}

	/**
	 * Checks if there are free slots for ongoing downloads - as limited by the
	 * {@link CacheManager.SETTINGS_DOWNLOAD_LIMIT} - and starts them.
	 */
	private synchronized void startNewDownloads() 
	{
		Log.d("CacheManager", "CacheManage:startNewDownloads()");
		int simultanDownloads=this.getSimultanDownloadsLimit();
		double queueFactor=this.getQueueDownloadFactor();
		if (this.runningDownloads.size() < simultanDownloads && this.isConnectionAvailable())
		{
			// Immediate downloads are served first and may use all slots; queued ones only fill up
			// to limit * factor.
			while (this.runningDownloads.size() < simultanDownloads && this.immediateDownloads.size() > 0) 
			{
				CacheManagerDownloader downloader = this.immediateDownloads.removeFirst();
				LinkedList<CacheManagerDownloader> list = this.urlsToWaitingDownloaders.get(downloader.getUrl());
				if (list != null)
				{
					//Note: Downloader is about to start or already running
					list.add(downloader);
				} else {			
					this.startDownload(downloader);
				}
			}
			// The loop bound is a double, so 20 * 0.6 = 12.0 allows at most 12 running; at least
			// one is always allowed.
			while (this.runningDownloads.size() < Math.max(simultanDownloads * queueFactor, 1) && this.queuedDownloads.size() > 0) 
			{
				CacheManagerDownloader downloader = this.queuedDownloads.removeFirst();
				LinkedList<CacheManagerDownloader> list = this.urlsToWaitingDownloaders.get(downloader.getUrl());
				if (list != null)
				{
					//Note: Downloader is about to start or already running
					list.add(downloader);
				} else {
					this.startDownload(downloader);
				}
			}
		}
	}

	/**
	 * Starts download and registers waiting downloader
	 * 
	 * @param cacheManagerDownloader
	 */
	private synchronized void startDownload( CacheManagerDownloader cacheManagerDownloader) 
	{
		// Registration happens before the thread starts so a fast downloadDone finds the entry to
		// remove.
		this.runningDownloads.add(cacheManagerDownloader);
		LinkedList<CacheManagerDownloader> list = this.urlsToWaitingDownloaders.get(cacheManagerDownloader.getUrl());
		if (list == null)
			list = new LinkedList<CacheManagerDownloader>();
		list.add(cacheManagerDownloader);
		this.urlsToWaitingDownloaders.put(cacheManagerDownloader.getUrl(), list);		
		
		Log.d("CacheManager", "starting download # " + this.runningDownloads.size() + " running downloads, " + this.immediateDownloads.size() + " immediate and " + this.queuedDownloads.size() + " queued waiting");
		
		// Each download runs on its own thread; concurrency is bounded only by the slot limits
		// above.
		Thread th = new Thread(new Runnable() 
			{
				@Override
				public void run() {
					// The anonymous class reads the parameter, which therefore must be effectively
					// final.
					cacheManagerDownloader.startDownload();
				}
			});
		th.start();
	}

	/**
	 * @param urlString the URL to check
	 * @return true if the URL is currently being downloaded
	 */
	public synchronized boolean isBeingDownloaded(String urlString)
	{
		return this.urlsToWaitingDownloaders.containsKey(urlString);
	}

	/**
	 * @param urlString the URL to look up
	 * @return list of downloaders waiting for the URL, or null if none
	 */
	public synchronized LinkedList<CacheManagerDownloader> waitingDownloads(String urlString)
	{
		return this.urlsToWaitingDownloaders.get(urlString);
	}
	
	/**
	 * Quick and Dirty method for getting data block based on URL
	 * @param anUrl the URL of the data to be read
	 */
	public static void addDownload(ICacheManagerDownloader aDelegate, String anUrl,RecacheIntervall aRecacheInterval, Priority aPriority, HashMap<Object, Object> anUserInfo)
	{
		final CacheManagerDownloader downloader = new CacheManagerDownloader(aDelegate, anUrl, aRecacheInterval, aPriority, anUserInfo);
		Thread th = new Thread(new Runnable() 
		{
			@Override
			public void run() {
				downloader.start();
			}
		});
		// run() executes on the calling thread; no new thread is started.
		th.run();
	}
	
	/**
	 * Quick and Dirty method for getting data block based on URL
	 * @param anUrl the URL of the data to be read, 
	 * @param aFileName explicitly give the filename where the data gets stored. Can have a readable name, but caution must be taken with file having the same name!
	 */
	public static void addDownload(ICacheManagerDownloader aDelegate, String anUrl,RecacheIntervall aRecacheInterval, Priority aPriority, HashMap<Object, Object> anUserInfo, String aFileName)
	{
		final CacheManagerDownloader downloader = new CacheManagerDownloader(aDelegate, anUrl, aRecacheInterval, aPriority, anUserInfo, aFileName);
		Thread th = new Thread(new Runnable() 
		{
			@Override
			public void run() {
				downloader.start();
			}
		});
		th.run();
	}
	
	/**
	 * Returns contents of file as byte buffer. Use this method cautiously. disadvantage: Reads in all data to memory, so might run into trouble with big files
	 * @param aFilename the name of the file to be read
	 * @return byte buffer containing the data from File or null in case of an exception
	 */
	public static byte[] bytesFromOfflineFile(String aFilename)
	{
		File file = new File(aFilename);
		byte [] result = null;
	    
    	/** create data structure to hold data chunks */
    	DataChunk head = null;
    	DataChunk tail = null;
    	DataChunk dc;
    	FileInputStream inputstream;
    	
    	try {
			inputstream = new FileInputStream(file);
    	} catch(FileNotFoundException fnfex) {
    		Log.v("CacheManager", "file not found in bytesFromOfflineFile()");
    		return result;
    	}
    	
    	/** read all data into data chunks, then combine chunks and return byte block */
	    try {
		    do {
		    	// Each chunk holds at most 1000 bytes; a read of -1 at end of stream or 0 makes it
		    	// invalid and ends the loop.
		    	dc = new DataChunk(inputstream);
		    	if(dc.isValid()) {
		    		if(tail != null)
		    			tail.next = dc;
		    		else {
		    			head = dc;
		    		}
		    		tail = dc;
		    	}
		    } while(dc.isValid());
	    	if(head != null)
	    		result = head.consumeBytes();
	    } catch(Exception ex)
	    {
	    	Log.e("CacheManager", "error in reading file");
	    	ex.printStackTrace();
	    	result = null;
	    }
	    finally {
	    	try {
	    		inputstream.close();
	    	} catch (IOException e) {
	    	}
	    }
	    return result;
	}
	
	/**
	 * Internal class for DataChunk. DataChunks are implemented as a linked list.
	 * Used by static method bytesFromOfflineFile()
	 */
	private static class DataChunk
	{
		private byte[] chunk;
		private int size;
		private DataChunk next;
		
		/**
		 * Creates a new DataChunk with a chunksize and reads data into byte block
		 * @param in the file to read the data
		 */
		private DataChunk(InputStream in)
		{
			chunk = new byte[1000];
			size = 0;
			next = null;
			try {
				// read may fill fewer than 1000 bytes; size records the actual count so only those
				// bytes are copied.
				size = in.read(chunk);
			} catch(IOException ioex) {
				/** on error the buffer is reset to null */
				Log.e("CacheManager", "Error reading chunk");
				size = 0;
				// A null chunk with size 0 is invalid, so reading stops after an IO error and the
				// data up to then is kept.
				chunk = null;
			}
		}
		
		/**
		 * Reads contents of chunks and returns them in byte[] buffer. 
		 * Chunks get invalidated to free chunk memory
		 * @return complete content of original file or null if empty
		 */
		private byte[] consumeBytes()
		{
			byte[] res = null;
			DataChunk dc = this;
			int totalsize = 0;
			
			while(dc != null) {
				totalsize += dc.size;
				dc = dc.next;
			}
			if(totalsize >= 1) {
				res = new byte[totalsize];
				dc = this;
				DataChunk dcnext;
				int loc = 0;
				while(dc != null) {
					System.arraycopy(dc.chunk, 0, res, loc, dc.size);
					// References are cleared while copying so the chunks can be collected before
					// the result is returned.
					dc.chunk = null;
					loc += dc.size;
					dc.size = 0;
					dcnext = dc.next;
					dc.next = null;
					dc = dcnext;
				}
			}
			return res;
		}
		
		/**
		 * Checks if chunk is valid.
		 * @return true if containing data
		 */
		private boolean isValid()
		{
			return (size > 0);
		}
	}
}
