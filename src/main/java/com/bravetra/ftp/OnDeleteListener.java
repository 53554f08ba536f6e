package com.bravetra.ftp;

/**
 * Result of deleting a file on the drone's card.
 */
public interface OnDeleteListener {
    void onSuccess();

    void onFail();
}
