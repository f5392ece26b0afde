/*
 * Shows the top-songs chart in a RecyclerView. The chart comes from a JSON copy in the app
 * preferences when one is stored and the list is not marked expired, and from the REST service
 * otherwise. onActivityCreated sets up the toolbar and an empty adapter, then getTopSongList fills
 * mTopSongData, and setSongListAdapter swaps in a filled adapter and wires the play button. A
 * successful network answer is written back to the preferences as JSON, so later visits skip the
 * request while Config.GetExpireList stays false.
 */
package com.lanneno.gruperas.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanneno.gruperas.ActivityMain;
import com.lanneno.gruperas.Pojo.DataSongs;
import com.lanneno.gruperas.Pojo.Song;
import com.lanneno.gruperas.R;
import com.lanneno.gruperas.adapters.AdapterSongItem;
import com.lanneno.gruperas.extras.Config;
import com.lanneno.gruperas.rest.RestClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentTopSongList extends Fragment {

    private RecyclerView mTopSongList;
    /**
     * Static, so updateFavouriteSongList can reach it without an instance; it holds whichever
     * adapter setSongListAdapter made last, across all instances.
     */
    private static AdapterSongItem mAdapter;
    private ArrayList<Song> mTopSongData = new ArrayList<>();
    private View mRootView;
    private ActivityMain mActivity;
    private Button mSongPlay;

    public static FragmentTopSongList newInstance() {
        FragmentTopSongList fragmentTopSongList = new FragmentTopSongList();
        return fragmentTopSongList;
    }

    public FragmentTopSongList() {}

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }

        mActivity = (ActivityMain)getActivity();
        mRootView = inflater.inflate(R.layout.fragment_top_song_list, container, false);

        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Config.CURRENT_FRAGMENT = Config.TOP_SONG_LIST;
        mActivity.setNavIconBack();
        mActivity.setBackgroundDefaultToolbar();
        mActivity.setTitleToolbar(getResources().getString(R.string.title_top_songs));
        mActivity.showFavoriteItem(false);

        mSongPlay = mRootView.findViewById(R.id.ib_top_song_play);
        mTopSongList = mRootView.findViewById(R.id.rv_top_song_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mTopSongList.setLayoutManager(linearLayoutManager);
        mTopSongList.setHasFixedSize(true);
        // An empty adapter keeps the RecyclerView attached to an adapter until the data arrives.
        mTopSongList.setAdapter(new AdapterSongItem());

        getTopSongList();
    }

    /**
     * Shows the loader and hides it on both the cache path and the network path. The cache is used
     * only when the stored string is non-empty and GetExpireList is false, so the expired flag
     * forces a new request even when data is stored.
     */
    public void getTopSongList() {
        mActivity.showProgressLoading();

        //Check for top song list in cache
        if (!Config.getPreference().getString(Config.LIST_OTHERS_TOP_SONGS).equals("") && !Config.GetExpireList) {
            String jsonTopList = Config.getPreference().getString(Config.LIST_OTHERS_TOP_SONGS);
            Type type = new TypeToken<DataSongs>() {}.getType();
            // The stored JSON is read back as the same DataSongs type the request returns, so both
            // paths hand setSongListAdapter the same kind of list.
            DataSongs dataSongs = new Gson().fromJson(jsonTopList, type);
            mTopSongData = dataSongs.getResults();
            setSongListAdapter();
            mActivity.hiddenProgressLoading();
        } else {

            RestClient.getApiService().GetTopSongs().enqueue(new Callback<DataSongs>() {
                @Override
                public void onResponse(Call<DataSongs> call, Response<DataSongs> response) {
                    if (response.isSuccessful()) {
                        DataSongs dataTopSongs = response.body();

                        if (dataTopSongs != null) {
                            mTopSongData = dataTopSongs.getResults();
                            setSongListAdapter();

                            //Save json top song list in cache
                            String mListToString = new Gson().toJson(dataTopSongs);
                            Config.getPreference().putString(Config.LIST_OTHERS_TOP_SONGS, mListToString);
                            mActivity.hiddenProgressLoading();
                            return;
                        }
                    }
                    // An error status or an empty body is a failure too.
                    onFailure(call, null);
                }

                @Override
                public void onFailure(Call<DataSongs> call, Throwable t) {
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.error_list_top), Toast.LENGTH_SHORT).show();
                    // On failure the list is emptied and no filled adapter is set, so the play
                    // button gets no listener.
                    mTopSongData.clear();
                    mActivity.hiddenProgressLoading();
                }
            });
        }
    }

    private void setSongListAdapter() {

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // A new adapter is made on each load rather than updating the old one, and it also
                // becomes the static mAdapter.
                mAdapter = new AdapterSongItem(mTopSongData, mActivity);
                mTopSongList.setAdapter(mAdapter);

                // The play button is wired only when there is at least one song, and it starts the
                // small player at the first song, index 0.
                if (mTopSongData.size() > 0) {
                    mSongPlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mActivity.setSmallPlayer(mTopSongData, 0);
                        }
                    });
                }
            }
        });
    }

    /**
     * Needs setSongListAdapter to have run at least once, since mAdapter is set only there. It
     * refreshes the favourite marks on the current adapter and then redraws every row.
     */
    public static void updateFavouriteSongList() {
        mAdapter.setSongFavouriteList();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        // Clears the list and hides the loader in case a request is still pending.
        mTopSongData.clear();
        mActivity.hiddenProgressLoading();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        mActivity.FireBaseSendScreen();
    }
}
