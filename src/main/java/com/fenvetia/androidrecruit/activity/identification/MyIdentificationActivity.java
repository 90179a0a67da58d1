/*
 * Lets the user choose three ID pictures (front, reverse and hand) and upload them. A tap on an
 * image view opens HeadIconPicker and records that view's id in pendingViewId. onActivityResult
 * turns the camera or gallery result into a compressed file, and showSelectedPhoto puts it into
 * the recorded view and stores its path. Submit checks that all three paths are set, encodes the
 * files as Base64 on a pool thread, then sends them from the UI thread with this activity as
 * callback. Paths survive recreation through the saved state, and pictures the server already has
 * are shown at start and their views stop opening the picker.
 */
package com.fenvetia.androidrecruit.activity.identification;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvetia.androidrecruit.R;
import com.fenvetia.androidrecruit.activity.BaseActivity;
import com.fenvetia.androidrecruit.callback.ResponseCallback;
import com.fenvetia.androidrecruit.config.Analytics;
import com.fenvetia.androidrecruit.customUI.HeadIconPicker;
import com.fenvetia.androidrecruit.customUI.ImageUtils;
import com.fenvetia.androidrecruit.customUI.MessageDialog;
import com.fenvetia.androidrecruit.entity.IdentifyPicsEntity;
import com.fenvetia.androidrecruit.network.SubjectApi;
import com.fenvetia.androidrecruit.util.SharedPreferencesHelper;
import com.fenvetia.androidrecruit.util.ThreadPoolHelper;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyIdentificationActivity extends BaseActivity implements View.OnClickListener, ResponseCallback {
    private SimpleDraweeView frontImageView, reverseImageView, handImageView;
    private HeadIconPicker photoPicker;
    private ImageUtils photoHelper;
    /**
     * Latest compressed picture file. It must be set before showSelectedPhoto reads it.
     */
    private File photoFile;
    /**
     * Id of the image view tapped last, so that a later picker result goes to that view.
     */
    private int pendingViewId;
    private TextView submitButton;
    /**
     * Local paths of the chosen pictures. Null or empty means not chosen yet, which submit
     * rejects.
     */
    private String frontPicPath, reversePicPath, handPicPath;

    // Shows already uploaded pictures; an uploaded front side hides the submit button
    private void loadIdentifyPics() {
        // Skipped without a stored token or access token. onCreate reads userToken just before
        // calling this.
        if (userToken != null && !TextUtils.isEmpty(userToken.getAccess_token())) {
            SubjectApi.getInstance().getUserIcPicsUrl(this, userToken.getAccess_token(), new ResponseCallback() {
                @Override
                public void onResult(String response, Boolean isOK, int httpCode) {
                    if (isOK) {
                        IdentifyPicsEntity entity = IdentifyPicsEntity.toObject(response);
                        // The body is parsed only when isOK holds. A 200 fills the views; any
                        // other code shows entity.error in a dialog. When isOK is false nothing
                        // happens.
                        if (httpCode == 200) {
                            if (entity.user_ic_pics != null && !TextUtils.isEmpty(entity.user_ic_pics.getIc_pic_front())) {
                                frontImageView.setImageURI(entity.user_ic_pics.getIc_pic_front());
                                // With the listener gone, a tap no longer opens the picker, so a
                                // picture the server holds cannot be replaced here.
                                frontImageView.setOnClickListener(null);
                                submitButton.setVisibility(View.GONE);
                            }
                            if (entity.user_ic_pics != null && !TextUtils.isEmpty(entity.user_ic_pics.getIc_pic_back())) {
                                reverseImageView.setImageURI(entity.user_ic_pics.getIc_pic_back());
                                reverseImageView.setOnClickListener(null);
                            }
                            if (entity.user_ic_pics != null && !TextUtils.isEmpty(entity.user_ic_pics.getIc_pic_selfie())) {
                                handImageView.setImageURI(entity.user_ic_pics.getIc_pic_selfie());
                                handImageView.setOnClickListener(null);
                            }
                        } else {
                            new MessageDialog(MyIdentificationActivity.this, "错误",
                                    entity.error, null, null, false).show();
                        }
                    }
                }
            });
        }
    }

    /**
     * Must run after initViews, because the view fields are null until then.
     */
    private void setListeners() {
        frontImageView.setOnClickListener(this);
        reverseImageView.setOnClickListener(this);
        handImageView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    private void initViews() {
        frontImageView = findView(R.id.iv_idc_frontage);
        reverseImageView = findView(R.id.iv_idc_reverseside);
        handImageView = findView(R.id.iv_idc_hand);
        // On recreation, the paths restored in onCreate are drawn again here. On a first start
        // they are null and the views stay as the layout defines them.
        if (!TextUtils.isEmpty(frontPicPath)) {
            frontImageView.setImageURI(frontPicPath);
        }
        if (!TextUtils.isEmpty(reversePicPath)) {
            reverseImageView.setImageURI(reversePicPath);
        }
        if (!TextUtils.isEmpty(handPicPath)) {
            handImageView.setImageURI(handPicPath);
        }
        submitButton = findView(R.id.tv_submit);
    }

    /**
     * The submit button is hidden only when the server returned a front picture, and then the
     * screen closes at once. Otherwise the user must confirm the exit dialog first.
     */
    private void confirmExit() {
        if (submitButton.getVisibility() == View.VISIBLE) {
            new MessageDialog(this, R.string.prompt, R.string.exit_tip, null, new MessageDialog.ConfirmListener() {
                @Override
                public void onConfirm(boolean isConfirm, Bundle data) {
                    if (isConfirm) {
                        finish();
                    }
                }
            }, true).show();
        } else {
            finish();
        }
    }

    private void uploadIdentifyPics() {
        // Reading and encoding the files runs off the UI thread. The request itself is started
        // back on the UI thread, and its result arrives in onResult.
        ThreadPoolHelper.execute(new Runnable() {
            @Override
            public void run() {
                final String frontBase64 = photoHelper.fileToBase64(frontPicPath);
                final String reverseBase64 = photoHelper.fileToBase64(reversePicPath);
                final String handBase64 = photoHelper.fileToBase64(handPicPath);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SubjectApi.getInstance().authorizeUserPics(MyIdentificationActivity.this, userToken.getAccess_token(),
                                frontBase64, reverseBase64, handBase64, MyIdentificationActivity.this);
                    }
                });
            }
        });
    }

    private void showSelectedPhoto() {
        // An id other than the three image views changes nothing. Example: after tapping
        // iv_idc_reverseside and taking a photo, the reverse view shows it and reversePicPath
        // becomes the compressed file's path.
        switch (pendingViewId) {
            case R.id.iv_idc_frontage:
                frontImageView.setImageURI(Uri.fromFile(photoFile));
                frontPicPath = photoFile.getPath();
                break;
            case R.id.iv_idc_reverseside:
                reverseImageView.setImageURI(Uri.fromFile(photoFile));
                reversePicPath = photoFile.getPath();
                break;
            case R.id.iv_idc_hand:
                handImageView.setImageURI(Uri.fromFile(photoFile));
                handPicPath = photoFile.getPath();
                break;
            default:
                break;
        }
    }

    private void requestCameraPermission() {
        // Request code 2. The check is skipped below Android 6.0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        2);
            }
        }
    }

    @Override
    public void onResult(String response, Boolean isOK, int httpCode) {
        if (isOK) {
            if (httpCode == 200) {
                MessageDialog dialog = new MessageDialog(this, R.string.prompt, R.string.upload_success, null, new MessageDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(boolean isConfirm, Bundle data) {
                        if (isConfirm) {
                            finish();
                        }
                    }
                }, false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            } else {
                try {
                    JSONObject jobj = new JSONObject(response);
                    if (jobj.has("errors")) {
                        JSONArray errors = jobj.getJSONArray("errors");
                        // Only the first error is shown. An empty array, a missing err_msg or a
                        // body that is not JSON throws JSONException, which is only logged below.
                        String msg = errors.getJSONObject(0).getString("err_msg");
                        new MessageDialog(MyIdentificationActivity.this, "错误",
                                msg, null, null, false).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sets the title and sends taps on the back area to onClick, which runs confirmExit just like
     * the back key.
     */
    @Override
    protected void initSystemBar() {
        super.initSystemBar();
        ((TextView) findView(R.id.tv_midtitle)).setText(R.string.my_identification);
        ((RelativeLayout) findView(R.id.rl_back)).setOnClickListener(this);
    }

    // Photo taken with the camera, or picture picked from the gallery
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == HeadIconPicker.REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
            // The camera photo is read from photoHelper.lastPhotoPath, which onCreate restores
            // from saved state if the activity was recreated while the camera was open. It is then
            // replaced by its compressed copy.
            photoFile = new File(photoHelper.lastPhotoPath);
            photoFile = photoHelper.compressToFile(photoFile);
            showSelectedPhoto();
        } else if (requestCode == HeadIconPicker.REQUEST_GALLERY && resultCode == Activity.RESULT_OK) {
            if (data != null && data.getData() != null) {
                Uri uri = data.getData();
                // Before KitKat the uri path is used directly as a file path. From KitKat on, the
                // MediaStore DATA column is queried for it.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    photoFile = photoHelper.compressToFile(new File(uri.getPath()));
                } else {
                    String[] projection = {MediaStore.MediaColumns.DATA};
                    Cursor cursor = managedQuery(uri, projection, null, null, null);
                    String imgPath = null;
                    if (cursor != null && cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        // getColumnIndex returns -1 when the column is missing, which leaves
                        // imgPath null.
                        imgPath = columnIndex < 0 ? null : cursor.getString(columnIndex);
                    }
                    // 文档或云端提供者不给文件路径时，读取图片内容
                    photoFile = imgPath != null ? new File(imgPath) : photoHelper.copyToFile(this, uri);
                    // When no file was obtained, compression and display are both skipped.
                    if (photoFile != null) {
                        photoFile = photoHelper.compressToFile(photoFile);
                    }
                }
                if (photoFile != null) {
                    showSelectedPhoto();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The three image cases work the same way. Only pendingViewId tells showSelectedPhoto
            // which view and path to fill.
            case R.id.iv_idc_frontage:
                photoPicker = new HeadIconPicker(this);
                photoPicker.showPicker();
                pendingViewId = v.getId();
                break;
            case R.id.iv_idc_reverseside:
                photoPicker = new HeadIconPicker(this);
                photoPicker.showPicker();
                pendingViewId = v.getId();
                break;
            case R.id.iv_idc_hand:
                photoPicker = new HeadIconPicker(this);
                photoPicker.showPicker();
                pendingViewId = v.getId();
                break;
            case R.id.tv_submit:
                // Validation stops at the first empty path, in the order front, reverse, hand.
                // With only the front chosen, the reverse-side prompt appears and nothing is
                // uploaded.
                if (TextUtils.isEmpty(frontPicPath)) {
                    new MessageDialog(MyIdentificationActivity.this, R.string.prompt, R.string.not_null_identification).show();
                    return;
                }

                if (TextUtils.isEmpty(reversePicPath)) {
                    new MessageDialog(MyIdentificationActivity.this, R.string.prompt, R.string.not_null_back).show();
                    return;
                }

                if (TextUtils.isEmpty(handPicPath)) {
                    new MessageDialog(MyIdentificationActivity.this, R.string.prompt, R.string.not_null_photo).show();
                    return;
                }

                uploadIdentifyPics();
                break;
            case R.id.rl_back:
                confirmExit();
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_identification);
        photoHelper = ImageUtils.getInstance(MyIdentificationActivity.this);
        // A new instance starts with null paths, so these checks pass and the saved values are
        // taken. lastPhotoPath lives in photoHelper, so it is taken from the bundle only when the
        // helper has none.
        if (savedInstanceState != null) {
            if (TextUtils.isEmpty(photoHelper.lastPhotoPath)) {
                photoHelper.lastPhotoPath = savedInstanceState.getString("filename");
            }
            if (TextUtils.isEmpty(frontPicPath)) {
                frontPicPath = savedInstanceState.getString("frontPic");
            }
            if (TextUtils.isEmpty(reversePicPath)) {
                reversePicPath = savedInstanceState.getString("reversePic");
            }
            if (TextUtils.isEmpty(handPicPath)) {
                handPicPath = savedInstanceState.getString("handPic");
            }
        }
        // Views must exist before listeners are set, and userToken must be read before
        // loadIdentifyPics uses it.
        initSystemBar();
        initViews();
        setListeners();
        requestCameraPermission();
        userToken = SharedPreferencesHelper.getUserToken(getApplicationContext());
        loadIdentifyPics();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (photoHelper != null) {
            // Empties Analytics.IMAGE_DIR through photoHelper and drops the shared ImageUtils
            // instance.
            photoHelper.clearDirectory(Analytics.IMAGE_DIR);
            photoHelper.clearInstance();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the camera target path and the three picture paths under the keys onCreate reads
        // back.
        super.onSaveInstanceState(outState);

        outState.putString("filename", photoHelper.lastPhotoPath);
        outState.putString("frontPic", frontPicPath);
        outState.putString("reversePic", reversePicPath);
        outState.putString("handPic", handPicPath);
    }
}
