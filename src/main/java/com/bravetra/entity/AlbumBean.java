package com.bravetra.entity;

import java.io.File;

/**
 * One photo or video of the album: a file on the drone's card (ftpName, its thumbnail and, once
 * downloaded, the phone file) or a file on the phone (file only).
 */
public class AlbumBean {

    private String ftpName;
    private String ftpNameSuffix;
    private File thumbnail;
    private boolean download;
    private File file;

    public String getFtpName() {
        return ftpName;
    }

    public void setFtpName(String ftpName) {
        this.ftpName = ftpName;
    }

    public String getFtpNameSuffix() {
        return ftpNameSuffix;
    }

    public void setFtpNameSuffix(String ftpNameSuffix) {
        this.ftpNameSuffix = ftpNameSuffix;
    }

    public File getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(File thumbnail) {
        this.thumbnail = thumbnail;
    }

    public boolean isDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }
}
