package com.bravetra.ftp;

import java.io.File;

/**
 * Progress (percent) and result of downloading a file from the drone's card.
 */
public interface OnDownloadListener {
    void onProgress(int progress);

    void onSuccess(File file);

    void onFail();
}
