/*
 * Shows the declaration layout with a single agree button; pressing it reports the step name
 * "declare" to the listener that the base class takes from the host in onAttach.
 */
package com.fenvetia.androidrecruit.fragment.register;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fenvetia.androidrecruit.R;

public class RegisterDeclareFragment extends RegisterBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_register_declare, container, false);
        // bindViews must come after inflation because it finds the button inside rootView.
        bindViews();
        return rootView;
    }

    private void bindViews() {
        Button btnAgree = (Button) rootView.findViewById(R.id.btn_agree);
        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Agree to register
                listener.onStepSelected("declare");
            }
        });
    }

}
