/*
 * Shows every artist in a three-column staggered grid, loading the list either from the network or
 * from a JSON copy kept in preferences. When the view is ready, onActivityCreated sets up the
 * toolbar and grid. It then reuses mAllArtistData if this instance already holds artists, and
 * otherwise calls getArtistList. A successful fetch stores the list, hands it to
 * setArtistListAdapter, and writes it back as JSON under Config.TOP_ALL_ARTISTS_URL, so a later
 * load can skip the request while Config.GetExpireList is false. mActivity is set in onCreateView
 * and must be set before any loading method runs.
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
import com.lanneno.gruperas.Pojo.Artist;
import com.lanneno.gruperas.Pojo.DataArtists;
import com.lanneno.gruperas.R;
import com.lanneno.gruperas.adapters.AdapterArtistListItem;
import com.lanneno.gruperas.extras.Config;
import com.lanneno.gruperas.rest.RestClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentArtistList extends Fragment {
    private ActivityMain mActivity;
    private AdapterArtistListItem mAdapterArtist;
    private View mRootView;
    private RecyclerView mArtistList;
    /**
     * Starts empty so the size check in onActivityCreated works on a fresh instance; each load
     * replaces the list rather than appending to it.
     */
    private ArrayList<Artist> mAllArtistData = new ArrayList<>();

    public static FragmentArtistList newInstance() {
        FragmentArtistList fragment = new FragmentArtistList();
        return fragment;
    }

    public FragmentArtistList() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // With no parent container nothing is inflated, and mActivity and mRootView are left
        // unset.
        if (container == null)
            return null;
        mActivity = (ActivityMain) getActivity();
        mRootView = inflater.inflate(R.layout.fragment_artist_list, container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Config.CURRENT_FRAGMENT = Config.ARTIST_LIST;
        mActivity.setNavIconBack();
        mActivity.setBackgroundDefaultToolbar();
        mActivity.setTitleToolbar(getResources().getString(R.string.artists));
        mActivity.showAnimatedToolbar();
        mActivity.showFavoriteItem(false);
        mArtistList = mRootView.findViewById(R.id.rv_artist_list);
        mArtistList.setHasFixedSize(true);
        mArtistList.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        // An empty adapter is attached first so the grid has one before the data arrives;
        // setArtistListAdapter later swaps in a filled one.
        mArtistList.setAdapter(new AdapterArtistListItem());
        // When this instance already holds artists from an earlier load, the grid is refilled from
        // memory with no request and no preference read.
        if (mAllArtistData.size() > 0)
            setArtistListAdapter();
        else
            getArtistList();
    }

    public void getArtistList() {
        // The network is used when the saved JSON string is empty or Config.GetExpireList is set;
        // otherwise the saved JSON is parsed back. Progress is hidden on each path: success,
        // failure or cache read.
        mActivity.showProgressLoading();
        //retrieve artist lists
        if (Config.getPreference().getString(Config.TOP_ALL_ARTISTS_URL).equals("") || Config.GetExpireList)
            RestClient.getApiService().GetAllArtists().enqueue(new Callback<DataArtists>() {
                @Override
                public void onResponse(Call<DataArtists> call, Response<DataArtists> response) {
                    if (response.isSuccessful()) {
                        DataArtists mData = response.body();
                        if (mData != null) {
                            // The list is shown before it is saved, and the saved copy is
                            // overwritten with the whole new list.
                            mAllArtistData = mData.artists;
                            setArtistListAdapter();
                            String json = new Gson().toJson(mAllArtistData);
                            Config.getPreference().putString(Config.TOP_ALL_ARTISTS_URL, json);
                            mActivity.hiddenProgressLoading();
                            return;
                        }
                    }
                    // An error status or an empty body is a failure too.
                    onFailure(call, null);
                }

                @Override
                public void onFailure(Call<DataArtists> call, Throwable t) {
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.error_list_artist), Toast.LENGTH_SHORT).show();
                    // Leaving the list empty makes the next onActivityCreated call getArtistList
                    // again instead of refilling from memory.
                    mAllArtistData.clear();
                    mActivity.hiddenProgressLoading();
                }
            });
        else {
            String json = Config.getPreference().getString(Config.TOP_ALL_ARTISTS_URL);
            // The anonymous TypeToken subclass keeps the generic type ArrayList<Artist>, which
            // Gson needs to build Artist objects rather than plain maps.
            Type type = new TypeToken<ArrayList<Artist>>() {
            }.getType();
            mAllArtistData = new Gson().fromJson(json, type);
            setArtistListAdapter();
            mActivity.hiddenProgressLoading();
        }
    }

    private void setArtistListAdapter() {
        // RecyclerView must be changed on the UI thread, so the new adapter is set there whatever
        // thread calls this; each call wraps the current list in a new adapter.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapterArtist = new AdapterArtistListItem(mAllArtistData, mActivity);
                mArtistList.setAdapter(mAdapterArtist);
            }
        });
    }

    @Override
    public void onDestroy() {
        // The progress indicator is hidden here as well, in case a request is still pending when
        // the fragment goes away.
        mAllArtistData.clear();
        mActivity.hiddenProgressLoading();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        mActivity.FireBaseSendScreen();
    }
}
