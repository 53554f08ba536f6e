package com.bravetra.ftp;

/**
 * Result of counting the photos or videos on the drone's card.
 */
public interface OnQuantityListener {
    void onSuccess(int count);

    void onFail();
}
