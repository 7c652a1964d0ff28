/*
 * Measures how many bytes a file tree holds and formats byte counts for display;
 * DeviceUtil.getDeviceRam also uses the formatter.
 */
package com.lorriria.util;

import java.io.File;
import java.util.Locale;

public class CacheUtils {
    /**
     * Bytes in the file, or in every file under the folder.
     */
    public static long getFolderSize(File file) {
        File[] files = file.listFiles();
        // listFiles gives null for a plain file and for a missing or unreadable folder; the last
        // two count as 0.
        if (files == null) {
            return file.isFile() ? file.length() : 0;
        }
        long size = 0;
        for (File f : files) {
            size += getFolderSize(f);
        }
        return size;
    }

    /**
     * A byte count as "0B", "512B", "1.50KB", "2.25MB", "1.00GB" ...
     */
    public static String getFormatSize(double size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // Example: 1536 is divided once to 1.5 and gives "1.50KB". Values under 1024 are truncated
        // to whole bytes, and anything past TB stays in TB.
        return unit == 0 ? (long) size + "B" : String.format(Locale.US, "%.2f%s", size, units[unit]);
    }
}
