/*
 * Final registration step: the user picks three images, the front and back of an identity document
 * and a personal photo, from the camera or the gallery, and then submits the stored registration
 * data with or without them. A click on an image area records its id in selectedViewId and opens
 * the picker. onActivityResult compresses the returned file and showSelectedImage routes it to
 * that slot. Submitting encodes the images to Base64 on a pool thread and sends registerUser from
 * the UI thread. A 200 reply saves the user token and finishes the activity. selectedViewId and
 * the camera path survive recreation through the saved state.
 */
package com.fenvetia.androidrecruit.fragment.register;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvetia.androidrecruit.R;
import com.fenvetia.androidrecruit.callback.ResponseCallback;
import com.fenvetia.androidrecruit.config.Analytics;
import com.fenvetia.androidrecruit.customUI.HeadIconPicker;
import com.fenvetia.androidrecruit.customUI.ImageUtils;
import com.fenvetia.androidrecruit.customUI.MessageDialog;
import com.fenvetia.androidrecruit.network.SubjectApi;
import com.fenvetia.androidrecruit.util.SharedPreferencesHelper;
import com.fenvetia.androidrecruit.util.ThreadPoolHelper;
import com.fenvetia.androidrecruit.entity.RegisterEntity;
import com.fenvetia.androidrecruit.entity.UserTokenEntity;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

public class CertificationFragment extends RegisterBaseFragment implements View.OnClickListener, ResponseCallback {

    /**
     * These two modes choose whether submitCertification attaches the three images or clears them.
     */
    private final int modeJump = 0;
    private final int modeSubmit = 1;

    /**
     * Shared instance from ImageUtils.getInstance; its lastPhotoPath holds the camera target file
     * between the picker and onActivityResult.
     */
    private ImageUtils photoPicker;
    /**
     * Names the slot that the next picker result fills; it is 0 until a slot is clicked, and
     * showSelectedImage ignores any id that matches no slot.
     */
    private int selectedViewId;

    /**
     * These paths stay null until their slot gets an image; the Submit button needs all three to
     * be set.
     */
    private String identificationPath;
    private String identificationBackPath;
    private String photoPath;

    private RegisterEntity registerEntity;

    private HeadIconPicker photoDialog;

    private SimpleDraweeView proView;
    private SimpleDraweeView cornView;
    private SimpleDraweeView cameraView;

    private TextView proTip;
    private TextView cornTip;
    private TextView cameraTip;

    /**
     * Holds the last compressed result, passed from onActivityResult to showSelectedImage through
     * this field.
     */
    private File photoFile;

    public CertificationFragment() {
    }

    /**
     * Shows photoFile in the selected slot, hides that slot's tip and records the path; picking
     * again for the same slot replaces the earlier path.
     */
    private void showSelectedImage() {
        switch (selectedViewId) {
            case R.id.rl_pros:
                proView.setImageURI(Uri.fromFile(photoFile));
                proTip.setVisibility(View.GONE);
                identificationPath = photoFile.getPath();
                break;
            case R.id.rl_corn:
                cornView.setImageURI(Uri.fromFile(photoFile));
                cornTip.setVisibility(View.GONE);
                identificationBackPath = photoFile.getPath();
                break;
            case R.id.rl_camera:
                cameraView.setImageURI(Uri.fromFile(photoFile));
                cameraTip.setVisibility(View.GONE);
                photoPath = photoFile.getPath();
                break;
        }
    }


    private void initViews() {
        proView = (SimpleDraweeView)rootView.findViewById(R.id.sdv_pros);
        cornView = (SimpleDraweeView)rootView.findViewById(R.id.sdv_corn);
        cameraView = (SimpleDraweeView)rootView.findViewById(R.id.sdv_camera);
        proTip = (TextView)rootView.findViewById(R.id.tv_pros_tip);
        cornTip = (TextView)rootView.findViewById(R.id.tv_corn_tip);
        cameraTip = (TextView)rootView.findViewById(R.id.tv_carema_tip);

        // One picker dialog serves all three slots, and selectedViewId tells their results apart.
        photoDialog = new HeadIconPicker(getContext());
        RelativeLayout prosLayout = (RelativeLayout)rootView.findViewById(R.id.rl_pros);
        RelativeLayout cornLayout = (RelativeLayout)rootView.findViewById(R.id.rl_corn);
        RelativeLayout cameraLayout = (RelativeLayout)rootView.findViewById(R.id.rl_camera);
        Button btnJumpRegister = (Button)rootView.findViewById(R.id.btn_jump_register);
        Button btnRegisterSubmit = (Button)rootView.findViewById(R.id.btn_register_submit);

        // Every button and slot uses this fragment as its listener, and onClick tells them apart
        // by view id.
        btnJumpRegister.setOnClickListener(this);
        btnRegisterSubmit.setOnClickListener(this);
        prosLayout.setOnClickListener(this);
        cornLayout.setOnClickListener(this);
        cameraLayout.setOnClickListener(this);
    }

