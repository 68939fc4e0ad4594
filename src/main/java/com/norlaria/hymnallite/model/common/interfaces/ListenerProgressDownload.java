package com.norlaria.hymnallite.model.common.interfaces;

/**
 * What a download reports, from its background thread.
 */
public interface ListenerProgressDownload {

    void onStart();

    void onProgress(long totalDownload, long totalSize);

    void finishDownload();

    void onError(Exception exception);
}
