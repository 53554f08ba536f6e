/*
 * At start it records crashes when configured, creates the media folder behind SAVE_PATH, and
 * opens the link. Two daemon reader threads loop while linkOpen is set. The TCP thread connects,
 * publishes tcpSocket and posts a copy of each read to the main thread; the UDP thread receives
 * one datagram per step. All writes pass through one single-thread executor, so frames leave in
 * call order and the caller never waits. onTerminate clears linkOpen and closes the sockets.
 */
package com.valdelix.baselibrary.base;

import android.app.Application;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.valdelix.baselibrary.R;
import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.LogRecordUtils;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Opens the drone link when the app starts: one TCP and one UDP socket to the drone (host and
 * ports in res/values/drone_link.xml). The TCP side reconnects while the drone is not there.
 * Every buffer read is handed to onTcpReceiveData / onUdpReceiveData on the main thread, where
 * the screens' listeners run.
 */
public class BaseApplication extends Application {

    /** The phone folder of photos and videos. */
    public static String SAVE_PATH;

    protected AnalysisListener analysisListener;

    private Thread.UncaughtExceptionHandler previousHandler;
    /**
     * These are volatile because the reader threads, the writer thread and the main thread all
     * read them.
     */
    private volatile boolean linkOpen;
    private volatile Socket tcpSocket;
    private DatagramSocket udpSocket;
    private InetSocketAddress udpTarget;
    /**
     * One thread runs the writes one at a time in submission order. As a daemon thread, it does
     * not keep the process alive.
     */
    private final ExecutorService writer = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "drone-link-write");
            t.setDaemon(true);
            return t;
        }
    });
    /**
     * Every received buffer is posted through this handler, so the onXxxReceiveData methods run on
     * the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate() {
        super.onCreate();
        AppUtils.init(this);
        if (ConfigureInfo.CAUGHT_EXCEPTION) {
            // The previous handler is kept both to chain to it and to restore it in onTerminate.
            previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            final Thread.UncaughtExceptionHandler previous = previousHandler;
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable e) {
                    // The crash is logged first and then passed to the previous handler, so the
                    // usual crash handling still happens.
                    LogRecordUtils.addLog("Crash in " + thread.getName() + ": " + Log.getStackTraceString(e));
                    if (previous != null) {
                        previous.uncaughtException(thread, e);
                    }
                }
            });
        }
        // Uses the app's external files folder when there is one, and the internal files folder
        // otherwise.
        File media = new File(getExternalFilesDir(null) != null ? getExternalFilesDir(null) : getFilesDir(), "media");
        media.mkdirs();
        SAVE_PATH = media.getPath();
        openLink();
    }

    @Override
    public void onTerminate() {
        // Cleared before the sockets close, so the reader loops stop once the close wakes their
        // blocked calls.
        linkOpen = false;
        close(tcpSocket);
        if (udpSocket != null) {
            udpSocket.close();
        }
        writer.shutdownNow();
        if (ConfigureInfo.CAUGHT_EXCEPTION) {
            Thread.setDefaultUncaughtExceptionHandler(previousHandler);
        }
        super.onTerminate();
    }

    public void setAnalysisListener(AnalysisListener analysisListener) {
        this.analysisListener = analysisListener;
    }

    /** A buffer read from the drone's TCP side, exactly as read. */
    public void onTcpReceiveData(byte[] data) {
    }

    /** A datagram from the drone's UDP side. */
    public void onUdpReceiveData(byte[] data) {
    }

    /** Sends a frame on the TCP link; dropped while the drone is not connected. */
    public void writeTCPCmd(final byte[] data) {
        send(new Io() {
            @Override
            public void run() throws Exception {
                // A local copy, because the TCP reader thread can set the field to null at any
                // time.
                Socket s = tcpSocket;
                if (s == null) {
                    return;
                }
                OutputStream out = s.getOutputStream();
                out.write(data);
                out.flush();
            }
        });
    }

    /** Sends a datagram to the drone's UDP port. */
    public void writeUDPCmd(final byte[] data) {
        send(new Io() {
            @Override
            public void run() throws Exception {
                udpSocket.send(new DatagramPacket(data, data.length, udpTarget));
            }
        });
    }

    private interface Io {
        void run() throws Exception;
    }

    private void send(final Io io) {
        // After close, nothing more is queued.
        if (!linkOpen) {
            return;
        }
        try {
            // After shutdownNow, execute throws RejectedExecutionException, which the catch below
            // absorbs.
            writer.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        io.run();
                    } catch (Exception e) {
                        // A failed write is only logged; the caller is never told.
                        Log.w("BaseApplication", "drone link write failed: " + e);
                    }
                }
            });
        } catch (Exception ignored) {
            // the link was closed
        }
    }

    /**
     * The drone's address at one of its ports (R.integer.drone_tcp_port, _udp_port, _video_port,
     * _ftp_port): the one place the link settings of res/values/drone_link.xml are read.
     */
    public static InetSocketAddress droneAddress(int portRes) {
        // Needs AppUtils.init to have run first, which onCreate does before openLink.
        Resources res = AppUtils.getApplicationContext().getResources();
        return new InetSocketAddress(res.getString(R.string.drone_host), res.getInteger(portRes));
    }

    private void openLink() {
        final InetSocketAddress tcpTarget = droneAddress(R.integer.drone_tcp_port);
        udpTarget = droneAddress(R.integer.drone_udp_port);
        // Set before any reader starts, because their loops run only while this is true.
        linkOpen = true;
        try {
            // If no UDP socket can be made, neither reader starts, although linkOpen stays true.
            udpSocket = new DatagramSocket();
        } catch (Exception e) {
            Log.w("BaseApplication", "no UDP socket: " + e);
            return;
        }
        reader("drone-tcp-link", new Io() {
            @Override
            public void run() throws Exception {
                Socket s = new Socket();
                try {
                    // Waits up to 2 seconds. A failed connect throws, and reader sleeps 500 ms
                    // before the next try.
                    s.connect(tcpTarget, 2000);
                    // Published only once connected. Until then, writeTCPCmd drops its frames.
                    tcpSocket = s;
                    InputStream in = s.getInputStream();
                    byte[] buf = new byte[4096];
                    int n;
                    // The loop ends when read returns -1 at the end of the stream, or when
                    // linkOpen is cleared. After the finally block, reader runs the step again,
                    // which reconnects.
                    while (linkOpen && (n = in.read(buf)) > 0) {
                        // A copy is needed because buf is overwritten by the next read before the
                        // main thread handles this one.
                        final byte[] data = Arrays.copyOf(buf, n);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                onTcpReceiveData(data);
                            }
                        });
                    }
                } finally {
                    // Cleared before the close, so writers stop picking up this socket.
                    tcpSocket = null;
                    close(s);
                }
            }
        });
        reader("drone-udp-link", new Io() {
            @Override
            public void run() throws Exception {
                byte[] buf = new byte[2048];
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                // Blocks until a datagram arrives. A datagram longer than the 2048-byte buffer is
                // cut to its first 2048 bytes.
                udpSocket.receive(p);
                final byte[] data = Arrays.copyOf(buf, p.getLength());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onUdpReceiveData(data);
                    }
                });
            }
        });
    }

    /** Runs the step again and again while the link is open, waiting a little after a failure. */
    private void reader(String name, final Io step) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // A step that returns normally is run again at once. A step that throws is retried
                // after 500 ms.
                while (linkOpen) {
                    try {
                        step.run();
                    } catch (Exception e) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException ie) {
                            // An interrupt during the pause ends the thread.
                            return;
                        }
                    }
                }
            }
        }, name);
        t.setDaemon(true);
        t.start();
    }

    /**
     * Accepts null and ignores close errors, so it can be called from finally blocks and
     * onTerminate without further checks.
     */
    private static void close(Socket s) {
        try {
            if (s != null) {
                s.close();
            }
        } catch (Exception ignored) {
        }
    }
}
