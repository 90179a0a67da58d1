/*
 * Base for the registration step fragments: it holds the rootView each subclass inflates and the
 * RegisterStepListener they use to report a finished step. onAttach casts the host context to that
 * listener, so a host that does not implement it fails at attach with a ClassCastException naming
 * the context.
 */
package com.fenvetia.androidrecruit.fragment.register;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenvetia.androidrecruit.callback.RegisterStepListener;

public abstract class RegisterBaseFragment extends Fragment {
    protected View rootView;
    protected RegisterStepListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns rootView as it is, which stays null unless a subclass assigned it first.
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (RegisterStepListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement RegisterStepListener");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
