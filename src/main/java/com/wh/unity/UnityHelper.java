/*
 * Connects native Android code to the Unity player. Static methods called from Unity pass marker
 * tracking and load events to the player activity, start cached downloads and check the CPU
 * architecture. The single shared instance receives the download callbacks and sends progress,
 * finished file paths and errors back to the Unity object "NativeCommunication" as space-separated
 * strings. Each download carries an id from a counter, and that id comes back in every callback.
 * loadUrl needs the player activity singleton to exist on its first call, because the shared wake
 * lock is created from it.
 */
package com.wh.unity;

import android.content.Context;
import android.os.PowerManager;
import android.util.Log;

import com.lornevik.framework.cachemanager.CacheManager;
import com.lornevik.framework.cachemanager.ICacheManagerDownloader;
import com.unity3d.player.UnityPlayer;
import com.wh.ar.controller.AppController;
import com.wh.ar.unity.WHARPlayerActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

public class UnityHelper implements ICacheManagerDownloader {

    public static boolean unityLoaded = false;
    /**
     * Incremented before each request, so the first download gets id 1.
     */
    private static int urlId = 0;
    /**
     * Cached result of isARMv7; null means it has not been computed yet.
     */
    private static Boolean isARMv7 = null;
    /**
     * Created on the first loadUrl call and shared by all downloads.
     */
    private static PowerManager.WakeLock wakeLock = null;

    public UnityHelper() {
    }

    /**
     * Shared callback target given to CacheManager for every download, including retries.
     */
    private static UnityHelper receiver = new UnityHelper();

    public static void setCountry(int ctry) {
        Log.d("UnityHelper", "setCountry");
        // The country code is sent as its decimal string, for example 49 becomes "49".
        UnityPlayer.UnitySendMessage("NativeCommunication", "setCountryString", String.valueOf(ctry));
    }

    public static boolean onMarkerFound() {
        Log.d("UnityHelper", "onMarkerFound");
        // A found marker stops the activity's timer; if the activity or timer is missing, only a
        // log line is written.
        if (null != WHARPlayerActivity.singleton && null != WHARPlayerActivity.singleton.mTimer)
            WHARPlayerActivity.singleton.mTimer.stop();
        else
            Log.d("WHDebug", "Error, no singleton or timer on MarkerFound " + WHARPlayerActivity.singleton);
        return true;
    }

    public static boolean onMarkerLost() {
        Log.d("UnityHelper", "onMarkerLost");
        // Starts the timer only when it is not already enabled, so repeated loss events do not
        // restart it.
        if (WHARPlayerActivity.singleton != null && WHARPlayerActivity.singleton.mTimer != null && !WHARPlayerActivity.singleton.mTimer.isEnabled()) {
            WHARPlayerActivity.singleton.mTimer.start();
            Log.d("WHDebug", "start Timer");
        }

        return true;
    }

    public static boolean onUnityLoaded() {
        Log.d("DebugWH", "onUnityLoaded");
        unityLoaded = true;
        if (WHARPlayerActivity.singleton != null) {
            WHARPlayerActivity.singleton.showOverlayOnUIThread();
        }
        Log.d("DebugWH", "" + WHARPlayerActivity.singleton);
        // Pushes the current country into Unity once Unity reports it has loaded.
        setCountry(AppController.instance().getCurrentCountry());

        return true;
    }

    public static int loadUrl(final String anUrl) {
        return loadUrl(anUrl, false);
    }

    public static int loadUrlImmediate(final String anUrl) {
        return loadUrl(anUrl, true);
    }

    public static int loadUrl(final String anUrl, boolean immediate) {
        // For example, the third call returns 3, and the same id reaches the callbacks through
        // userInfo.
        ++urlId;

        // Without a connection, the download is still queued; the dialog is only shown to the
        // user.
        if (!CacheManager.instance().isConnectionAvailable()) AppController.instance().requestSlowConnectionDialog();
        if(wakeLock == null) {
            // Dereferences the activity singleton, which must be set on the first call.
            PowerManager pm = (PowerManager) WHARPlayerActivity.singleton.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "WHARVideoDownloadWakeLock");
        }
        wakeLock.acquire();

