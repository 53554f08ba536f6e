/*
 * Serves the album screen with photos held in a "picture" directory on an FTP server. It can count
 * JPEG files, fetch one page of thumbnails into the app cache, download a full picture with
 * progress, and delete a remote file. Each public operation starts its own thread and opens a new
 * PhotoFtpClient connection, then posts its result through a Handler bound to the caller's Looper.
 * It disconnects afterwards. Thumbnails are cached under the cache directory, and full pictures go
 * to Setting.savePath. Both keep the remote file name, so a local file that already exists is
 * reused instead of fetched again.
 */
package com.bravetra.ftp;

import android.os.Handler;
import android.os.Looper;

import com.bravetra.entity.AlbumBean;
import com.bravetra.entity.Setting;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

public class PhotoFtpClient extends BaseFtpClient {

    /**
     * Passed to the superclass constructor, and also used as the name of the local cache subfolder
     * for thumbnails.
     */
    private static final String DIRECTORY_NAME = "picture";

    /**
     * Every static operation builds its own instance, so concurrent calls never share a
     * connection.
     */
    public PhotoFtpClient() {
        super(DIRECTORY_NAME);
    }

    /* 判断是否为单一文件名（不含目录部分） */
    private static boolean isPlainFileName(String name) {
        // True only for a bare name. Null, empty, "." and ".." are rejected, and any name with a
        // path separator fails because File.getName() keeps only the last segment: "sub/a.jpg"
        // gives "a.jpg", which differs from the input. Callers check this before joining a remote
        // name onto a local directory, so the file lands directly inside that directory.
        return name != null && !name.isEmpty() && !".".equals(name) && !"..".equals(name)
                && name.equals(new File(name).getName());
    }

    /* 获得缓存的图片的路径 */
    public static File getPictureDirectory() {
        // The folder is created lazily on each call. The mkdir result is only logged, and the File
        // is returned whether or not creation succeeded.
        File f = new File(AppUtils.getApplicationContext().getCacheDir(), DIRECTORY_NAME);
        if (!f.exists()) LogUtils.i(f.mkdir());
        return f;
    }

    /* 删除所有图片文件 */
    public static void deleteTempPicture() {
        // Builds the same path as getPictureDirectory but never creates it. Only entries directly
        // inside are deleted, and each delete result is ignored.
        File f = new File(AppUtils.getApplicationContext().getCacheDir(), DIRECTORY_NAME);
        if (f.exists() && f.listFiles() != null) {
            File[] files = f.listFiles();
            for (File file : files) file.delete();
        }
    }

