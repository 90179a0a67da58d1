/*
 * Shows a two-item dialog, then starts either the camera or the gallery picker for a result. The
 * context must be an Activity because both intents are started on it. The result therefore reaches
 * that activity's onActivityResult under one of the two request codes.
 */
package com.fenvetia.androidrecruit.customUI;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.fenvetia.androidrecruit.R;
import com.fenvetia.androidrecruit.config.Analytics;

import java.io.File;

/**
 * 选择拍照或从相册选择图片，结果由Activity的onActivityResult处理：
 * REQUEST_CAMERA 拍照（照片路径在ImageUtils.lastPhotoPath），REQUEST_GALLERY 相册
 */
public class HeadIconPicker {
    /**
     * RegisterActivity checks these constants when it forwards picker results to the certification
     * step.
     */
    public static final int REQUEST_CAMERA = 100;
    public static final int REQUEST_GALLERY = 300;

    private Context context;

    public HeadIconPicker(Context context) {
        this.context = context;
    }

    public void showPicker() {
        String[] items = {context.getString(R.string.photo_take), context.getString(R.string.photo_from_album)};
        new AlertDialog.Builder(context).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 is the camera item; any other index opens the album.
                if (which == 0) {
                    takePhoto();
                } else {
                    pickFromAlbum();
                }
            }
        }).show();
    }

    private void takePhoto() {
        File dir = new File(Analytics.IMAGE_DIR);
        dir.mkdirs();
        // The timestamp in the name gives each photo its own file.
        File photo = new File(dir, "photo_" + System.currentTimeMillis() + ".jpg");
        // Stored before launching so the result handler can find the file the camera writes to
        // EXTRA_OUTPUT.
        ImageUtils.getInstance(context).lastPhotoPath = photo.getPath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        ((Activity) context).startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void pickFromAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        ((Activity) context).startActivityForResult(intent, REQUEST_GALLERY);
    }
}
