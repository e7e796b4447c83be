/*
 * Inflates the terms layout and passes a tap on its button to the host activity. onAttach keeps
 * the host as the listener when it implements OnNextButtonClickListener, and onCreateView wires
 * the button to that listener, so the host decides what happens next.
 */
package com.jalririo.dongshanriver.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.jalririo.dongshanriver.R;

/**
 * First page of the registration pager: the member terms; the button tells the host to go on.
 */
public class Rights319Fragment extends Fragment {
    /**
     * Set only in onAttach, and only when the host implements the interface; otherwise it stays
     * null.
     */
    OnNextButtonClickListener mCallback;

    public static Rights319Fragment newInstance() {
        return new Rights319Fragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.object_rights, container, false);
        v.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onNextButtonClick();
            }
        });
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnNextButtonClickListener) {
            mCallback = (OnNextButtonClickListener) context;
        }
    }

    public interface OnNextButtonClickListener {
        void onNextButtonClick();
    }
}
