package com.galrerix.certificate.photo.util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public class FileUtils {

    /**
     * Deletes a file, or a folder with everything in it. A missing path does nothing.
     */
    public static boolean delete(String path) {
        if (path == null) {
            return false;
        }
        return delete(new File(path));
    }

    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /**
     * Size in bytes; 0 for a missing file.
     */
    public static long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        return file.length();
    }

    public static long getFileSize(String path) {
        if (path == null) {
            return 0;
        }
        return getFileSize(new File(path));
    }

    /**
     * A unique name without extension.
     */
    public static String newFileName() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * The current time to the millisecond, e.g. 20240131_235959_123.
     */
    public static String getFileNameStamp() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }
}
