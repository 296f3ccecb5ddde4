package com.galneza.remote.image;

import android.content.Context;
import android.text.TextUtils;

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
     * 下载图片到 cacheDir/img_<url 的 hash>，已缓存则跳过
     */
    public void load(Context context, final String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        final File target = new File(context.getCacheDir(), "img_" + Integer.toHexString(url.hashCode()));
        if (target.exists()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(url, target);
            }
        }, "ImageCache").start();
    }

    private void download(String url, File target) {
        HttpURLConnection conn = null;
        // 先写临时文件，完整下载后再改名，避免留下半张图
        File tmp = new File(target.getPath() + ".tmp");
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtils.print("图片下载失败:" + conn.getResponseCode() + " " + url);
                return;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            try {
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
                in.close();
            }
            if (!tmp.renameTo(target)) {
                tmp.delete();
            }
        } catch (Exception e) {
            tmp.delete();
            LogUtils.print(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
