package com.valdelix.baselibrary.listeners;

/**
 * Told on the main thread once FunctionHelper has saved the photo.
 */
public interface OnPhotographListener {
    void onSuccess();
}
