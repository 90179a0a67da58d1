/*
 * Holds the external-storage folder where taken or picked certificate photos are written.
 */
package com.fenvetia.androidrecruit.config;

import android.os.Environment;

public class Analytics {
    // 拍摄或选取的证件照片存放目录
    public static final String IMAGE_DIR = Environment.getExternalStorageDirectory().getPath() + "/recruit_photo/";
}
