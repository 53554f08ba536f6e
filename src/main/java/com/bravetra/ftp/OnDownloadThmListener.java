package com.bravetra.ftp;

import com.bravetra.entity.AlbumBean;

import java.util.List;

/**
 * Result of loading one page of thumbnails from the drone's card.
 */
public interface OnDownloadThmListener {
    void onSuccess(List<AlbumBean> albumBeans);

    void onFail();
}
