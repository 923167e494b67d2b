/*
 * Find tab that offers two entries: the friends image opens the social screen for the current
 * user, and the QR code row opens the scanner. Both listeners are set in onActivityCreated, once
 * the inflated view exists.
 */
package com.sydafen.app.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sydafen.app.AppInstance;
import com.sydafen.app.R;
import com.sydafen.app.main.activity.ScanCaptureActivity;
import com.sydafen.app.main.moments.SocialMainActivity;

public class FragmentFind extends Fragment {
    public FragmentFind() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
    Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_find, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The social screen gets the current user id as "userID".
        getView().findViewById(R.id.iv_friends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userId = AppInstance.getInstance().getUserId();
                // With no user id set, the tap does nothing.
                if (!TextUtils.isEmpty(userId)) {
                    startActivity(new Intent(getActivity(), SocialMainActivity.class).putExtra("userID", userId));
                }
            }
        });
        // Opens the scan screen with no extras or result code.
        getView().findViewById(R.id.re_qrcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ScanCaptureActivity.class));
            }
        });
    }
}
