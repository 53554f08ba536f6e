package com.valdelix.baselibrary.track;

import android.graphics.Rect;

/**
 * One target that TargetTrackView draws: its box, its id (picks the colour) and an optional
 * confidence text.
 */
public class TargetTrackBean {

    private Rect rect;
    private int objectId;
    private String conf;

    public TargetTrackBean(Rect rect, int objectId, String conf) {
        this.rect = rect;
        this.objectId = objectId;
        this.conf = conf;
    }

    public Rect getRect() {
        return rect;
    }

    public int getObjectId() {
        return objectId;
    }

    public String getConf() {
        return conf;
    }
}
