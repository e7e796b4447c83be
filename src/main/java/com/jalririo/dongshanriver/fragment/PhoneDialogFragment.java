/*
 * Lists up to three dial buttons for one contact. onCreateView reads the name and numbers from the
 * arguments and labels them by mode. setNumber then either hides the button of an empty number or
 * makes it open the dialer with that number. A tap fills the system dialer rather than placing the
 * call, and closes the dialog.
 */
package com.jalririo.dongshanriver.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.jalririo.dongshanriver.R;

/**
 * The agent's numbers to dial: the switchboard HC05 (with the extension HC06), the mobile HC08
 * and the phone HC09; empty ones are left out. BUILD_CASE (new builds) names the contact and the
 * reception centre instead of the agent and the switchboard.
 */
public class PhoneDialogFragment extends DialogFragment {

    /**
     * Any other mode, such as the 0 used by the five-argument newInstance, gets the agent and
     * switchboard labels.
     */
    public static final int BUILD_CASE = 1;

    public static PhoneDialogFragment newInstance(String name, String HC05, String HC06, String HC08, String HC09) {
        // Delegates with mode 0, so the agent labels are used.
        return newInstance(name, HC05, HC06, HC08, HC09, 0);
    }

    public static PhoneDialogFragment newInstance(String name, String HC05, String HC06, String HC08, String HC09, int mode) {
        PhoneDialogFragment frag = new PhoneDialogFragment();
        frag.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        Bundle args = new Bundle();
        args.putString("name", name);
        args.putString("HC05", HC05);
        args.putString("HC06", HC06);
        args.putString("HC08", HC08);
        args.putString("HC09", HC09);
        args.putInt("mode", mode);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        View view = inflater.inflate(R.layout.phone_dialog, container);

        Bundle args = getArguments();
        // Only an exact match with BUILD_CASE switches the labels.
        boolean build = args.getInt("mode", 0) == BUILD_CASE;
        ((TextView) view.findViewById(R.id.name)).setText((build ? "聯絡人：" : "經紀人：") + args.getString("name", ""));

        // The extension is shown as " 轉 " plus the extension and dialed after a comma. For
        // example, HC05 "0212345678" with HC06 "123" shows "總機：0212345678 轉 123" and dials
        // "tel:0212345678,123".
        String extension = args.getString("HC06", "");
        setNumber((Button) view.findViewById(R.id.switchboard), build ? "接待中心" : "總機", args.getString("HC05", ""),
                extension.equals("") ? "" : " 轉 " + extension, extension.equals("") ? "" : "," + extension);
        // The mobile and phone numbers carry no extension, so both suffixes are empty.
        setNumber((Button) view.findViewById(R.id.cellphone), "手機", args.getString("HC08", ""), "", "");
        setNumber((Button) view.findViewById(R.id.phone), "電話", args.getString("HC09", ""), "", "");

        ((ImageButton) view.findViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    // A number's button dials it (the extension after a pause); without a number it is hidden.
    private void setNumber(Button button, String label, final String number, String text, final String dial) {
        // getString with a default also returns "" for a null value, so null and empty numbers are
        // both hidden here.
        if (number.equals("")) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setText(label + "：" + number + text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only puts the number in the dialer, and the user still has to press
                // call.
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number + dial)));
                dismiss();
            }
        });
    }
}
