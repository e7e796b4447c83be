/*
 * Shows a server message in a two-button dialog whose mode is set by a mustUpdate argument. In
 * both modes the negative button opens a fixed web address through an ACTION_VIEW intent. The
 * positive button either just closes the dialog or, in forced mode, relabels itself, sets result
 * code 9 on the host activity and finishes that activity. The factories store the message and flag
 * as arguments, and forced mode also makes the dialog non-cancelable.
 */
package com.jalririo.dongshanriver.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.jalririo.dongshanriver.R;

public class UpdateWarningDialogFragment extends DialogFragment{

	TextView text;
	Button positive, negative;
	Bundle bundle_come;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.update_warning_dialog, container);
		
		bundle_come = getArguments();
		
		text = (TextView) view.findViewById(R.id.text);
		positive = (Button) view.findViewById(R.id.positive);
		negative = (Button) view.findViewById(R.id.negative);
		
		text.setText(bundle_come.getString("message","") );
		
		// Forced mode offers no way to keep using the activity: instead of dismissing, the
		// positive button finishes it with result 9 for the caller to read.
		if(bundle_come.getBoolean("mustUpdate")){
			positive.setText("　退出　");
			negative.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.jalririo.dongshanriver"));
					startActivity(intent);
				}
			});
			positive.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					UpdateWarningDialogFragment.this.getActivity().setResult(9);
					UpdateWarningDialogFragment.this.getActivity().finish();
				}
			});
		}
		else{
			negative.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.jalririo.dongshanriver"));
					startActivity(intent);
				}
			});
			positive.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					UpdateWarningDialogFragment.this.dismiss();
				}
			});
		}
		
		return view;
	}

    /**
     * With mustUpdate true, setCancelable(false) blocks dismissal by back press or outside touch,
     * leaving only the two buttons.
     */
    public static UpdateWarningDialogFragment newInstance(String message, boolean mustUpdate) {
    	UpdateWarningDialogFragment f = new UpdateWarningDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        bundle.putBoolean("mustUpdate", mustUpdate);
        f.setArguments(bundle);
        f.setCancelable(!mustUpdate);
        f.setStyle(STYLE_NO_TITLE, 0);
        return f;
    }
    /**
     * Behaves like the two-argument factory with mustUpdate false; cancelable stays at its default
     * of true.
     */
    public static UpdateWarningDialogFragment newInstance(String message) {
    	UpdateWarningDialogFragment f = new UpdateWarningDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        bundle.putBoolean("mustUpdate", false);
        f.setArguments(bundle);
        f.setStyle(STYLE_NO_TITLE, 0);
        return f;
    }
}
