/*
 * Sends one form-style POST of key=value on a new background thread and returns at once: the
 * caller gets no result, and failures are only logged.
 */
package com.dhir.webtoapp;

import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHelper {
    public static void post(final String url, final String key, final String value) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setDoOutput(true);
                    OutputStream out = connection.getOutputStream();
                    // Key and value are written as they are, with no URL-encoding; writing a body
                    // turns the request into a POST.
                    out.write((key + "=" + value).getBytes("UTF-8"));
                    out.close();
                    // Reading the response code makes the request run to completion before the
                    // thread ends.
                    connection.getResponseCode();
                } catch (Exception e) {
                    Log.e("httppost", url, e);
                }
            }
        }).start();
    }
}
