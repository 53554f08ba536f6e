/*
 * Fetches the config JSON over HTTP on a new background thread and hands it to the caller's
 * Handler. The body is read line by line as UTF-8, and a Message is sent only when the body is
 * non-empty. An IOException is logged and produces no message, so the handler cannot tell a
 * failure from an empty reply. The method returns at once, and the result arrives on the Handler's
 * thread.
 */
package com.valdelix.macrochip.sj.gps.pro.email;

import android.os.Handler;
import android.os.Message;

import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;
import com.valdelix.macrochip.sj.gps.pro.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

public class ConnectionUtils {
    public static void updateConfig(Handler mHandler) {

        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // The config_url setting; a run points it at a local server with the JVM property config_url.
                    URL url = new URL(System.getProperty("config_url", AppUtils.getApplicationContext().getString(R.string.config_url)));
                    URLConnection urlConnection = url.openConnection();
                    InputStream inputStream = urlConnection.getInputStream();
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    StringBuilder stringBuilder = new StringBuilder();
                    String s;
                    while ((s = bufferedReader.readLine()) != null) {
                        // readLine strips line breaks, so the lines are joined into one string
                        // without them.
                        stringBuilder.append(s);
                    }
                    // Closing the BufferedReader also closes the wrapped InputStreamReader and the
                    // connection's stream.
                    bufferedReader.close();
                    String json = stringBuilder.toString();
                    LogUtils.i(json);
                    if (!ObjectUtils.isEmpty(json)) {
                        // what = 2 is the code the receiving Handler must match to find this
                        // result, with the JSON string in obj.
                        Message message = new Message();
                        message.obj = json;
                        message.what = 2;
                        mHandler.sendMessage(message);
                    }
                } catch (IOException e) {
                    LogUtils.i(e);
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
