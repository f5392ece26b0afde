/*
 * Shows a no-connection screen with a retry button that is hidden at first. onActivityCreated sets
 * the toolbar, finds the button and wires it to replace the main layout with a new FragmentHome.
 * The button is stored in a static field so that the static showButton can reveal it from outside,
 * which works only after onActivityCreated has set that field.
 */
package com.lanneno.gruperas.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lanneno.gruperas.ActivityMain;
import com.lanneno.gruperas.R;
import com.lanneno.gruperas.extras.Config;

public class FragmentNoInternet extends Fragment{

    private ActivityMain mActivity;
    /**
     * Static so that showButton can reach it; it holds the button from the instance whose
     * onActivityCreated ran most recently.
     */
    public static Button mTryAgain;

    public FragmentNoInternet(){

    }

    public static FragmentNoInternet newInstance(){
        FragmentNoInternet fragment = new FragmentNoInternet();
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (container == null) {
            // No container to attach to, so no view is created.
            return null;
        } else {
            mActivity = (ActivityMain) getActivity();
            return inflater.inflate(R.layout.fragment_no_internet, container, false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Config.CURRENT_FRAGMENT = Config.OTHER;
        mActivity.setBackgroundDefaultToolbar();
        mActivity.setTitleToolbar(getResources().getString(R.string.app_name));
        mActivity.showAnimatedToolbar();
        mActivity.showFavoriteItem(false);

        mTryAgain = mActivity.findViewById(R.id.btn_try_again);
        // Kept hidden until showButton is called.
        mTryAgain.setVisibility(View.GONE);
        mTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
                Fragment fragment = new FragmentHome();
                // Replaces whatever fills main_layout with the home screen; without
                // addToBackStack, Back does not return to this screen.
                fragmentManager.beginTransaction().replace(R.id.main_layout, fragment).commit();
            }
        });
    }

    public static void showButton(){
        mTryAgain.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();

    }
}
