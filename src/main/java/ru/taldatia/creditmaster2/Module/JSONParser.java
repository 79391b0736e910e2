package ru.taldatia.creditmaster2.Module;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the parameters to the API as an url-encoded UTF-8 form and returns the reply as a
 * JSONObject. Returns null when the request fails, the reply is empty or it is not a JSON object.
 * Blocks, so it is called from background tasks only.
 */
public class JSONParser {
    public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
        HttpURLConnection connection = null;
        String reply;
        try {
            byte[] body = encodeParams(params).getBytes("UTF-8");
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }

            StringBuilder builder = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line).append('\n');
                }
            } finally {
                reader.close();
            }
            reply = builder.toString().trim();
        } catch (IOException e) {
            Log.e("JSONParser", "Request to " + url + " failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        if (reply.isEmpty()) {
            return null;
        }
        try {
            return new JSONObject(reply);
        } catch (JSONException e) {
            Log.e("JSONParser", "Error parsing data " + e);
            return null;
        }
    }

    /**
     * Joins the pairs as name=value with '&'. A pair with a null value is sent as its name alone.
     */
    private static String encodeParams(List<NameValuePair> params) throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();
        for (NameValuePair pair : params) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(URLEncoder.encode(pair.getName(), "UTF-8"));
            if (pair.getValue() != null) {
                builder.append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
        }
        return builder.toString();
    }
}
