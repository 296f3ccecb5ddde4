/*
 * Compares dotted numeric version strings part by part, returning 1, 0 or -1, and converts
 * milliseconds to a whole-second string.
 */
package com.dy.dysdklib.sdkutil;

import android.util.Log;

public class VersionUtils {
    /**
     * @return 1 if version1 > version2, 0 if equal, -1 if version1 < version2
     */
    public static int compareVersion(String version1, String version2) {
        // With no first version, an empty second version gives 0 and any other gives -1.
        if (version1 == null || version1.isEmpty()) { // 服务器没有给版本号
            return version2.isEmpty() ? 0 : -1;
        }
        if (version1.equals(version2)) {
            return 0;
        }
        if (version2.isEmpty()) {
            return 1;
        }
        String[] version1Array = version1.split("\\.");
        String[] version2Array = version2.split("\\.");

        Log.d("VersionUtils", "version1Array==" + version1Array.length);
        Log.d("VersionUtils", "version2Array==" + version2Array.length);

        int index = 0;
        int minLen = Math.min(version1Array.length, version2Array.length);
        int diff = 0;
        Log.d("VersionUtils", "verTag2=2222=" + version1Array[0]);

        // Stops at the first differing part: "1.10" against "1.9" gives diff 1 at index 1, so the
        // result is 1. Each part goes through Integer.parseInt, so a non-numeric part throws
        // NumberFormatException.
        while (index < minLen
                && (diff = Integer.parseInt(version1Array[index])
                - Integer.parseInt(version2Array[index])) == 0) {
            index++;
        }

        // Extra trailing parts count only when they are nonzero, so "1.2.0" equals "1.2" while
        // "1.2.1" is greater.
        if (diff == 0) {
            for (int i = index; i < version1Array.length; i++) {
                if (Integer.parseInt(version1Array[i]) > 0) {
                    return 1;
                }
            }

            for (int i = index; i < version2Array.length; i++) {
                if (Integer.parseInt(version2Array[i]) > 0) {
                    return -1;
                }
            }
            return 0;
        } else {
            return diff > 0 ? 1 : -1;
        }
    }

    public static String millisToSeconds(long millis) {
        // Integer division drops the remainder, so 1999 gives "1".
        long seconds = millis / 1000;
        return String.valueOf(seconds);
    }
}