    /* 获取所有图片的数量 */
    public static void getAllQuantity(final OnQuantityListener listener) {
        // Callbacks are posted to the calling thread's Looper, so this must be called from a
        // thread that has one, such as the main thread.
        Handler mHandler = new Handler(Looper.myLooper());
        new Thread() {
            @Override
            public void run() {
                super.run();
                PhotoFtpClient client = new PhotoFtpClient();
                // A failed connection posts only onFail, and disconnect below still runs.
                if (client.connect()) {
                    FTPFile[] ftpFiles = client.getListFiles();
                    int count = 0;
                    // A null or empty listing counts as zero and is reported through onSuccess,
                    // not onFail.
                    if (ftpFiles != null && ftpFiles.length > 0) {
                        for (FTPFile f : ftpFiles) {
                            String pictureFileName = f.getName();
                            // Only the exact endings .JPG and .jpg count; a mixed-case ending such
                            // as .Jpg does not.
                            if (pictureFileName.endsWith(".JPG") || pictureFileName.endsWith(".jpg")) {
                                count++;
                            }
                        }
                    }
                    final int finalCount = count;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(finalCount);
                        }
                    });
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFail();
                        }
                    });
                }
                // Runs after either branch has posted its result, so each call closes the
                // connection it opened.
                client.disconnect();
            }
        }.start();
    }

    /* 根据分页下载缩略图 */
    public static void downloadThmByPage(final int page, final int pageSize, final OnDownloadThmListener listener) {
        // Pages are 1-based. The result list or failure is posted to the caller's Looper.
        final Handler mHandler = new Handler(Looper.myLooper());
        new Thread() {
            @Override
            public void run() {
                super.run();
                PhotoFtpClient client = new PhotoFtpClient();
                if (client.connect()) {

                    // The raw Commons Net client is needed for retrieveFile. The listing is taken
                    // once and reused both for paging and for finding .thm companions.
                    FTPClient ftpClient = client.getFtpClient();
                    final FTPFile[] ftpFiles = client.getListFiles();
                    final List<AlbumBean> albumBeans = new ArrayList<>();

                    if (ftpFiles != null && ftpFiles.length > 0) {
                        // Converts the 1-based page to a 0-based page index.
                        int start = page - 1;
                        int pageAllCount = 0;
                        // Walks the listing from its last entry to its first. pageAllCount is the
                        // position among qualifying pictures only, so the window is
                        // [start*pageSize, start*pageSize+pageSize). Example: page 3 with pageSize
                        // 20 gives start 2, which keeps pictures 40 to 59. The loop still runs
                        // down to index 0 and just counts the rest.
                        for (int i = (ftpFiles.length) - 1; i >= 0; i--) {
                            String pictureFileName = ftpFiles[i].getName();
                            // A name that fails this test is neither kept nor counted, so it does
                            // not shift the page window.
                            if ((pictureFileName.endsWith(".JPG") || pictureFileName.endsWith(".jpg")) && isPlainFileName(pictureFileName)) {
                                if (pageAllCount >= start * pageSize && pageAllCount < start * pageSize + pageSize) {
                                    AlbumBean f = new AlbumBean();
                                    f.setFtpName(pictureFileName);
                                    albumBeans.add(f);
                                }
                                pageAllCount++;
                            }
                        }

                        for (AlbumBean albumBean : albumBeans) {
                            String mainName = albumBean.getFtpName();
                            // Builds the companion name, e.g. IMG_0007.jpg becomes IMG_0007.thm.
                            // It is used only if that exact name appears in the same listing.
                            String ftpThmFileName = mainName.replace(".jpg", ".thm");

                            boolean isContained = false;
                            for (FTPFile ftpFile : ftpFiles) {
                                if (ftpFile.getName().equals(ftpThmFileName)) {
                                    isContained = true;
                                    break;
                                }
                            }
                            //看服务器上是否有对应的.thm 没有的话下载原图充当
                            if (!isContained) ftpThmFileName = mainName;

                            // The cache file takes the name of whichever remote file was chosen.
                            // Any existing file with that name counts as already fetched.
                            File thmFile = new File(getPictureDirectory(), ftpThmFileName);
                            if (!thmFile.exists()) {
                                boolean retrieved = false;
                                // retrieveFile writes straight into the cache file. The stream is
                                // closed when the try ends, before the retrieved check below.
                                try (OutputStream outThm = new FileOutputStream(thmFile)) {
                                    retrieved = ftpClient.retrieveFile(ftpThmFileName, outThm);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                // A failed fetch leaves no file, so the next page load asks again.
                                if (!retrieved) thmFile.delete();
                            } else {
                                LogUtils.print("已经存在 跳过");
                            }
                            // The thumbnail is set even after a failed fetch removed the file, so
                            // consumers must allow for a missing file.
                            albumBean.setThumbnail(thmFile);

                            // A file of the same name in Setting.savePath marks the picture as
                            // downloaded, and only then is that file attached.
                            File pictureFile = new File(Setting.savePath, mainName);
                            if (pictureFile.exists()) {
                                albumBean.setDownload(true);
                                albumBean.setFile(pictureFile);
                            } else {
                                albumBean.setDownload(false);
                            }
                        }
                    }
                    // A null or empty listing still reports success, with an empty list.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(albumBeans);
                        }
                    });
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFail();
                        }
                    });
                }
                client.disconnect();
            }
        }.start();
    }

    /* 下载原文件，附带进度条 */
    public static void downloadSourceFile(final String fileName, final OnDownloadListener listener) {
        // Writes to Setting.savePath under the remote name, replacing any file already there.
        // Progress and the outcome are posted to the caller's Looper.
        final Handler mHandler = new Handler(Looper.myLooper());
        new Thread() {
            @Override
            public void run() {
                super.run();
                PhotoFtpClient client = new PhotoFtpClient();
                if (client.connect()) {
                    FTPClient ftpClient = client.getFtpClient();
                    FTPFile[] ftpFiles = client.getListFiles();
                    // The name must appear in the current listing, because its FTPFile supplies
                    // the size used for progress. An absent name or an empty listing ends in
                    // onFail.
                    if (ftpFiles != null && ftpFiles.length > 0) {
                        FTPFile ftpFile = null;
                        for (FTPFile f : ftpFiles) {
                            if (fileName.equals(f.getName())) {
                                ftpFile = f;
                                break;
                            }
                        }
                        // The plain-name check keeps the destination directly inside
                        // Setting.savePath.
                        if (ftpFile != null && isPlainFileName(fileName)) {
                            // Passive mode makes the client open the data connection. Disabling
                            // remote verification accepts a data connection whose host differs
                            // from the control connection's peer.
                            ftpClient.enterLocalPassiveMode();
                            ftpClient.setRemoteVerificationEnabled(false);
                            final long start = System.currentTimeMillis();
                            final File desFile = new File(Setting.savePath, fileName);
                            // The local file is opened first. If it cannot be created,
                            // retrieveFileStream is never called and no transfer begins.
                            try (FileOutputStream fos = new FileOutputStream(desFile);
                                 InputStream is = ftpClient.retrieveFileStream(fileName)) {
                                // The stream is null when the server refuses the transfer.
                                if (is == null) throw new IOException(ftpClient.getReplyString());
                                byte[] buffer = new byte[1024];
                                int len;
                                long currentLen = 0;
                                // Progress is the truncated percentage of bytes written against
                                // the listed size. For example, 524288 bytes of a 2097152-byte
                                // file gives 25.
                                long contentLength = ftpFile.getSize();
                                while ((len = is.read(buffer)) != -1) {
                                    fos.write(buffer, 0, len);
                                    currentLen += len;
                                    final int finalProgress = (int) ((currentLen / (double) contentLength) * 100);
                                    // One Runnable is posted per read of up to 1024 bytes, so a
                                    // large file queues many progress updates on the receiving
                                    // thread.
                                    mHandler.post(new Runnable() {
                                        int progress = finalProgress;
                                        @Override
                                        public void run() {
                                            if (listener != null) listener.onProgress(progress);
                                        }
                                    });
                                }
                                // The streams are closed by hand here rather than left to
                                // try-with-resources, which would close them only after
                                // completePendingCommand.
                                fos.flush();
                                fos.close();
                                is.close();
                                LogUtils.print("下载完成：",(System.currentTimeMillis() - start),desFile.length());
                                // The stream is closed first. Commons Net needs this call to read
                                // the transfer's final reply before the next command; a reply that
                                // the transfer failed counts as a failed download.
                                if (!ftpClient.completePendingCommand()) throw new IOException(ftpClient.getReplyString());
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) listener.onSuccess(desFile);
                                    }
                                });
                            } catch (IOException e) {
                                e.printStackTrace();
                                // Removes a partial or empty file, so the existence check in
                                // downloadThmByPage does not mark the picture as downloaded.
                                if (desFile.exists()) desFile.delete();
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onFail();
                                    }
                                });
                            }
                        } else {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onFail();
                                }
                            });
                        }
                    } else {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFail();
                            }
                        });
                    }
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFail();
                        }
                    });
                }

                client.disconnect();
            }
        }.start();
    }


    /**
     * Sends the name to the server exactly as given, without the plain-name check. Success needs
     * the server to confirm the deletion; a refusal and an IOException both lead to onFail.
     */
    public static void deleteFile(final String ftpName, final OnDeleteListener listener) {
        final Handler mHandler = new Handler(Looper.myLooper());
        new Thread() {
            @Override
            public void run() {
                super.run();
                PhotoFtpClient client = new PhotoFtpClient();
                if (client.connect()) {
                    try {
                        if (client.getFtpClient().deleteFile(ftpName)) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onSuccess();
                                }
                            });
                        } else {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onFail();
                                }
                            });
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onFail();
                            }
                        });
                    }
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFail();
                        }
                    });
                }
                client.disconnect();
            }
        }.start();
    }
}
