/*
 * Adds up the sizes of files under a directory, walking subdirectories recursively, and formats a
 * byte count as text with B, KB, MB or GB units.
 */
package com.fenvetia.androidrecruit.util;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

/**
 * 文件操作工具类
 */
public class FileSizeUtil {
    /**
     * Returns 0 when f is not a directory or cannot be listed.
     */
    public static long getDirectorySize(File f) throws IOException {
        long size = 0;
        File flist[] = f.listFiles();
        if (flist == null) {
            return size;
        }
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getDirectorySize(flist[i]);
            } else {
                size = size + getFileSize(flist[i]);
            }
        }
        return size;
    }

    public static String formatSize(long longSize) {
        String fileSize = "";
        // "#.00" always keeps two decimals; for example, 1536 bytes gives 1536/1024 = 1.5, shown
        // as "1.50KB". The limits 1048576 and 1073741824 are 1024 squared and 1024 cubed.
        DecimalFormat df = new DecimalFormat("#.00");
        if (longSize != 0) {
            if (longSize < 1024) {
                fileSize = df.format((double) longSize) + "B";
            } else if (longSize < 1048576) {
                fileSize = df.format((double) longSize / 1024) + "KB";
            } else if (longSize < 1073741824) {
                fileSize = df.format((double) longSize / 1048576) + "MB";
            } else {
                fileSize = df.format((double) longSize / 1073741824) + "GB";
            }
        } else {
            // Zero is special-cased because "#.00" would format it as ".00".
            fileSize = "0B";
        }
        return fileSize;
    }

    private static long getFileSize(File f) throws IOException {


        long size = 0;
        // A file that no longer exists counts as 0 bytes.
        if (f.exists()) {
            size = f.length();
        }

        return size;
    }

}