        CacheManager.Priority prio = CacheManager.Priority.IMMEDIATE;
        // immediate true keeps IMMEDIATE priority; false uses QUEUE.
        if (!immediate) prio = CacheManager.Priority.QUEUE;

        // The anonymous map's initializer runs now, so it stores the urlId value of this call, not
        // a later one.
        CacheManager.addDownload(receiver, anUrl, CacheManager.RecacheIntervall.DAILY, prio, new HashMap<Object, Object>() {
            {
                put("id", urlId);
                put("url", anUrl);
            }
        });

        return urlId;
    }

    public static boolean playVideo(final String path) {
        WHARPlayerActivity.singleton.playVideo(path);
        return true;
    }

    public static boolean isARMv7() {
        // After the first call, the cached value is returned without reading the system again.
        if (isARMv7 != null) return isARMv7;
        boolean cpu7 = false;
        boolean android7 = false;
        // Any ABI string containing "7" counts, for example "armeabi-v7a".
        if (android.os.Build.CPU_ABI.contains("7")) android7 = true;
        // also read the CPU architecture from /proc/cpuinfo
        if (new File("/proc/cpuinfo").exists()) {
            try {
                BufferedReader br = new BufferedReader(new FileReader(new File("/proc/cpuinfo")));
                String aLine;
                while ((aLine = br.readLine()) != null) {
                    // If several lines match, the last parseable one decides; "CPU architecture:
                    // 8" sets cpu7 to true, and unparseable values leave it unchanged.
                    if (aLine.startsWith("CPU architecture:")) {
                        try {
                            int value = Integer.parseInt(aLine.substring(aLine.lastIndexOf(":") + 1).trim());
                            if (value >= 7) {
                                cpu7 = true;
                            } else {
                                cpu7 = false;
                            }
                        } catch (NumberFormatException e) {
                        }
                    }
                }
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Either source is enough to report true.
        isARMv7 = cpu7 || android7;
        Log.d("DebugWH", "armv7:" + isARMv7);
        return isARMv7;
    }

    @Override
    public void cacheManagerDownloaderReceivedData(long downloadedSize, long totalSize, HashMap<Object, Object> userInfo) {
        // Message format is "id downloaded total", for example "3 2048 10240".
        UnityPlayer.UnitySendMessage("NativeCommunication", "downloadedProgress", userInfo.get("id") + " " + downloadedSize + " " + totalSize);
    }

    @Override
    public void cacheManagerDownloaderFinished(String filename, HashMap<Object, Object> userInfo) {
        Log.d("DebugWH", "done download: " + filename);
        UnityPlayer.UnitySendMessage("NativeCommunication", "downloadedFile", userInfo.get("id") + " " + filename);
        if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
    }

    @Override
    public void cacheManagerDownloaderFinishedWithError(HashMap<Object, Object> userInfo, CacheManager.ErrorCode anError) {
        Log.e("DebugWH", "Error downloading");
        // Out of memory is reported to Unity as a finished download that points at the url's
        // offline file location.
        if (anError == CacheManager.ErrorCode.OUT_OF_MEMORY) {
            Log.d("DebugWH", "OutOfMemory");
            String path = CacheManager.instance().getOfflineFileLocation((String) userInfo.get("url"));
            UnityPlayer.UnitySendMessage("NativeCommunication", "downloadedFile", userInfo.get("id") + " " + path);
        } else {
            // other error: retry once
            Log.d("DebugWH", "General Error in download " + anError);
            AppController.instance().requestSlowConnectionDialog();

            // The "retry" key allows only one retry; a second failure of the same request is not
            // retried. The retry reuses the same userInfo, so Unity sees the same id.
            if (!userInfo.containsKey("retry")) {
                userInfo.put("retry", true);
                CacheManager.addDownload(receiver, (String) userInfo.get("url"), CacheManager.RecacheIntervall.DAILY, CacheManager.Priority.IMMEDIATE, userInfo);
            }
        }
        // The lock is released in both branches, even when a retry was just queued.
        if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
    }
}
