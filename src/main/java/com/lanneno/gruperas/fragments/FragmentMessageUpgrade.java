/*
 * Shows the upgrade message layout with a button that opens a URL taken from the fragment
 * arguments, using an ACTION_VIEW intent so the system chooses the app that handles it.
 */
package com.lanneno.gruperas.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.lanneno.gruperas.ActivityMain;
import com.lanneno.gruperas.R;

public class FragmentMessageUpgrade extends Fragment {

    // tag for the fragment argument
    private static final String ARGUMENT_URL = "ARGUMENT_URL";

    // rootview for the fragment_message_upgrade.xml layout
    private View mRootView;

    /**
     * Read from the arguments in onCreateView; only newInstance(String) puts a URL there.
     */
    private String mUrl;

    public Button mBtn;
    private ActivityMain mActivity;

    // create an instance of this fragment
    public static FragmentMessageUpgrade newInstance() {
        return new FragmentMessageUpgrade();
    }

    // create an instance of this fragment and pass the require argument
    public static FragmentMessageUpgrade newInstance(String url) {
        FragmentMessageUpgrade fragment = new FragmentMessageUpgrade();
        // supply ARGUMENT_URL argument
        Bundle args = new Bundle();
        args.putString(ARGUMENT_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        // return the layout file for this fragment
        mActivity = (ActivityMain) getActivity();
        mUrl = getArguments().getString(ARGUMENT_URL);
        mRootView = inflater.inflate(R.layout.fragment_message_upgrade, container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mBtn = mRootView.findViewById(R.id.btn_try_again);
        // The button is always made visible, and its click starts the viewer for mUrl from the
        // hosting activity.
        mBtn.setVisibility(View.VISIBLE);

        mBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
                mActivity.startActivity(myIntent);
            }
        });
    }

}
