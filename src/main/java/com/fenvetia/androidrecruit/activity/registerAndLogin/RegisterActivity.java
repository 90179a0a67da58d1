/*
 * Hosts the registration wizard as a sequence of fragments in one container. Each step fragment
 * reports the step it just completed through RegisterStepListener, and nextStep swaps in the
 * following fragment: declaration, base info, detailed info, then certification. A WeChat unionid
 * from the launching intent is passed on to the base-info step. Camera or gallery results started
 * on this activity are routed to the certification step.
 */
package com.fenvetia.androidrecruit.activity.registerAndLogin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.fenvetia.androidrecruit.R;
import com.fenvetia.androidrecruit.activity.BaseActivity;
import com.fenvetia.androidrecruit.callback.RegisterStepListener;
import com.fenvetia.androidrecruit.customUI.HeadIconPicker;
import com.fenvetia.androidrecruit.fragment.register.BaseInfoFragment;
import com.fenvetia.androidrecruit.fragment.register.CertificationFragment;
import com.fenvetia.androidrecruit.fragment.register.DetailedInfoFragment;
import com.fenvetia.androidrecruit.fragment.register.RegisterDeclareFragment;

public class RegisterActivity extends BaseActivity implements RegisterStepListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initSystemBar();
        // After a recreation the fragment manager brings back the current step itself
        if (savedInstanceState == null) {
            showStep(new RegisterDeclareFragment());
        }
    }

    @Override
    protected void initSystemBar() {
        super.initSystemBar();
        ((TextView) titleView.findViewById(R.id.tv_midtitle)).setText(R.string.register_title);
    }

    private void showStep(Fragment fragment) {
        // replace keeps exactly one step fragment in the container. With no addToBackStack, Back
        // leaves the activity instead of returning to the previous step.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_register, fragment).commit();
    }

    // Declaration -> base info -> detailed info -> certification; step is the one just done
    private void nextStep(String step) {
        switch (step) {
            case "declare":
                Bundle arguments = new Bundle();
                // getStringExtra yields null when the activity was started without a unionid, and
                // that null is passed on unchanged.
                arguments.putString("unionid", getIntent().getStringExtra("unionid"));
                BaseInfoFragment baseInfoFragment = new BaseInfoFragment();
                baseInfoFragment.setArguments(arguments);
                showStep(baseInfoFragment);
                break;
            case "baseInfo":
                showStep(new DetailedInfoFragment());
                break;
            case "detailedInfo":
                showStep(new CertificationFragment());
                break;
            // Certification is the last step, so "certification" or any unknown name changes
            // nothing.
            default:
                break;
        }
    }

    @Override
    public void onStepSelected(String step) {
        // Selecting a step and finishing a step advance in exactly the same way.
        nextStep(step);
    }

    @Override
    public void onStepFinished(String step) {
        nextStep(step);
    }

    // Photo taken with the camera or picture picked from the gallery (started on this activity)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_register);
        // Only the certification step handles picker results, and only while it is the fragment in
        // the container; other request codes are left to super.
        if ((requestCode == HeadIconPicker.REQUEST_CAMERA || requestCode == HeadIconPicker.REQUEST_GALLERY) && fragment instanceof CertificationFragment) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
