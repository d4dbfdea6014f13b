/*
 * Settings screen: it inflates the layout, sets a fixed version label and binds the push
 * notification checkbox to App's stored preference. It forwards close clicks and checkbox changes
 * to an optional listener.
 */
package com.ixreto.bo_nauf.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixreto.bo_nauf.App;
import com.ixreto.bo_nauf.R;

public class SettingsFragment extends Fragment {
    /**
     * Optional; every call site checks it for null, so events are dropped while it is unset.
     */
    private SettingsFragmentListener settingsFragmentListener;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View settingsView =  inflater.inflate(R.layout.fragment_settings, container, false);
        initiate(settingsView);
        return settingsView;
    }

    private void initiate(View settingsView) {

        TextView versionTV = settingsView.findViewById(R.id.settings_version_number);
        versionTV.setText("\u05de\u05e1\u05e4\u05e8 \u05d2\u05e8\u05e1\u05d4 1.0.1");
        ImageView close_iv = settingsView.findViewById(R.id.coupon_close_iv);
        CheckBox pushNotificationcb = settingsView.findViewById(R.id.checkBoxAllowPushNotification);

        // Set before the change listener is attached, so restoring the saved state does not fire
        // the listener.
        pushNotificationcb.setChecked(App.isPushNotificationEnable());

        close_iv.setOnClickListener(v -> {
            if (settingsFragmentListener != null) {
                settingsFragmentListener.onCloseSettings();
            }
        });

        // The preference is stored first, then the listener receives the new checked state, true
        // when notifications are enabled.
        pushNotificationcb.setOnCheckedChangeListener((buttonView, isChecked) -> {
            App.setPushNotificationEnable(isChecked);
            if (settingsFragmentListener != null) {
                settingsFragmentListener.onDisablePushNotifications(isChecked);
            }
        });


    }

    public interface SettingsFragmentListener {
        void onCloseSettings();

        void onDisablePushNotifications(boolean isChecked);
    }

    public SettingsFragmentListener getSettingsFragmentListener() {
        return settingsFragmentListener;
    }

    public void setSettingsFragmentListener(SettingsFragmentListener settingsFragmentListener) {
        this.settingsFragmentListener = settingsFragmentListener;
    }

}
