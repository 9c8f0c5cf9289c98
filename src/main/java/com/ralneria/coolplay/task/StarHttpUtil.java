/*
 * Runs one HTTP call off the main thread and hands the outcome to an ICallback on the main thread.
 * doInBackground opens the connection and writes a UTF-8 JSON body only for a POST whose Bundle
 * has DATA. It packs the outcome into a three-element array {flag, code, text}, which
 * onPostExecute unpacks for the listener. A non-200 status gives flag "0" with the numeric status
 * and the HTTP reason phrase, and an IO or JSON failure gives "0", an empty code and the exception
 * message. The listener is read only in onPostExecute, so addListener must run before the task
 * finishes.
 */
package com.ralneria.coolplay.task;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One HTTP request to the audio/video service in the background. The Bundle passed to execute
 * holds URL and, for POST, DATA (the body). The answer is JSON {"status": ..., "data": ...}; the
 * listener gets status as code and data as the response text.
 */
public class StarHttpUtil extends AsyncTask<Bundle, Void, String[]> {
    private static final String TAG = "StarHttpUtil";

    public static final String URL = "url";
    public static final String DATA = "data";
    public static final String REQUEST_METHOD_GET = "GET";
    public static final String REQUEST_METHOD_POST = "POST";

    /**
     * Used for both the connect and the read phase, so each may wait up to 10 000 ms.
     */
    private static final int TIMEOUT = 10 * 1000;

    /**
     * Compared with REQUEST_METHOD_POST by equals, so only exactly "POST" sends a body.
     */
    private final String method;
    private ICallback listener;

    public StarHttpUtil(String method) {
        this.method = method;
    }

    public void addListener(ICallback listener) {
        this.listener = listener;
    }

    /**
     * @return {success ("1"/"0"), code, response}
     */
    @Override
    protected String[] doInBackground(Bundle... bundles) {
        Bundle bundle = bundles[0];
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(bundle.getString(URL)).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            String data = bundle.getString(DATA);
            // A GET, or a POST whose Bundle has no DATA, goes out without a body.
            if (REQUEST_METHOD_POST.equals(method) && data != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(data.getBytes(StandardCharsets.UTF_8));
                // Closing the body stream before getResponseCode completes the upload, so the
                // status read below answers the full request.
                out.close();
            }
            int responseCode = connection.getResponseCode();
            // Any status but 200 counts as failure, including other 2xx codes such as 201.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                return new String[]{"0", String.valueOf(responseCode), connection.getResponseMessage()};
            }
            JSONObject json = new JSONObject(read(connection.getInputStream()));
            // optString yields "" for a missing key, so a 200 answer without "status" reaches the
            // listener as success with code "". For example, {"status":"0","data":"x"} becomes
            // callback(true, "0", "x").
            return new String[]{"1", json.optString("status"), json.optString("data")};
        } catch (IOException | JSONException e) {
            Log.e(TAG, "doInBackground: ", e);
            // String.valueOf turns a null exception message into the text "null", so result[2] is
            // never null here.
            return new String[]{"0", "", String.valueOf(e.getMessage())};
        } finally {
            // Runs on every return path, including the failure arrays above.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String[] result) {
        if (listener != null) {
            listener.callback("1".equals(result[0]), result[1], result[2]);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        // Reads in 4096-byte chunks until end of stream (-1) and decodes all bytes at once, so a
        // UTF-8 character split across chunks still decodes correctly.
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
