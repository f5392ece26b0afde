/*
 * Shows recommended playlists in a three-column staggered grid. onActivityCreated sets up the
 * toolbar and list and then either reuses the playlists already held by this instance or calls
 * getRecommendedList. That method reads them from a JSON cache in preferences under
 * Config.LIST_OTHERS_RECOMMENDED, or fetches them through Retrofit and writes the result to that
 * cache. setRecommendedAdapter installs a new adapter on the UI thread, and onDestroy clears the
 * list.
 */
package com.lanneno.gruperas.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.lanneno.gruperas.ActivityMain;
import com.lanneno.gruperas.Pojo.DataPlaylist;
import com.lanneno.gruperas.Pojo.Playlist;
import com.lanneno.gruperas.R;
import com.lanneno.gruperas.adapters.AdapterRecommendedItem;
import com.lanneno.gruperas.extras.Config;
import com.lanneno.gruperas.rest.RestClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentRecommended extends Fragment {

    private View mRootView;
    private RecyclerView mRecommendedList;
    private ActivityMain mActivity;
    /**
     * Survives view re-creation while the instance lives, which lets onActivityCreated skip
     * loading; onDestroy empties it.
     */
    private ArrayList<Playlist> mRecommendedData = new ArrayList<>();
    private AdapterRecommendedItem mAdapter;

    public FragmentRecommended() {
        // Required empty public constructor
    }

    public static FragmentRecommended newInstance() {
        FragmentRecommended fragment = new FragmentRecommended();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (container == null) {
            // No container to attach to, so no view is created.
            return null;
        } else {
            mActivity = (ActivityMain) getActivity();
            mRootView = inflater.inflate(R.layout.fragment_recommended, container, false);
            return mRootView;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Config.CURRENT_FRAGMENT = Config.RECOMMENDED;
        mActivity.setNavIconBack();
        mActivity.setBackgroundDefaultToolbar();
        mActivity.setTitleToolbar(getResources().getString(R.string.recommended));
        mActivity.showAnimatedToolbar();
        mActivity.showFavoriteItem(false);
        mRecommendedList = mRootView.findViewById(R.id.rv_recommended_list);
        mRecommendedList.setHasFixedSize(true);
        // Three vertical columns whose items may differ in height.
        mRecommendedList.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        // An empty adapter lets the grid lay out before data arrives; setRecommendedAdapter
        // replaces it.
        mRecommendedList.setAdapter(new AdapterRecommendedItem());
        // A non-empty list means this instance already loaded it, so it is shown again without
        // reading the cache or the network.
        if (mRecommendedData.size() > 0) {
            setRecommendedAdapter();
        } else {
            getRecommendedList();
        }
    }

    private void getRecommendedList() {
        mActivity.showProgressLoading();
        // Uses the cached JSON only when it is non-empty and Config.GetExpireList is false;
        // otherwise the API is called.
        if (!Config.getPreference().getString(Config.LIST_OTHERS_RECOMMENDED).equals("")&&!Config.GetExpireList) {
            String json = Config.getPreference().getString(Config.LIST_OTHERS_RECOMMENDED);
            Type listType = new TypeToken<ArrayList<Playlist>>() {}.getType();
            // The TypeToken keeps the element type, so Gson builds Playlist objects.
            mRecommendedData = new Gson().fromJson(json, listType);
            setRecommendedAdapter();
            mActivity.hiddenProgressLoading();
        } else {
            Call<DataPlaylist> call = RestClient.getApiService().GetPlaylistRecommended();
            call.enqueue(new Callback<DataPlaylist>() {
                @Override
                public void onResponse(Call<DataPlaylist> call, Response<DataPlaylist> response) {
                    if (response.isSuccessful()) {
                        DataPlaylist data = response.body();
                        if (data != null) {
                            // Shows the result first, then saves it as JSON so the next load can
                            // skip the network.
                            mRecommendedData = data.getResults();
                            setRecommendedAdapter();
                            String json = new Gson().toJson(mRecommendedData);
                            Config.getPreference().putString(Config.LIST_OTHERS_RECOMMENDED, json);
                            mActivity.hiddenProgressLoading();
                            return;
                        }
                    }
                    // An error status or an empty body is a failure too.
                    onFailure(call, null);

                }


                @Override
                public void onFailure(Call<DataPlaylist> call, Throwable t) {
                    // Shows an error, empties the list so the next onActivityCreated loads again,
                    // and hides the spinner.
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.error_list_playlist), Toast.LENGTH_SHORT).show();
                    mRecommendedData.clear();
                    mActivity.hiddenProgressLoading();
                }
            });
        }

    }

    private void setRecommendedAdapter() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each call builds a new adapter around the current list and replaces the one in
                // the grid.
                mAdapter = new AdapterRecommendedItem(mRecommendedData, mActivity);
                mRecommendedList.setAdapter(mAdapter);
            }
        });
    }

    @Override
    public void onDestroy() {
        mRecommendedData.clear();
        // Hides the spinner so it does not stay visible if a request started here has not
        // finished.
        mActivity.hiddenProgressLoading();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        mActivity.FireBaseSendScreen();
    }

}
