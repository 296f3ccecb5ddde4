/*
 * Downloads an image without reporting back. load names a file in the cache directory from the
 * url's hash and starts a new thread that streams the response into that file. The caller gets no
 * result or callback: a non-200 answer or any exception is only logged, and a later load of the
 * same url writes the same file again.
 */
package com.galneza.remote.image;

import android.content.Context;

import com.galneza.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片缓存：后台线程把图片下载到应用的缓存目录
 */
public class ImageCache {
    private volatile static ImageCache instance;

    private ImageCache() {
    }

    public static ImageCache getInstance() {
        if (instance == null) {
            synchronized (ImageCache.class) {
                if (instance == null) {
                    instance = new ImageCache();
                }
            }
        }
        return instance;
    }

    /**
     * 后台线程下载图片到 cacheDir/img_<url 的 hash>
     */
    public void load(Context context, final String url) {
        // The hash is written in hex, so the same url always maps to the same file name; a hash of
        // 255 gives img_ff.
        final File target = new File(context.getCacheDir(), "img_" + Integer.toHexString(url.hashCode()));
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(url, target);
            }
        }, "ImageCache").start();
    }

    private void download(String url, File target) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // The target file is left untouched when the server does not answer 200.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtils.print("图片下载失败:" + conn.getResponseCode() + " " + url);
                return;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buf = new byte[8192];
                int len;
                // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
                in.close();
            }
        } catch (Exception e) {
            LogUtils.print(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
