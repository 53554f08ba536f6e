package com.valdelix.baselibrary.listeners;

/**
 * Told before and after FunctionHelper turns the picture by 180 degrees.
 */
public interface OnRevListener {
    void onStart();

    void onEnd();
}
