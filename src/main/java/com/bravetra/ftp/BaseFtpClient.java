package com.bravetra.ftp;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.macrochip.sj.gps.pro.R;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * One FTP session with the drone's card, in one of its folders ("picture" or "video"). The host
 * and port are the drone link's settings (drone_host, drone_ftp_port).
 */
public class BaseFtpClient {

    private static final int TIMEOUT_MS = 5000;

    private final String directory;
    private final FTPClient ftpClient = new FTPClient();

    public BaseFtpClient(String directory) {
        this.directory = directory;
    }

    /**
     * Connects, logs in anonymously and enters the folder, in binary passive mode. False when any
     * step fails.
     */
    public boolean connect() {
        InetSocketAddress card = BaseApplication.droneAddress(R.integer.drone_ftp_port);
        try {
            ftpClient.setConnectTimeout(TIMEOUT_MS);
            ftpClient.connect(card.getHostString(), card.getPort());
            if (!FTPReply.isPositiveCompletion(ftpClient.getReplyCode())
                    || !ftpClient.login("anonymous", "anonymous")) {
                return false;
            }
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
            ftpClient.enterLocalPassiveMode();
            return ftpClient.changeWorkingDirectory(directory);
        } catch (IOException e) {
            LogUtils.i(e);
            return false;
        }
    }

    /** The folder's entries, or null when the listing fails. */
    public FTPFile[] getListFiles() {
        try {
            return ftpClient.listFiles();
        } catch (IOException e) {
            LogUtils.i(e);
            return null;
        }
    }

    public FTPClient getFtpClient() {
        return ftpClient;
    }

    public void disconnect() {
        if (ftpClient.isConnected()) {
            try {
                ftpClient.logout();
                ftpClient.disconnect();
            } catch (IOException e) {
                LogUtils.i(e);
            }
        }
    }
}
