package com.valdelix.baselibrary.listeners;

/**
 * Told whether FunctionHelper switched the side-by-side VR view on or off.
 */
public interface OnSwitchVRModeListener {
    void onOpen();

    void onClose();
}
