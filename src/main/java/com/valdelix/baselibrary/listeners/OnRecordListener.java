package com.valdelix.baselibrary.listeners;

import com.valdelix.baselibrary.utils.LogUtils;

/**
 * Told on the main thread when FunctionHelper starts and stops a video, or cannot.
 */
public abstract class OnRecordListener {
    public abstract void onStart();

    public abstract void onStop();

    public void onError(Throwable throwable) {
        LogUtils.e(throwable);
    }
}
