/*
 * Sends one JSON object by HTTP POST to Constants.URL_SERVER plus a path and returns the parsed
 * JSON answer, turning any failure into null.
 */
package com.norlaria.hymnallite.utils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpJsonPaser {

    /**
     * Posts the JSON to the server address plus path and returns the answer parsed, or null when
     * the request or the parsing fails.
     */
    public JSONObject POST(JSONObject jsonObject, String path) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(Constants.URL_SERVER + path).openConnection();
            // Only connecting is limited, to 30 seconds; no read timeout is set here.
            connection.setConnectTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setDoOutput(true);
            OutputStream output = connection.getOutputStream();
            output.write(jsonObject.toString().getBytes("UTF-8"));
            output.close();

            // For an error status HttpURLConnection throws here, so refused requests also end as
            // null.
            InputStream input = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // The body is read in 4096-byte chunks until read returns -1, then decoded as UTF-8
            // once. Decoding once keeps multi-byte characters whole even when they are split
            // across chunks.
            byte[] data = new byte[4096];
            int count;
            while ((count = input.read(data)) != -1) {
                body.write(data, 0, count);
            }
            input.close();
            return new JSONObject(body.toString("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }
}
