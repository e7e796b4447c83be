/*
 * Offers a realty account holder one way to the SISTER_APP package. newInstance stores whether
 * that app is installed. The positive button either launches the app through its launch intent or
 * opens its store listing, then dismisses. The negative button only dismisses.
 */
package com.jalririo.dongshanriver.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import com.jalririo.dongshanriver.R;

/**
 * Login code 4: a realty account belongs in the sister app. newInstance(1) when that app is
 * installed (the button opens it), newInstance(0) otherwise (the button opens its store page).
 */
public class RealtyWarningDialogFragment extends DialogFragment {
    /**
     * Used both to look up the launch intent and as the id in the store listing's address.
     */
    static final String SISTER_APP = "com.jalririo.taipingshan";

    public static RealtyWarningDialogFragment newInstance(int installed) {
        RealtyWarningDialogFragment f = new RealtyWarningDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("installed", installed);
        f.setArguments(bundle);
        f.setStyle(STYLE_NO_TITLE, 0);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.realty_warning_dialog, container);
        // Any value other than 1 counts as not installed.
        final boolean installed = getArguments().getInt("installed") == 1;
        Button positive = (Button) view.findViewById(R.id.positive);
        positive.setText(installed ? "開啟業者App" : "前往下載");
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's flag decides which intent is built; installation is not checked
                // again here.
                Intent intent = installed ? getActivity().getPackageManager().getLaunchIntentForPackage(SISTER_APP)
                        : new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + SISTER_APP));
                startActivity(intent);
                dismiss();
            }
        });
        view.findViewById(R.id.negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
