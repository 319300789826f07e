/*
 * Downloads a URL into a local cache file and reports the outcome to an optional
 * ICacheManagerDownloader delegate, passing userInfo back with each callback. start either reports
 * the existing file at once or registers the downloader with the CacheManager singleton.
 * startDownload checks freshness again, sends a HEAD request when a cached copy exists and
 * compares Last-Modified with the file time, and otherwise streams a GET into a ".part" file that
 * the finally block renames over the cache file. The isRecache flag carries the HEAD-or-GET choice
 * from start into startDownload, and progress is copied to every downloader waiting on the same
 * URL.
 */
package com.lornevik.framework.cachemanager;

import android.util.Log;

import com.lornevik.framework.cachemanager.CacheManager.ErrorCode;
import com.lornevik.framework.cachemanager.CacheManager.Priority;
import com.lornevik.framework.cachemanager.CacheManager.RecacheIntervall;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class CacheManagerDownloader{

	/**
	 * May be null; every callback site checks it first, so a downloader without a delegate still
	 * fills the cache.
	 */
	private final ICacheManagerDownloader delegate;
	private final RecacheIntervall recacheIntervall;
	private final Priority priority;
	/**
	 * Path of the cached copy; the temporary download goes to this path plus ".part".
	 */
	private final String fileName;
	private final String urlString;
	private final HashMap<Object, Object> userInfo;
	/**
	 * When true, startDownload sends a HEAD request instead of a GET; it is cleared when the
	 * server copy turns out newer.
	 */
	private boolean isRecache;
	
	
	public CacheManagerDownloader(ICacheManagerDownloader aDelegate, String anUrl, RecacheIntervall aRecacheInterval, Priority aPriority, HashMap<Object, Object> anUserInfo, String aFilename) {
		isRecache = false;
		
		delegate = aDelegate;
		urlString = anUrl;
		userInfo = anUserInfo;
		
		recacheIntervall = aRecacheInterval;
		
		priority = aPriority;
	
		// A null or empty name falls back to the location CacheManager derives from the URL, so
		// each chained constructor below gets that default.
		if ((aFilename == null) || (aFilename.length() == 0))
			fileName = CacheManager.instance().getOfflineFileLocation(urlString);
		else 
			fileName = aFilename;
	}
	
	public CacheManagerDownloader(ICacheManagerDownloader aDelegate, String anUrl, RecacheIntervall aRecacheInterval, Priority aPriority, HashMap<Object, Object> anUserInfo) {
		this(aDelegate, anUrl, aRecacheInterval, aPriority, anUserInfo, null);
	}
	
	/**
	 * Shorter constructors fill in defaults in a chain: IMMEDIATE priority, then DAILY interval,
	 * then null userInfo.
	 */
	public CacheManagerDownloader(ICacheManagerDownloader delegate, String anUrl, RecacheIntervall aRecacheInterval, HashMap<Object, Object> anUserInfo) {
		this(delegate, anUrl, aRecacheInterval, Priority.IMMEDIATE, anUserInfo, null);
	}
	
	public CacheManagerDownloader(ICacheManagerDownloader delegate, String anUrl, HashMap<Object, Object> anUserInfo) {
		this(delegate, anUrl, RecacheIntervall.DAILY, anUserInfo);
	}
	 
	public CacheManagerDownloader(ICacheManagerDownloader delegate, String anUrl) {
		this(delegate, anUrl, null);
	}

	/**
	 * Start works in two passes: it first joins a download already running for the same URL, then
	 * decides between fetching and reporting the local file.
	 */
	public void start() {
		
		if(CacheManager.instance().isBeingDownloaded(urlString))
		{
			//already downloading... don't start a new thread...
			CacheManager.instance().registerDownloader(this);
			// FIXME: hier sollte ein warten auf das laden rein
			// oder direkt ein verweis auf die wartende Downloads bei fertiger datei
			return;
		}
		
		// True for ALWAYS, a missing or empty file, or a file older than the interval;
		// needNewDownload deletes an empty or unreadable file as a side effect.
		boolean startFresh =  this.needNewDownload();
		
		Log.d("CacheManager", "Downloader need new download: "+startFresh);
		
		// Without a connection a stale file is still reported, and a download is registered only
		// if no local file exists.
		if (CacheManager.instance().isConnectionAvailable() == false)
			startFresh = false;
		
		// HEAD-Request nur falls auch ein Altbestand vorliegt...
		if (recacheIntervall != RecacheIntervall.ALWAYS) {
			// A cached copy, even an expired one, makes the later request a HEAD check rather than
			// a full GET.
			if (fileLocallyAvailable())
				isRecache = true;
		}
		
		if (startFresh) {
			// no local, non expired file, start download
			CacheManager.instance().registerDownloader(this);
		}
		else {
			//check if file is already downloading
			if(CacheManager.instance().isBeingDownloaded(urlString))
			{
				//already downloading... don't start a new thread...
				CacheManager.instance().registerDownloader(this);
				return;
			}
			
			//check if file exists
			if(!fileLocallyAvailable())
			{
				//does not exist, download it
				CacheManager.instance().registerDownloader(this);
			}
			else
			{
				//report the locally available file
				try {
					if(delegate != null){
						
						// Existence is tested again because needNewDownload may have deleted the
						// file.
						if(fileLocallyAvailable() == true){
							delegate.cacheManagerDownloaderFinished(fileName, userInfo);
						}
						else
						{
							delegate.cacheManagerDownloaderFinishedWithError(userInfo, ErrorCode.DEFAULT);
							Log.v("CacheManager", "empty file");
						}
					}
				}
				catch(OutOfMemoryError e){
					// An OutOfMemoryError raised while the delegate handles the file is turned
					// into the OUT_OF_MEMORY error callback.
					delegate.cacheManagerDownloaderFinishedWithError(userInfo, ErrorCode.OUT_OF_MEMORY);
				}
			}
		}
	}
	
	/**
	 * Returns false only when the file exists, opens, has bytes available and is younger than the
	 * interval.
	 */
	private boolean needNewDownload()
	{
		// always download anew
		if(recacheIntervall == RecacheIntervall.ALWAYS){
			return true;
		}
		
		// start download if offline file not or not longer exists
		 
		File file = new File(fileName);
		
		// Example: if hours() gave 24, the limit is 3600.0*1000*24 = 86,400,000 ms, so a file
		// modified 25 hours ago returns true.
		if (file.exists()) { 
            	
            FileInputStream in = null;

            try {	
            	in = new FileInputStream(file);
            	// An empty file counts as corrupt; it is removed so the later existence checks see
            	// no local copy.
            	if (in.available() <= 0) {
            		// corrupt file
            		file.delete();
            		return true;
            	}
            }
	        catch (Exception e) {
	        	file.delete();
	        	return true;
	        }
            finally {
            	try {
					if (in != null)
						in.close();
				} catch (IOException e) {
					
				}
            }
            
            // wenn File älter als x Stunden=recacheIntervall.hours() -> neuer Download
            return file.lastModified() < System.currentTimeMillis() - (3600.0 * 1000 * recacheIntervall.hours());
		}
		
		// No file at all always needs a download.
		return true;
	}
	
	private boolean fileLocallyAvailable() {
		
		File file = new File(fileName);
				
		return file.exists();
	}
	
	public Priority getPriority() {
		return priority;
	}
	
	public String getUrl()
	{
		return urlString;
	}
	
	/**
	 * Reports the cached file, or an error when it is absent, to this downloader's own delegate.
	 */
	protected void done() {
		if(delegate != null){

			try{
				if(fileLocallyAvailable() == true) {
					delegate.cacheManagerDownloaderFinished(fileName, userInfo);
				}
				else {
					delegate.cacheManagerDownloaderFinishedWithError(userInfo, ErrorCode.DEFAULT);
					Log.v("CacheManager","empty file in done()");
				}
			}
			catch(OutOfMemoryError e){
				e.printStackTrace();
				Log.e("CacheManager", "OutOfMemory on loading downloaded file");
				delegate.cacheManagerDownloaderFinishedWithError(userInfo, ErrorCode.OUT_OF_MEMORY);
			}
		}
	}
	
	/**
	 * Called for each downloader waiting on the URL as bytes arrive; totalSize comes from the
	 * response's content length.
	 */
	protected void sendReceived(long downloadedSize, long totalSize){
		
		if(delegate != null){
			delegate.cacheManagerDownloaderReceivedData(downloadedSize, totalSize, userInfo);
		}
	}
	
	/**
	 * Runs the transfer; every path that reaches the request ends in the finally block, which
	 * renames the part file and calls downloadDone.
	 */
	protected void startDownload() {
				
		InputStream in = null;
		FileOutputStream out = null;
		File tempFile = null;
		File outFile = null;
		// Writing to a side file keeps the old cached copy intact until a transfer completes.
		String tempFilePath = fileName+".part";

		try
		{
			//check if renewal neccesary
			if(this.needNewDownload() == false)
			{
				// The file became fresh between start and now, so the result is reported directly;
				// outFile stays null, so finally skips downloadDone and the downloader unregisters
				// here instead.
				Log.v("CacheManager", "no need for new download");
				if(delegate != null)
				{
					try{
						if(fileLocallyAvailable() == true){
							delegate.cacheManagerDownloaderFinished(fileName, userInfo);
						}
						else {
							delegate.cacheManagerDownloaderFinishedWithError(userInfo, ErrorCode.DEFAULT);
							Log.v("CacheManager","empty file in startDownload");
						}
					}
					catch(OutOfMemoryError e) {
						delegate.cacheManagerDownloaderFinishedWithError(userInfo, ErrorCode.OUT_OF_MEMORY);
					}
					finally{
						CacheManager.instance().unregisterDownloader(this);
					}
				}
				
				return;
			}
			
			HttpResponse response;
			HttpUriRequest request; 
			
			if (isRecache)
				request = new HttpHead(urlString);
			else
				request = new HttpGet(urlString);
			
			DefaultHttpClient httpclient;
              
		    // The trust store is empty after load(null, null); real validation comes from
		    // MySSLSocketFactory's system trust managers. Any failure here falls back to a default
		    // client.
		    try {
		    		KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
		    		trustStore.load(null, null);

		    		SSLSocketFactory sf = new MySSLSocketFactory(trustStore);
		    		sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

		    		HttpParams params = new BasicHttpParams();
		    		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		    		HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

		    		SchemeRegistry registry = new SchemeRegistry();
		    		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		    		registry.register(new Scheme("https", sf, 443));

		    		ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

		    		httpclient = new DefaultHttpClient(ccm, params);
		            
		    } catch (Exception e) {
		    		
		    		httpclient = new DefaultHttpClient();
		    }	

			// The response is read only for HEAD in the recache case, so its headers alone decide
			// whether the body is fetched.
			response = httpclient.execute(request);
			
	        if (isRecache) {
		        // Matches the HTTP date form "Sun, 06 Nov 1994 08:49:37 GMT"; Locale.US keeps day
		        // and month names in English.
		        SimpleDateFormat parser = new SimpleDateFormat ("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
		        // Zero means unknown: a missing or unparsable header forces a reload.
		        long lastmodified = 0;
		        
		        try {
		        	Header lastModifiedHeader = response.getFirstHeader("Last-Modified");
		        	if (lastModifiedHeader != null)
		        		lastmodified = parser.parse(lastModifiedHeader.getValue()).getTime();
		        }
		        catch (ParseException e) {
		        	Log.d("CacheManager", "error parsing Last-Modified header");
		        }
		        
		        Log.d("CacheManager", "last modified "+lastmodified);
		        
		        outFile = new File(fileName);
		        
		        // The cached copy is kept only if it exists, the header parsed and the local time
		        // is later than the server's; otherwise the method runs again as a GET.
		        if (!(outFile.exists() && (lastmodified != 0) && (outFile.lastModified() > lastmodified))) {
		        	Log.d("CacheManager", "File "+urlString+" is too old, reloading");
		        	isRecache = false;
		        	this.startDownload();
		        	return;
		        }
		        // cached file is still up to date
		        return;
	        }
	        else {
				// A GET writes into the part file, which finally moves into place.
				tempFile = new File(tempFilePath);
	        	outFile = tempFile;
	        }
			
	        // An error answer is not saved: it leaves the cached copy as it is, like a failed transfer.
	        if (response.getStatusLine().getStatusCode() / 100 != 2)
	        	throw new IOException("HTTP status " + response.getStatusLine());
	        outFile.createNewFile();
			out	= new FileOutputStream(outFile);
			in = response.getEntity().getContent();
			// The entity reports a negative length when the server sends none, and that value is
			// passed on to progress callbacks.
			long totalSize = response.getEntity().getContentLength();			
			
			Log.v("CacheManager", "downloading "+totalSize+" bytes to file "+outFile.getAbsolutePath()+" exists:"+outFile.exists());
			
			int downloadedSize = 0;
			int length = 0;
			byte[] buffer = new byte[1024];
			
			// read returns -1 at the end of the stream, ending the loop.
			while((length = in.read(buffer)) > 0)
			{
				out.write(buffer, 0, length);
				
				downloadedSize += length;
				
				LinkedList<CacheManagerDownloader> temp = null;
				
				// The waiting list is copied under the CacheManager lock so progress callbacks run
				// without holding it.
				synchronized(CacheManager.instance())
				{
					LinkedList<CacheManagerDownloader> list = CacheManager.instance().waitingDownloads(urlString);
					if(list != null)
					{
						temp = new LinkedList<CacheManagerDownloader>(list);
					}
				}
			
				if(temp != null)
				{
					Iterator<CacheManagerDownloader> iterator = temp.iterator();
					while(iterator.hasNext())
					{
						iterator.next().sendReceived(downloadedSize, totalSize);
					}
				}
			}
		}
		catch (MalformedURLException | IllegalArgumentException e) {
			// A failed transfer removes the partial .part file, so the rename in finally finds
			// nothing and the old cached copy stays. The error reaches the delegates through
			// downloadDone in finally, once the URL no longer counts as being downloaded, so a
			// retry started from the error callback makes a new request.
			outFile = new File(tempFilePath);
			outFile.delete();
			Log.e("CacheManager", "malformed URL: "+urlString);
			e.printStackTrace();
		} 
		catch(IOException e) {
			outFile = new File(tempFilePath);
			outFile.delete();
			Log.e("CacheManager", "IOException for URL: "+urlString);
			e.printStackTrace();
		}
		finally
		{
			// Streams are closed before the rename so the part file is complete on disk.
			if(out != null) {
				//close stream
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			// outFile is set on both the GET and error paths, so downloadDone runs after failures
			// as well as successes.
			if (outFile != null) {
				tempFile = new File(tempFilePath); // rename
				// only replace the cached file when a new download is present
				if (tempFile.exists()) {
					Log.v("CacheManager", "renaming file "+tempFile.getAbsolutePath());
					// The old file is deleted first because File.renameTo may fail when the target
					// exists.
					File renamefile = new File(fileName);
					if (renamefile.exists())
	    				renamefile.delete();
					
					if (!tempFile.renameTo(renamefile))
						Log.e("CacheManager", "ERROR after download url "+urlString+" , not able to rename: "+tempFile.getAbsolutePath()+" to "+renamefile.getAbsolutePath());
				}
				CacheManager.instance().downloadDone(this);
			}
		}
	}

	/**
	 * Inherits the parent's socket handling and hostname verifier, but creates its sockets from a
	 * TLS context built on the platform's default trust managers.
	 */
	public class MySSLSocketFactory extends SSLSocketFactory {
	  SSLContext sslContext = SSLContext.getInstance("TLS");

	  public MySSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException,
	    KeyManagementException, KeyStoreException, UnrecoverableKeyException {
	    super(truststore);

	    // validate server certificates against the system trust store
	    TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
	    // A null KeyStore makes the factory use the system's default trust store.
	    tmf.init((KeyStore) null);

	    sslContext.init(null, tmf.getTrustManagers(), null);
	  }

	  @Override
	  public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
	    throws IOException, UnknownHostException {
	    // Layered sockets (for example over a proxy tunnel) also come from the TLS context so they
	    // get the same trust managers, and their host name is checked as the parent does.
	    SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	    // The verifier throws when the certificate does not match the host, so such a socket is
	    // never returned.
	    getHostnameVerifier().verify(host, sslSocket);
	    return sslSocket;
	  }

	  @Override
	  public Socket createSocket() throws IOException {
	    // Unconnected sockets also come from the TLS context, so direct connections get the same
	    // trust managers.
	    return sslContext.getSocketFactory().createSocket();
	  }
	}	  

}
