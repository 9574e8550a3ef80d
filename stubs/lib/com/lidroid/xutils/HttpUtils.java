// Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves: HttpUtils.download, a real HTTP download.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL to a file on a background thread and reports to the callback on the main thread.
 * When the Java system property mdp.api is set (e.g. http://127.0.0.1:8089), it replaces the
 * scheme, host and port of the URL; the path and query are kept.
 */
public class HttpUtils {

    private static final long PROGRESS_STEP_MS = 100;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public HttpUtils() {
    }

    /**
     * autoResume: when the target already has bytes, asks only for the rest (HTTP Range) and
     * appends them. autoRename: when the server names the file (Content-Disposition filename),
     * the download is moved to that name in the target's folder.
     */
    public void download(final String url, final String target, final boolean autoResume,
                         final boolean autoRename, final RequestCallBack<File> callBack) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final File file = fetch(applyApiSetting(url), new File(target), autoResume, autoRename, callBack);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<File>(file));
                        }
                    });
                } catch (final HttpException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(e, e.getMessage());
                        }
                    });
                }
            }
        }, "HttpUtils-download").start();
    }

    private File fetch(String url, File file, boolean autoResume, boolean autoRename,
                       RequestCallBack<File> callBack) throws HttpException {
        HttpURLConnection conn = null;
        try {
            long existing = autoResume && file.isFile() ? file.length() : 0;
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (existing > 0) {
                conn.setRequestProperty("Range", "bytes=" + existing + "-");
            }
            int status = conn.getResponseCode();
            if (status == 416 && existing > 0) {
                // The file already holds everything the server has.
                return file;
            }
            if (status >= 300) {
                throw new HttpException("HTTP " + status + " " + conn.getResponseMessage() + " for " + url, null);
            }
            boolean append = status == HttpURLConnection.HTTP_PARTIAL && existing > 0;
            long current = append ? existing : 0;
            long length = conn.getContentLength();
            long total = length < 0 ? -1 : current + length;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file, append);
            try {
                byte[] buffer = new byte[8192];
                long lastReport = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    current += n;
                    long now = System.currentTimeMillis();
                    if (now - lastReport >= PROGRESS_STEP_MS) {
                        lastReport = now;
                        postLoading(callBack, total, current);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            postLoading(callBack, total, current);
            if (autoRename) {
                String name = fileNameOf(conn.getHeaderField("Content-Disposition"));
                if (name != null) {
                    File renamed = new File(file.getParentFile(), name);
                    if (!renamed.equals(file) && file.renameTo(renamed)) {
                        return renamed;
                    }
                }
            }
            return file;
        } catch (IOException | RuntimeException e) {
            throw new HttpException(e.toString(), e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void postLoading(final RequestCallBack<File> callBack, final long total, final long current) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(total, current, false);
            }
        });
    }

    /** The bare file name from a Content-Disposition header, or null. */
    private static String fileNameOf(String disposition) {
        if (disposition == null) {
            return null;
        }
        int at = disposition.toLowerCase().indexOf("filename=");
        if (at < 0) {
            return null;
        }
        String name = disposition.substring(at + "filename=".length());
        int end = name.indexOf(';');
        if (end >= 0) {
            name = name.substring(0, end);
        }
        name = name.trim().replace("\"", "");
        name = new File(name).getName();
        return name.isEmpty() ? null : name;
    }

    /** With mdp.api set, swaps the URL's scheme://host[:port] for it, keeping path and query. */
    private static String applyApiSetting(String url) {
        String api = System.getProperty("mdp.api");
        if (api == null || api.isEmpty()) {
            return url;
        }
        int scheme = url.indexOf("://");
        if (scheme < 0) {
            return url;
        }
        int pathStart = url.length();
        for (char c : new char[] {'/', '?', '#'}) {
            int i = url.indexOf(c, scheme + 3);
            if (i >= 0 && i < pathStart) {
                pathStart = i;
            }
        }
        while (api.endsWith("/")) {
            api = api.substring(0, api.length() - 1);
        }
        return api + url.substring(pathStart);
    }
}