    /**
     * 认证资料提交，mode 为 modeSubmit 时附带证件照片，否则跳过
     */
    private void submitCertification(final int mode) {
        // File reading and Base64 encoding run on a pool thread, and only the network call goes
        // back to the UI thread.
        ThreadPoolHelper.execute(new Runnable() {
            @Override
            public void run() {
                if (mode == modeSubmit) {
                    String identification = photoPicker.fileToBase64(identificationPath);
                    String identificationBack = photoPicker.fileToBase64(identificationBackPath);
                    String photo = photoPicker.fileToBase64(photoPath);

                    registerEntity.setUser_identification(identification);
                    registerEntity.setUser_identification_back(identificationBack);
                    registerEntity.setUser_photo(photo);
                } else {
                    // registerEntity is reused across clicks, so clearing here stops images
                    // encoded by an earlier Submit from being sent on a skip.
                    registerEntity.setUser_identification(null);
                    registerEntity.setUser_identification_back(null);
                    registerEntity.setUser_photo(null);
                }

                // 编码期间已离开界面时不再提交
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                // The request starts on the UI thread with the activity as its context, and its
                // reply goes to onResult.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SubjectApi.getInstance().registerUser(activity, registerEntity, CertificationFragment.this);
                    }
                });
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_certification, container, false);

        photoPicker = ImageUtils.getInstance(getActivity());
        // Loads the entity that BaseInfoFragment saved after its 200 reply; the submit steps read
        // and change this one object.
        registerEntity = SharedPreferencesHelper.getRegisterInfo(getContext().getApplicationContext());

        initViews();
        // After recreation, the bundle values are used only when the picker has no path and no
        // slot is selected yet, so values that are still live take precedence.
        if (savedInstanceState != null) {
            if (TextUtils.isEmpty(photoPicker.lastPhotoPath)) {
                photoPicker.lastPhotoPath = savedInstanceState.getString("filename");
            }
            if (selectedViewId == 0) {
                selectedViewId = savedInstanceState.getInt("ivId");
            }
        }

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For a camera result the image is the file written to lastPhotoPath; it is compressed and
        // then shown.
        if (requestCode == HeadIconPicker.REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
            photoFile = new File(photoPicker.lastPhotoPath);
            photoFile = photoPicker.compressToFile(photoFile);
            showSelectedImage();
        }

        // A gallery result is used only when it carries a content URI.
        if (requestCode == HeadIconPicker.REQUEST_GALLERY && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            Uri selectedImage = data.getData();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                // From Lollipop on, the file path is read from the DATA column; older versions
                // take the URI path directly.
                Cursor cursor = getActivity().managedQuery(selectedImage, filePathColumn, null, null, null);
                String picturePath = null;
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    // getColumnIndex returns -1 when the column is absent, which leaves
                    // picturePath null and falls through to copyToFile.
                    picturePath = columnIndex < 0 ? null : cursor.getString(columnIndex);
                }
                // 文档或云端提供者不给文件路径时，读取图片内容
                photoFile = picturePath != null ? new File(picturePath) : photoPicker.copyToFile(getContext(), selectedImage);
                // copyToFile may yield null, and then compression and display are skipped.
                if (photoFile != null) {
                    photoFile = photoPicker.compressToFile(photoFile);
                }
            } else {
                photoFile = new File(selectedImage.getPath());
                photoFile = photoPicker.compressToFile(photoFile);
            }
            if (photoFile != null) {
                showSelectedImage();
            }
        }
    }

    @Override
    public void onResult(String response, Boolean isSuccess, int statusCode) {
        // 请求返回前已离开界面
        if (getActivity() == null) {
            return;
        }
        // When isSuccess is false the reply is ignored.
        if (isSuccess) {
            // The body is parsed before the status check so that a failure can show
            // userTokenEntity.error from the same object.
            UserTokenEntity userTokenEntity = UserTokenEntity.toObject(response);
            if (statusCode == 200) {
                SharedPreferencesHelper.saveUserToken(getContext().getApplicationContext(), userTokenEntity.userToken);
                // The caller receives RESULT_OK only when the stored entity has a unionid;
                // otherwise the activity finishes without setting a result here.
                if (!TextUtils.isEmpty(registerEntity.getUnionid())) {
                    getActivity().setResult(Activity.RESULT_OK);
                }
                getActivity().finish();
            } else {
                new MessageDialog(getActivity(), "错误", userTokenEntity.error, null, null, false).show();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys "filename" and "ivId" must match those read in onCreateView.
        outState.putString("filename", photoPicker.lastPhotoPath);
        outState.putInt("ivId", selectedViewId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each slot opens the picker and records its id; the id is set before any result can
            // come back, because results arrive later in onActivityResult.
            case R.id.rl_pros:
                photoDialog.showPicker();
                selectedViewId = v.getId();
                break;
            case R.id.rl_corn:
                photoDialog.showPicker();
                selectedViewId = v.getId();
                break;
            case R.id.rl_camera:
                photoDialog.showPicker();
                selectedViewId = v.getId();
                break;
            case R.id.btn_jump_register:
                // Skipping submits at once, with no image checks and no images.
                submitCertification(modeJump);
                break;
            case R.id.btn_register_submit:
                // The images are checked as front, back, then photo; the first one missing shows a
                // dialog, and break returns without submitting.
                if (TextUtils.isEmpty(identificationPath)) {
                    new MessageDialog(getContext(), R.string.prompt, R.string.not_null_identification).show();
                    break;
                }
                if (TextUtils.isEmpty(identificationBackPath)) {
                    new MessageDialog(getContext(), R.string.prompt, R.string.not_null_back).show();
                    break;
                }
                if (TextUtils.isEmpty(photoPath)) {
                    new MessageDialog(getContext(), R.string.prompt, R.string.not_null_photo).show();
                    break;
                }
                submitCertification(modeSubmit);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // photoPicker is null if the view was never created; otherwise the picker clears
        // Analytics.IMAGE_DIR and then its shared instance.
        if (photoPicker != null) {
            photoPicker.clearDirectory(Analytics.IMAGE_DIR);
            photoPicker.clearInstance();
        }
    }
}
