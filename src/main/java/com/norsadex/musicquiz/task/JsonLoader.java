/*
 * Sends one POST request off the UI thread and reports back through a three-step callback. onStart
 * runs before the background work. doInBackground writes the body and reads the whole reply,
 * folding every failure into a null result. onPostExecute then calls either onError or onResult on
 * the UI thread, so callers only see a reply text or an error, never an exception.
 */
package com.norsadex.musicquiz.task;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts an encoded request body to a url (params: url, body) and hands the reply text to the
 * callback on the UI thread; a failed connection or a status other than 200 is an error.
 */
public class JsonLoader extends AsyncTask<String, Void, String> {

    public interface LoadCallback {
        void onStart();

        void onError();

        void onResult(String json);
    }

    private final LoadCallback callback;

    public JsonLoader(Context context, LoadCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the UI thread before doInBackground starts, so the callback can show a loading
        // state first.
        callback.onStart();
    }

    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(params[0]).openConnection();
            // Each timeout is 15 seconds. A stalled connect or a stalled read ends in an
            // exception, which the catch turns into an error result.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            // Writes the body as UTF-8 to match the charset declared in the header. The request is
            // only sent and the status read once getResponseCode is called.
            out.write(params[1].getBytes("UTF-8"));
            out.close();
            // Any status other than 200 returns null without reading the body, so onPostExecute
            // reports it as an error.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at the end of the stream, which ends the loop. The bytes are
            // collected whole before decoding, so a multi-byte UTF-8 character split across two
            // buffers still decodes correctly.
            while ((n = in.read(buffer)) > 0) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (Exception e) {
            // Any exception becomes a null result, which is reported as an error.
            e.printStackTrace();
            return null;
        } finally {
            // The finally block runs on every path, including the early non-200 return and the
            // exception path, so the connection is always released.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // Only null counts as failure. A 200 reply with an empty body gives "" and still goes to
        // onResult.
        if (result == null) {
            callback.onError();
        } else {
            callback.onResult(result);
        }
    }
}
