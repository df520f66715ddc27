package com.app.aknekutan.fragments;

import android.content.pm.PackageManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.app.aknekutan.R;

import timber.log.Timber;

/**
 * About the app: its name, version and a short text. Only the version is filled in here.
 */
public class AboutAppFragment extends Fragment {

    TextView tvVersion;

    void initialize() {
        try {
            String version = getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0).versionName;
            tvVersion.setText(getString(R.string.about_app_version, version));
        } catch (PackageManager.NameNotFoundException e) {
            Timber.e(e);
        }
    }
}
