/*
 * Prepares certificate photos: shrinks them into JPEG copies, copies picked images that have no
 * file path, Base64-encodes a file and empties the photo folder. New files go to
 * Analytics.IMAGE_DIR under temp names. The single shared instance also carries lastPhotoPath from
 * HeadIconPicker to the code that handles the camera result, and clearInstance drops that instance
 * together with the path.
 */
package com.fenvetia.androidrecruit.customUI;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import com.fenvetia.androidrecruit.config.Analytics;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 证件照片的压缩、Base64编码和清理
 */
public class ImageUtils {
    /**
     * Upper bound for the long side after subsampling.
     */
    private static final int MAX_SIDE = 1280;
    private static final int JPEG_QUALITY = 80;

    /**
     * Created lazily by getInstance, which ignores its context argument.
     */
    private static ImageUtils instance;

    // 拍照时照片的保存路径
    public String lastPhotoPath;

    private ImageUtils() {
    }

    public static ImageUtils getInstance(Context context) {
        if (instance == null) {
            instance = new ImageUtils();
        }
        return instance;
    }

    public void clearInstance() {
        instance = null;
    }

    /**
     * 把图片缩小到长边不超过1280像素，存为照片目录下的JPEG；无法解码时返回原文件
     */
    public File compressToFile(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass decodes only the dimensions, no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        int longSide = Math.max(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        // Powers of two only. For 4000x3000 the loop tries 4000/1, then 4000/2 = 2000, then 4000/4
        // = 1000 and stops at 4, so the bitmap decodes at about 1000x750; an image of 1280 or less
        // keeps 1.
        while (longSide / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        // A failed bounds decode leaves the dimensions at -1, so the sample size stays 1 and this
        // decode returns null; the original file is then returned.
        if (bitmap == null) {
            return file;
        }
        FileOutputStream out = null;
        try {
            File dir = new File(Analytics.IMAGE_DIR);
            dir.mkdirs();
            File compressed = File.createTempFile("compressed_", ".jpg", dir);
            out = new FileOutputStream(compressed);
            // Always written as quality-80 JPEG, whatever the source format.
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            return compressed;
        } catch (IOException e) {
            e.printStackTrace();
            return file;
        } finally {
            // The pixels are freed in finally, after compress has written them, on both success
            // and failure.
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 把文档或云端提供者里没有文件路径的图片复制到照片目录下；无法读取时返回null
     */
    public File copyToFile(Context context, Uri uri) {
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            File dir = new File(Analytics.IMAGE_DIR);
            dir.mkdirs();
            File copy = File.createTempFile("picked_", ".jpg", dir);
            out = new FileOutputStream(copy);
            // Copies in 8 KB chunks until read returns -1.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return copy;
        } catch (IOException e) {
            e.printStackTrace();
            // A read or write failure returns null instead of a File.
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public String fileToBase64(String path) {
        File file = new File(path);
        // The array is sized from file.length(). A missing file gives length 0; opening it then
        // throws and null is returned.
        byte[] bytes = new byte[(int) file.length()];
        DataInputStream in = null;
        try {
            in = new DataInputStream(new FileInputStream(file));
            in.readFully(bytes);
            // NO_WRAP keeps the result on one line, with no inserted newlines.
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void clearDirectory(String dir) {
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File file : files) {
                // Only plain files directly inside are deleted, and subfolders stay. A missing
                // folder is skipped because listFiles returns null.
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
    }
}
