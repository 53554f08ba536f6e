package com.valdelix.baselibrary.model;

/**
 * Sizes of the photos and videos that FunctionHelper saves.
 */
public enum MediaPixel {
    P_720(1280, 720),
    P_1080(1920, 1080),
    P_2K_2048(2048, 1152),
    P_4K(3840, 2160);

    public final int width;
    public final int height;

    MediaPixel(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
