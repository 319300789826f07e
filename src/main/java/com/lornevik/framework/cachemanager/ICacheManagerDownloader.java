/*
 * Callbacks that a delegate passed to CacheManager.addDownload implements to hear of a download's
 * stored file, received data or error.
 */
package com.lornevik.framework.cachemanager;

import java.util.HashMap;

public interface ICacheManagerDownloader
{
	void cacheManagerDownloaderFinished(String aFilename, HashMap<Object, Object> userInfo);
    void cacheManagerDownloaderReceivedData(long aStartByte, long totalSize, HashMap<Object, Object> userInfo);
    void cacheManagerDownloaderFinishedWithError(HashMap<Object, Object> userInfo, CacheManager.ErrorCode errorCode);
}
