package com.zallelix.user.download;

/**
 * Callbacks run on the thread of the Handler that created HttpDownloadUtils. The sizes are bytes
 * and are -1 when unknown.
 */
public interface HttpDwonloadListener {
    /**
     * Download init OK status
     * counter = file total size
     */
    public void onInit(int counter);

    /**
     * Download on Update status
     * progesss = completed download size
     */
    public void onDownload(int progesss);

    /**
     * Download OK status
     */
    public void onComplete();

    /**
     * Download Error status
     * errorReason = error code
     */
    public void onError(int errorReason);

}
