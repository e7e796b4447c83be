/*
 * Shows a join form with two option boxes, of which one is selected at a time, and three text
 * fields, and passes the entered values to the host. Each option box keeps its selected state as a
 * Boolean view tag. Each click handler sets its own tag true and the other false, and swaps the
 * backgrounds, text boxes and check marks to match. The first box starts selected. On send, all
 * three fields must be non-empty; the selected box is mapped to type "1" or "2" and passed with
 * the id, email and name to the listener captured in onAttach.
 */
package com.jalririo.dongshanriver.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.jalririo.dongshanriver.R;

public class Join319Fragment extends Fragment {
    /**
     * The two select boxes carry the selection in their tags; only my319SelectBox's tag is read
     * when deciding the type that is sent.
     */
    LinearLayout my319SelectBox;
    LinearLayout selfMy319SelectBox;
    LinearLayout my319TextBox;
    LinearLayout selfMy319TextBox;
    EditText idEdit;
    EditText emailEdit;
    EditText nameEdit;
    ImageView my319Check;
    ImageView selfMy319Check;
    Button send;

    /**
     * Assigned only in onAttach, and only when the host context implements the interface.
     */
    OnSendButtonClickListener mCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.object_join, container, false);

        my319SelectBox = (LinearLayout) v.findViewById(R.id.my319_select_box);
        selfMy319SelectBox = (LinearLayout) v.findViewById(R.id.self_my319_select_box);
        my319TextBox = (LinearLayout) v.findViewById(R.id.my319_text_box);
        selfMy319TextBox = (LinearLayout) v.findViewById(R.id.self_my319_text_box);
        idEdit = (EditText) v.findViewById(R.id.idEdit);
        emailEdit = (EditText) v.findViewById(R.id.emailEdit);
        nameEdit = (EditText) v.findViewById(R.id.nameEdit);
        my319Check = (ImageView) v.findViewById(R.id.my319_check);
        selfMy319Check = (ImageView) v.findViewById(R.id.self_my319_check);
        send = (Button) v.findViewById(R.id.button1);

        // Both check icons are tinted once here; later code only changes their visibility.
        my319Check.setColorFilter(ContextCompat.getColor(getContext(), R.color.color_primary));
        selfMy319Check.setColorFilter(ContextCompat.getColor(getContext(), R.color.color_primary));

        // Seeds the tags before any click can happen, because the click handlers and the send
        // handler cast getTag() straight to Boolean.
        my319SelectBox.setTag(true);
        selfMy319SelectBox.setTag(false);

        my319SelectBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click on the box that is already selected does nothing; otherwise selection
                // moves here, mirroring the other box's handler.
                if (!((Boolean)my319SelectBox.getTag())) {
                    my319SelectBox.setTag(true);
                    selfMy319SelectBox.setTag(false);

                    my319SelectBox.setBackgroundResource(R.drawable.my319_select_button_background_1);
                    selfMy319SelectBox.setBackgroundResource(R.drawable.my319_select_button_background_0);

                    my319TextBox.setVisibility(View.VISIBLE);
                    selfMy319TextBox.setVisibility(View.INVISIBLE);

                    my319Check.setVisibility(View.VISIBLE);
                    selfMy319Check.setVisibility(View.INVISIBLE);
                }
            }
        });
        selfMy319SelectBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!((Boolean)selfMy319SelectBox.getTag())) {
                    selfMy319SelectBox.setTag(true);
                    my319SelectBox.setTag(false);

                    selfMy319SelectBox.setBackgroundResource(R.drawable.my319_select_button_background_1);
                    my319SelectBox.setBackgroundResource(R.drawable.my319_select_button_background_0);

                    selfMy319TextBox.setVisibility(View.VISIBLE);
                    my319TextBox.setVisibility(View.INVISIBLE);

                    selfMy319Check.setVisibility(View.VISIBLE);
                    my319Check.setVisibility(View.INVISIBLE);
                }
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares against "" only, so a field holding just spaces counts as filled in; if
                // any field is empty, a long toast is shown and nothing is sent.
                if (!emailEdit.getText().toString().equals("") && !nameEdit.getText().toString().equals("") && !idEdit.getText().toString().equals("")) {
                    String type = "";
                    // Example: with the initial state the type is "1"; after tapping the second
                    // box it becomes "2".
                    if ((Boolean) my319SelectBox.getTag()) {
                        type = "1";
                    } else {
                        type = "2";
                    }
                    mCallback.onSendButtonClick(type, idEdit.getText().toString(), emailEdit.getText().toString(), nameEdit.getText().toString());
                } else {
                    Toast.makeText(getActivity(), "欄位不可留空", Toast.LENGTH_LONG).show();
                }
            }
        });
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only the host context is checked, so a parent fragment implementing the interface is not
        // picked up.
        if (context instanceof OnSendButtonClickListener) {
            mCallback = (OnSendButtonClickListener)context;
        }
    }

    /**
     * Sets no arguments; the fragment reads none.
     */
    public static Join319Fragment newInstance() {
        return new Join319Fragment();
    }

    /**
     * Receives type "1" or "2" plus the raw text of the three fields.
     */
    public interface OnSendButtonClickListener{
        void onSendButtonClick(String type, String id, String email, String name);
    }
}
