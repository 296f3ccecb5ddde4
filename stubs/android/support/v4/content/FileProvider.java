// 替身：support 库的 android.support.v4.content.FileProvider（AAR 拿不到）。
// getUriForFile 按 provider 的 meta-data android.support.FILE_PROVIDER_PATHS（xml/file_paths）生成 content uri。
package android.support.v4.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.IOException;

/**
 * Unlike the support library's FileProvider, this stub does not override attachInfo, so there is
 * no check that the provider is not exported and grants URI permissions.
 */
public class FileProvider extends ContentProvider {
    private static final String META_DATA_FILE_PROVIDER_PATHS = "android.support.FILE_PROVIDER_PATHS";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // This stub returns null; the support library returns a cursor with the file's display
        // name and size.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        // This stub gives null; the support library gives a MIME type from the file extension.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("No external inserts");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // This stub always returns 0 and deletes nothing; the support library deletes the file and
        // returns 1 on success.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("No external updates");
    }

    /**
     * content://authority/<根目录名>/<文件相对根目录的路径>；没有根目录包含该文件时抛 IllegalArgumentException
     */
    public static Uri getUriForFile(Context context, String authority, File file) {
        ProviderInfo info = context.getPackageManager().resolveContentProvider(authority, PackageManager.GET_META_DATA);
        if (info == null) {
            throw new IllegalArgumentException("Couldn't find meta-data for provider with authority " + authority);
        }
        XmlResourceParser parser = info.loadXmlMetaData(context.getPackageManager(), META_DATA_FILE_PROVIDER_PATHS);
        if (parser == null) {
            throw new IllegalArgumentException("Missing " + META_DATA_FILE_PROVIDER_PATHS + " meta-data");
        }
        String filePath;
        try {
            filePath = file.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
        }
        // 找包含该文件的最长根目录
        String bestName = null;
        String bestRoot = null;
        try {
            int type;
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                File base = baseDir(context, parser.getName());
                if (base == null) {
                    continue;
                }
                String name = parser.getAttributeValue(null, "name");
                String path = parser.getAttributeValue(null, "path");
                String root = (path == null ? base : new File(base, path)).getCanonicalPath();
                if (name != null && contains(root, filePath) && (bestRoot == null || root.length() > bestRoot.length())) {
                    bestName = name;
                    bestRoot = root;
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Failed to parse " + META_DATA_FILE_PROVIDER_PATHS + ": " + e);
        } finally {
            parser.close();
        }
        if (bestRoot == null) {
            throw new IllegalArgumentException("Failed to find configured root that contains " + filePath);
        }
        String relative = filePath.substring(bestRoot.length());
        if (relative.startsWith("/")) {
            relative = relative.substring(1);
        }
        return new Uri.Builder().scheme("content").authority(authority)
                .encodedPath(Uri.encode(bestName) + '/' + Uri.encode(relative, "/")).build();
    }

    // xml 标签对应的目录
    private static File baseDir(Context context, String tag) {
        if ("external-path".equals(tag)) {
            return Environment.getExternalStorageDirectory();
        } else if ("files-path".equals(tag)) {
            return context.getFilesDir();
        } else if ("cache-path".equals(tag)) {
            return context.getCacheDir();
        }
        return null;
    }

    private static boolean contains(String root, String filePath) {
        return filePath.equals(root) || filePath.startsWith(root.endsWith("/") ? root : root + "/");
    }
}
