/*
 * Sends JSON over HTTP and reads the replies into HttpResult values. postJson adds a clock reading
 * to the JSON and serialises it. It then splices a checksum of that text in before the last
 * closing brace, gzips forms longer than 256 characters, writes them and reads the reply. get only
 * reads a reply. Both share readResponse, and both log exceptions and return null instead of
 * throwing.
 */
package com.dralatec.traceback.device;

import com.dralatec.traceback.LogUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

/**
 * Http helper class, handles post and get and returns a result.
 * The result is both the result body and code.
 */

public final class HttpUtil {
    /**
     * Returns null after logging any exception. Otherwise the result carries whatever readResponse
     * produced, which is null when getInputStream throws, as it does for error statuses.
     */
    public static HttpResult postJson(JSONObject body, String url) {

        HttpResult result = null;

        HttpURLConnection conn;

        try {

            URL myurl = new URL(url);
            conn = (HttpURLConnection) myurl.openConnection();
            conn.setRequestMethod(decode('\0', 4, 95).intern());
            conn.setRequestProperty(decode('\0', 12, 99).intern(), decode('\0', 31, 111).intern());
            conn.setUseCaches(false);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setConnectTimeout(60000); // 60 seconds
            conn.setReadTimeout(60000); // 60 seconds

            // The timestamp is put into the caller's JSONObject, so the object passed in is
            // modified and keeps this member after the call.
            long timestamp = Clock.currentTime();
            body.put(decode('\0', 2, 167).intern(), timestamp);

            // Create the 'form' string
            String form = body.toString();
            // The checksum covers the form as it stands here, timestamp included but not the
            // checksum itself.
            String checksum = Clock.checksum(form); // checksum of the form

            // Need to shift the checksum into the form.
            form = form.substring(0, form.lastIndexOf('}')) + decode('\0', 7, 169).intern() + checksum
                    + decode('\u8942', 2, 176).intern();

            byte[] postData = form.getBytes(decode('\0', 5, 70).intern());

            // Large bodies are sent gzip-compressed
            boolean useGzip = form.length() > 256;
            if (useGzip) {
                conn.setRequestProperty(decode('\0', 16, 75).intern(), decode('\u2944', 4, 91).intern());
                postData = gzip(postData);
            }

            DataOutputStream wr = null;
            // If the connect or the write fails, the stream and the connection are closed and the
            // error is rethrown to the outer catch, which logs it and returns null.
            try {
                conn.connect();
                wr = new DataOutputStream(conn.getOutputStream());
                wr.write(postData);
                wr.flush();
            } catch (Throwable err) {
                if (wr != null) {
                    try {
                        wr.close();
                    } catch (Exception ignore) {

                    }
                }
                conn.disconnect();
                throw err;
            }

            // After a successful write the close is best-effort, and a failing close does not stop
            // the reply from being read.
            try {
                wr.close();
            } catch (Exception ignore) {

            }

            // Reading the body first means a failed read gives only a null body. The status code
            // and message are still fetched afterwards.
            String response = readResponse(conn);

            int responseCode = conn.getResponseCode();
            String responseMessage = conn.getResponseMessage();

            if (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
                conn.disconnect();
            }

            result = new HttpResult(response, responseCode, responseMessage);
        } catch (Exception ex) {

            LogUtils.LogError(decode('\0', 15, 0).intern(),
                    decode('\u8f92', 28, 15).intern() + ex.getLocalizedMessage(), ex);
            return null;
        }

        return result;
    }

    /**
     * Sets no timeouts or headers and sends no body. The getInputStream call inside readResponse
     * performs the request.
     */
    public static HttpResult get(String url) {

        HttpResult result = null;
        HttpURLConnection conn;

        try {
            URL myurl = new URL(url);
            conn = (HttpURLConnection) myurl.openConnection();
            conn.setRequestMethod(decode('\u4848', 3, 142).intern());

            String response = readResponse(conn);

            int responseCode = conn.getResponseCode();
            String responseMessage = conn.getResponseMessage();

            if (responseCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
                conn.disconnect();
            }

            result = new HttpResult(response, responseCode, responseMessage);

        } catch (Exception ex) {
            LogUtils.LogError(decode('\0', 15, 0).intern(),
                    decode('\0', 27, 43).intern() + ex.getLocalizedMessage(), ex);
        }

        return result;
    }

    /**
     * Returns the reply lines without their terminators, an empty string for an empty reply, or
     * null if opening or reading the stream failed.
     */
    private static String readResponse(HttpURLConnection request)  {

        InputStream in = null;
        BufferedReader reader = null;
        String ret = null;

        try {
            in = request.getInputStream();

            reader = new BufferedReader(new InputStreamReader(in));
            StringBuffer responseBuilder = new StringBuffer();
            String line;
            while ((line = reader.readLine()) != null) {
                // A separator goes before every line except the first, so the reply "a\nb\n"
                // becomes "a\rb" with no trailing separator.
                if (responseBuilder.length() > 0) {
                    responseBuilder.append('\r');
                }
                responseBuilder.append(line);
            }

            ret = responseBuilder.toString();
        } catch (Exception ex) {
            LogUtils.LogError(decode('\0', 15, 0).intern(), decode('\0', 22, 145).intern(), ex);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {}
            }

            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {}
            }
        }

        return ret;
    }

    /**
     * The stream is closed before toByteArray so that the gzip trailer is included. Any failure
     * becomes a RuntimeException, which postJson's outer catch turns into a logged null.
     */
    private static byte[] gzip(byte[] data) {
        GZIPOutputStream gos = null;
        byte[] compressed;

        try {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            gos = new GZIPOutputStream(os);
            gos.write(data);
            gos.flush();
            gos.close();
            compressed = os.toByteArray();
        } catch (Exception exception) {
            throw new RuntimeException(exception);
        } finally {
            // This close only matters when the write or flush threw. After a successful close it
            // is a no-op.
            if (gos != null) {
                try {
                    gos.close();
                }
                catch (Exception ignored) {}
            }
        }

        return compressed;
    }

    /**
     * A null result, as returned by failed requests, yields a null body.
     */
    public static String getBody(HttpResult result) {
        return (result != null ? result.getBody() : null);
    }
    private static long key = 67801321465954644L;
    private static char[] encodedChars = {};

    /**
     * Each char is encodedChars[offset + i] XORed with the long i * key and with mask, and the
     * cast keeps the low 16 bits. offset + length must not exceed the array length.
     */
    private static String decode(char mask, int length, int offset) {
        StringBuilder sb;
        sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append((char) (HttpUtil.encodedChars[offset + i] ^ i * HttpUtil.key ^ mask));
        }

        return sb.toString();
    }
}
