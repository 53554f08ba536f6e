/*
 * Serves the album screen with videos held in a "video" directory on an FTP server. It counts MP4
 * files, fetches a page of thumbnails into a "video" cache folder, downloads a full video with
 * progress, and deletes remote files. Every public operation runs on a new thread with its own
 * VideoFtpClient connection. It posts its outcome to a Handler on the caller's Looper and then
 * disconnects. A thumbnail comes from the .thm file that shares the video's base name, or from the
 * video itself when no such file is listed. Local files with the remote name, in the cache or in
 * Setting.savePath, stand in for completed fetches.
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

public class VideoFtpClient extends BaseFtpClient {

    /**
     * Given to the superclass constructor, and also used as the cache subfolder name that keeps
     * video thumbnails apart from picture thumbnails.
     */
    private static final String DIRECTORY_NAME = "video";

    /**
     * Each static method makes a fresh instance, so parallel calls use separate connections.
     */
    public VideoFtpClient() {
        super(DIRECTORY_NAME);
    }

    /* 判断是否为单一文件名（不含目录部分） */
    private static boolean isPlainFileName(String name) {
        // Accepts only a single path segment. Null, empty, "." and ".." are refused, and
        // "dir/clip.mp4" fails because File.getName() returns "clip.mp4", which is not the whole
        // input. This keeps local files built from remote names inside their target directory.
        return name != null && !name.isEmpty() && !".".equals(name) && !"..".equals(name)
                && name.equals(new File(name).getName());
    }


    /* 获得缓存的视频缩略图的路径 */
    public static File getVideoThumDirectory() {
        // The folder is made on first use. The mkdir outcome is only logged, and the File is
        // returned either way.
        File f = new File(AppUtils.getApplicationContext().getCacheDir(), DIRECTORY_NAME);
        if (!f.exists()) LogUtils.i(f.mkdir());
        return f;
    }
    /* 删除所有视频缩略图文件 */
    public static void deleteVideoTempPicture() {
        // Uses the same path as getVideoThumDirectory without creating it. It deletes only the
        // direct entries and ignores each delete result.
        File f = new File(AppUtils.getApplicationContext().getCacheDir(), DIRECTORY_NAME);
        if (f.exists() && f.listFiles() != null) {
            File[] files = f.listFiles();
            for (File file : files) file.delete();
        }
    }
    /* 获取所有视频的数量 */
    public static void getAllQuantity(final OnQuantityListener listener) {
        // The Handler binds to the current thread's Looper, so the caller needs one, as the main
        // thread has.
        Handler mHandler = new Handler(Looper.myLooper());
        new Thread() {
            @Override
            public void run() {
                super.run();
                VideoFtpClient client = new VideoFtpClient();
                // If the connection fails, only onFail is posted; the disconnect at the end still
                // runs.
                if (client.connect()) {
                    FTPFile[] ftpFiles = client.getListFiles();
                    int count = 0;
                    // A null or empty listing yields a count of zero through onSuccess.
                    if (ftpFiles != null && ftpFiles.length > 0) {
                        for (FTPFile f : ftpFiles) {
                            String videoFileName = f.getName();
                            // Counts only names ending exactly in .MP4 or .mp4; a mixed-case
                            // ending such as .Mp4 is left out.
                            if (videoFileName.endsWith(".MP4") || videoFileName.endsWith(".mp4")) {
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
                // Reached after either outcome has been posted, so every call closes its own
                // connection.
                client.disconnect();
            }
        }.start();
    }


    /* 根据分页下载缩略图 */
    public static void downloadThmByPage(final int page, final int pageSize, final OnDownloadThmListener listener) {
        // Page numbers start at 1. The list or the failure goes to the caller's Looper.
        final Handler mHandler = new Handler(Looper.myLooper());
        new Thread() {
            @Override
            public void run() {
                super.run();
                VideoFtpClient client = new VideoFtpClient();
                if (client.connect()) {
                    // retrieveFile needs the underlying Commons Net client. The single listing
                    // serves both the paging and the .thm lookup.
                    FTPClient ftpClient = client.getFtpClient();
                    FTPFile[] ftpFiles = client.getListFiles();
                    final List<AlbumBean> albumBeans = new ArrayList<>();
                    if (ftpFiles != null && ftpFiles.length > 0) {
                        // Turns the 1-based page number into a 0-based index.
                        int start = page - 1;
                        int pageAllCount = 0;
                        // Scans the listing from its last entry to its first. pageAllCount numbers
                        // the qualifying videos only, and the kept window is [start*pageSize,
                        // start*pageSize+pageSize). Example: page 2 with pageSize 12 gives start
                        // 1, so videos 12 to 23 are kept and the scan still counts the remaining
                        // entries.
                        for (int i = (ftpFiles.length) - 1; i >= 0; i--) {
                            String videoFileName = ftpFiles[i].getName();
                            // Default suffix, overwritten below for every qualifying name.
                            String videoFileNameSuffix = ".mp4";
                            // Names failing this test are skipped without being counted, so they
                            // do not move the window.
                            if ((videoFileName.endsWith(".mp4") || videoFileName.endsWith(".MP4")) && isPlainFileName(videoFileName)) {
                                /* 取后缀名 */
                                int i1 = videoFileName.lastIndexOf('.');
                                // A qualifying name ends in .mp4 or .MP4, so the dot is always
                                // found and is never the last character. The suffix keeps the
                                // name's own case, e.g. ".MP4" for "clip.MP4".
                                if ((i1 != -1) && (i1 != videoFileName.length() - 1)) {
                                    videoFileNameSuffix = "." + videoFileName.substring(i1 + 1);
                                    System.out.println("文件后缀名是: " + videoFileNameSuffix);
                                }
                                // Only videos whose position falls in the current page's window
                                // become entries.
                                if (pageAllCount >= start * pageSize && pageAllCount < start * pageSize + pageSize) {
                                    AlbumBean f = new AlbumBean();
                                    f.setFtpName(videoFileName);
                                    f.setFtpNameSuffix(videoFileNameSuffix);
                                    albumBeans.add(f);
                                }
                                pageAllCount++;
                            }
                        }

                        for (AlbumBean alb : albumBeans) {
                            String videoMainName = alb.getFtpName();
                            // Swaps the stored suffix for .thm, so "clip.MP4" gives "clip.thm"
                            // whatever case the video name uses.
                            String ftpThmFileName = videoMainName.replace(alb.getFtpNameSuffix(), ".thm");
                            System.out.println("ftpThmFileName : " + ftpThmFileName);
                            boolean isContained = false;
                            for (FTPFile ftpFile : ftpFiles) {
                                if (ftpFile.getName().equals(ftpThmFileName)) {
                                    isContained = true;
                                    break;
                                }
                            }
                            //看服务器上是否有对应的.thm 没有的话下载原文件充当
                            if (!isContained) ftpThmFileName = videoMainName;

                            // The cache file takes the name of the remote file chosen above. Any
                            // existing file with that name is reused without a new fetch.
                            File thmFile = new File(getVideoThumDirectory(), ftpThmFileName);
                            if (!thmFile.exists()) {
                                boolean retrieved = false;
                                // retrieveFile writes directly into the cache file. The stream is
                                // closed when the try ends, before the retrieved test below.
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
                            // The thumbnail is attached even when a failed fetch removed the file,
                            // so consumers must handle a missing file.
                            alb.setThumbnail(thmFile);

                            // A same-named file in Setting.savePath marks the video as downloaded,
                            // and only then is that file attached.
                            File videoFile = new File(Setting.savePath, videoMainName);
                            if (videoFile.exists()) {
                                alb.setDownload(true);
                                alb.setFile(videoFile);
                            } else {
                                alb.setDownload(false);
                            }
                        }
                    }
                    // An empty or null listing still posts success, with an empty list.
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
                // Closes the connection after either branch.
                client.disconnect();
            }
        }.start();
    }

    /* 下载原文件，附带进度条 */
    public static void downloadSourceFile(final String fileName, final OnDownloadListener listener) {
        // Saves the video into Setting.savePath under its remote name, replacing any existing
        // file. Progress and the outcome are posted on the caller's Looper.
        final Handler mHandler = new Handler(Looper.myLooper());
        new Thread() {
            @Override
            public void run() {
                super.run();
                VideoFtpClient client = new VideoFtpClient();
                if (client.connect()) {
                    FTPClient ftpClient = client.getFtpClient();
                    FTPFile[] ftpFiles = client.getListFiles();
                    // The name must be in the current listing, because its FTPFile provides the
                    // size for progress. An empty listing or an unlisted name posts onFail.
                    if (ftpFiles != null && ftpFiles.length > 0) {
                        FTPFile ftpFile = null;
                        for (FTPFile f : ftpFiles) {
                            if (fileName.equals(f.getName())) {
                                ftpFile = f;
                                break;
                            }
                        }
                        // Requiring a bare name keeps the saved file directly inside
                        // Setting.savePath.
                        if (ftpFile != null && isPlainFileName(fileName)) {
                            // Passive mode has the client open the data connection. Turning off
                            // remote verification allows that connection to come from a host other
                            // than the control connection's peer.
                            ftpClient.enterLocalPassiveMode();
                            ftpClient.setRemoteVerificationEnabled(false);
                            final long start = System.currentTimeMillis();
                            final File desFile = new File(Setting.savePath, fileName);
                            // The destination opens first. If it cannot be created, no transfer is
                            // requested.
                            try (FileOutputStream fos = new FileOutputStream(desFile);
                                 InputStream is = ftpClient.retrieveFileStream(fileName)) {
                                // The stream is null when the server refuses the transfer.
                                if (is == null) throw new IOException(ftpClient.getReplyString());
                                byte[] buffer = new byte[1024];
                                int len;
                                long currentLen = 0;
                                // Progress is bytes written over the listed size, as a truncated
                                // percentage. For example, 3000000 of 4000000 bytes gives 75.
                                long contentLength = ftpFile.getSize();
                                while ((len = is.read(buffer)) != -1) {
                                    fos.write(buffer, 0, len);
                                    currentLen += len;
                                    final int finalProgress = (int) ((currentLen / (double) contentLength) * 100);
                                    // A Runnable is queued for every read of up to 1024 bytes, so
                                    // large videos post many progress updates.
                                    mHandler.post(new Runnable() {
                                        int progress = finalProgress;

                                        @Override
                                        public void run() {
                                            if (listener != null) listener.onProgress(progress);
                                        }
                                    });
                                }
                                // Explicit closes are needed here, since try-with-resources would
                                // close the streams only after completePendingCommand runs.
                                fos.flush();
                                fos.close();
                                is.close();
                                LogUtils.print("下载完成：", (System.currentTimeMillis() - start), desFile.length());
                                // This is called after the stream is closed, because Commons Net
                                // requires it to read the transfer's closing reply before any
                                // further command. A reply that the transfer failed counts as a
                                // failed download.
                                if (!ftpClient.completePendingCommand()) throw new IOException(ftpClient.getReplyString());
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) listener.onSuccess(desFile);
                                    }
                                });
                            } catch (IOException e) {
                                e.printStackTrace();
                                // Drops the partial file, so downloadThmByPage does not later
                                // report this video as downloaded.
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
                // Every path through the method ends here, after its result has been posted.
                client.disconnect();
            }
        }.start();
    }


    /* 删除文件 */
    public static void deleteFile(final String ftpName, final OnDeleteListener listener) {
        // Passes the name to the server unchanged, without the plain-name check.
        final  Handler mHandler = new Handler(Looper.myLooper());
        new Thread(){
            @Override
            public void run() {
                super.run();
                VideoFtpClient client = new VideoFtpClient();
                if (client.connect()) {
                    try {
                        // Commons Net returns true only when the server confirms the deletion. A
                        // refusal and an IOException both post onFail.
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
