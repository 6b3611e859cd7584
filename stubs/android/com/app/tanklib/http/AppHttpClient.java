/*
 * Stand-in for the in-house library com.app.tanklib (not served by any registry): the HTTP client
 * under HttpApi (form POST and multipart uploads over HttpURLConnection; returns the body text).
 * Written from the app's callers.
 */
package com.app.tanklib.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

public class AppHttpClient {
    private static final String BOUNDARY = "----tanklib7d4a6d158c9";

    /** Form POST (UTF-8, url-encoded); a null value is sent as "". */
    public String doHttpPost(String url, ArrayList<BsoftNameValuePair> params) throws Exception {
        StringBuilder body = new StringBuilder();
        for (BsoftNameValuePair p : params) {
            appendField(body, p.getName(), p.getValue());
        }
        return send(url, "application/x-www-form-urlencoded; charset=UTF-8", body.toString().getBytes("UTF-8"));
    }

    /** Form POST of the params plus every entry of both arrays as repeated fields "arrayDiagno" / "arrayYps". */
    public String doHttpPostEhr(String url, String[] arrayDiagno, String[] arrayYps, ArrayList<BsoftNameValuePair> params)
            throws Exception {
        ArrayList<BsoftNameValuePair> all = new ArrayList<BsoftNameValuePair>(params);
        for (int i = 0; arrayDiagno != null && i < arrayDiagno.length; i++) {
            all.add(new BsoftNameValuePair("arrayDiagno", arrayDiagno[i]));
        }
        for (int i = 0; arrayYps != null && i < arrayYps.length; i++) {
            all.add(new BsoftNameValuePair("arrayYps", arrayYps[i]));
        }
        return doHttpPost(url, all);
    }

    /** Multipart POST: one part named fileField per non-null path, and one text part per param. */
    public String doHttpPostFiles(String url, String[] filePaths, String fileField, ArrayList<BsoftNameValuePair> params)
            throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (int i = 0; filePaths != null && i < filePaths.length; i++) {
            if (filePaths[i] != null) {
                writeFilePart(body, fileField, new File(filePaths[i]));
            }
        }
        return sendMultipart(url, body, params);
    }

    /** Multipart POST of the avatar file at filePath (part "file") with the params. */
    public String doHttpPostHeader(String url, String filePath, ArrayList<BsoftNameValuePair> params) throws Exception {
        return doHttpPostFiles(url, new String[]{filePath}, "file", params);
    }

    private static void appendField(StringBuilder body, String name, String value) throws IOException {
        if (body.length() > 0) {
            body.append('&');
        }
        body.append(URLEncoder.encode(name, "UTF-8")).append('=')
                .append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
    }

    private static void writeFilePart(ByteArrayOutputStream body, String field, File file) throws IOException {
        String type = URLConnection.guessContentTypeFromName(file.getName());
        body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + field + "\"; filename=\""
                + file.getName() + "\"\r\nContent-Type: " + (type == null ? "application/octet-stream" : type)
                + "\r\n\r\n").getBytes("UTF-8"));
        InputStream in = new FileInputStream(file);
        try {
            copy(in, body);
        } finally {
            in.close();
        }
        body.write("\r\n".getBytes("UTF-8"));
    }

    private String sendMultipart(String url, ByteArrayOutputStream body, ArrayList<BsoftNameValuePair> params)
            throws Exception {
        for (BsoftNameValuePair p : params) {
            body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + p.getName()
                    + "\"\r\n\r\n" + (p.getValue() == null ? "" : p.getValue()) + "\r\n").getBytes("UTF-8"));
        }
        body.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
        return send(url, "multipart/form-data; boundary=" + BOUNDARY, body.toByteArray());
    }

    private static String send(String url, String contentType, byte[] body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", contentType);
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            InputStream in = conn.getInputStream();
            try {
                copy(in, result);
            } finally {
                in.close();
            }
            return result.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
    }
}
