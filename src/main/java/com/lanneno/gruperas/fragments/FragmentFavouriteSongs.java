/*
 * Shows the songs saved as favourites in the local database, newest first by row id, with a total
 * count, a play-all button and an empty-state message. All fields are static, so
 * getFavouriteSongList can rebuild the list without an instance, but only after onCreateView and
 * onActivityCreated have set the activity, root view, list, button and message. Each database row
 * is copied, field by field, into the Pojo Song type that the adapter and player take. A scroll
 * listener sums the vertical scroll distance and switches the toolbar between a transparent,
 * untitled look near the top and the default titled look once scrolled more than 10 pixels.
 */
package com.lanneno.gruperas.fragments;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.query.Select;
import com.lanneno.gruperas.ActivityMain;
import com.lanneno.gruperas.R;
import com.lanneno.gruperas.adapters.AdapterFavouriteSongItem;
import com.lanneno.gruperas.extras.Config;
import com.lanneno.gruperas.model.Song;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.List;

public class FragmentFavouriteSongs extends Fragment {
    private static ActivityMain mActivity;
    private static View mRootView;
    private static RecyclerView mSongList;
    private static ArrayList<Song> mSongData = new ArrayList<Song>();
    private static Button mFavouriteSongPlay;
    private static TextView mMessageEmpty;
    /**
     * Running total of vertical scroll since the last getFavouriteSongList call, which resets it
     * to 0.
     */
    private static int scrollDy = 0;

    public static FragmentFavouriteSongs newInstance() {
        FragmentFavouriteSongs fragment = new FragmentFavouriteSongs();
        return fragment;
    }

    public FragmentFavouriteSongs() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (container == null)
            return null;
        mActivity = (ActivityMain) getActivity();
        mRootView = inflater.inflate(R.layout.fragment_favourite_songs, container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Config.CURRENT_FRAGMENT = Config.FAVOURITE_SONGS;
        mActivity.setNavIconBack();
        mActivity.setBackgroundTransparentToolbar();
        mActivity.setTitleToolbar("");
        mActivity.showAnimatedToolbar();
        mActivity.showFavoriteItem(false);
        mMessageEmpty = mRootView.findViewById(R.id.tv_song_message_empty);
        // The empty message stays hidden until the load finds out whether there are any
        // favourites.
        mMessageEmpty.setVisibility(View.GONE);
        mFavouriteSongPlay = mRootView.findViewById(R.id.b_favourite_song_play);
        mSongList = mRootView.findViewById(R.id.rv_favourite_song_list);
        LinearLayoutManager llm = new LinearLayoutManager(mActivity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        mSongList.setLayoutManager(llm);
        mSongList.setHasFixedSize(true);
        mSongList.setAdapter(new AdapterFavouriteSongItem());
        getFavouriteSongList();
        //toolbar
        final AppBarLayout toolbar_layout = mRootView.findViewById(R.id.al_favouriteSong_layout);
        mSongList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // For example, scrolling down 15 px and then up 8 px gives 7, which is not above
                // 10, so the transparent, untitled toolbar returns.
                scrollDy = scrollDy + dy;
                if (scrollDy > 10) {
                    mActivity.setBackgroundDefaultToolbar();
                    mActivity.setTitleToolbar(mActivity.getResources().getString(R.string.my_favourite_song));
                    // The app bar is collapsed without animation, and only on API 18 and later.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        toolbar_layout.setExpanded(false, false); //second param is if animated
                    }
                } else {
                    mActivity.setBackgroundTransparentToolbar();
                    mActivity.setTitleToolbar("");
                }
            }
        });
    }

    /**
     * Reads every row ordered by Id descending, so the most recently inserted favourite comes
     * first, and rebuilds the adapter, count and play button from that result.
     */
    public static void getFavouriteSongList() {
        scrollDy = 0;
        mSongData.clear();
        List<Song> mDatabaseSong = new Select().from(Song.class)
                .orderBy("Id DESC")
                .execute();
        mSongData.addAll(mDatabaseSong);
        // Declared final so the play button's listener can capture it; each index matches the same
        // index in mSongData.
        final ArrayList<com.lanneno.gruperas.Pojo.Song> mArrayList = new ArrayList<>();
        for (int i = 0; i < mSongData.size(); i++) {
            Song mSong = mSongData.get(i);
            // Only these nine fields are copied, and any other field of the Pojo keeps its
            // default.
            com.lanneno.gruperas.Pojo.Song mData = new com.lanneno.gruperas.Pojo.Song();
            mData.setId(mSong.getSongId());
            mData.setAlbum(mSong.getAlbum());
            mData.setArtistId(mSong.getArtistId());
            mData.setArtist(mSong.getArtist());
            mData.setDuration(mSong.getDuration());
            mData.setImage1(mSong.getImage1());
            mData.setMp3(mSong.getMp3());
            mData.setSong(mSong.getSong());
            mData.setUrl(mSong.getUrl());
            mArrayList.add(i, mData);
        }
        AdapterFavouriteSongItem mAdapter = new AdapterFavouriteSongItem(mArrayList, mActivity);
        mSongList.setAdapter(mAdapter);
        String mTotalSong = mActivity.getResources().getString(R.string.song);
        final TextView mTotal = mRootView.findViewById(R.id.tv_favourite_total_song);
        // The singular is used only for exactly one song; for example, 0 songs and 2 songs both
        // take the plural string.
        if (mSongData.size() != 1)
            mTotalSong = mActivity.getResources().getString(R.string.songs);
        mTotal.setText(mSongData.size() + " " + mTotalSong);
        if (mSongData.size() > 0) {
            mFavouriteSongPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mActivity.setSmallPlayer(mArrayList, 0);
                }
            });
            mMessageEmpty.setVisibility(View.GONE);
        } else {
            // With no favourites the play button does nothing, even after an earlier load.
            mFavouriteSongPlay.setOnClickListener(null);
            mMessageEmpty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        // Only the static row list is emptied; the views and the activity stay in the static
        // fields until the next onCreateView replaces them.
        mSongData.clear();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        mActivity.FireBaseSendScreen();
    }
}
