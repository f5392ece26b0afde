/*
 * Lists an artist's songs fetched from the server and can start playback at a chosen song.
 * newInstance takes either an Artist, which only shows the list, or a Song, which also sets the
 * static mAutoPlay flag so that the song plays once the list is loaded. onActivityCreated takes
 * the artist id and title from whichever argument was given. getSongList then requests up to 150
 * songs and fills two lists from the one response: popular order and alphabetical order. A sort
 * popup switches the adapter between these lists, mSortList remembers the choice for the play-all
 * button, and setSongListAdapter finds the passed song's index and starts the small player there.
 */
package com.lanneno.gruperas.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanneno.gruperas.ActivityMain;
import com.lanneno.gruperas.Pojo.Artist;
import com.lanneno.gruperas.Pojo.DataSongs;
import com.lanneno.gruperas.Pojo.Song;
import com.lanneno.gruperas.R;
import com.lanneno.gruperas.adapters.AdapterSongItem;
import com.lanneno.gruperas.extras.Config;
import com.lanneno.gruperas.rest.RestClient;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentArtistSongs extends Fragment {
    private ActivityMain mActivity;
    /**
     * Only one of these keys is put by either newInstance, so exactly one of mArtist and mSong
     * ends up non-null.
     */
    private static final String ARGUMENTS_KEY_ARTIST = "arguments_key_1";
    private static final String ARGUMENTS_KEY_SONG = "arguments_key_2";
    /**
     * Static so that updateFavouriteSongList can reach the last adapter set by any instance
     * without a reference to the fragment.
     */
    private static AdapterSongItem mAdapter;
    public ArrayList<Song> mSongData = new ArrayList<>();
    public ArrayList<Song> mSongDataAlphabetic = new ArrayList<>();
    private View mRootView;
    private Artist mArtist;
    private Song mSong;
    private String mArtistId;
    private String mArtistTitle;
    private RecyclerView mSongList;
    private Handler mHandler;
    private static Boolean mAutoPlay = false;
    /**
     * True after the alphabetic sort is chosen; it decides which list the play-all button passes
     * to the player.
     */
    private Boolean mSortList = false;
    /**
     * Index in mSongData of the song passed to newInstance, or -1 when no song was passed or it is
     * not in the list.
     */
    private int startAtPosition = -1;

    public static FragmentArtistSongs newInstance(Artist item) {
        FragmentArtistSongs response = new FragmentArtistSongs();
        Bundle arguments = new Bundle();
        arguments.putSerializable(ARGUMENTS_KEY_ARTIST, item);
        response.setArguments(arguments);
        // Set on the class, not on the new fragment, so the latest newInstance call decides
        // auto-play for whichever instance loads next.
        mAutoPlay = false;
        return response;
    }

    public static FragmentArtistSongs newInstance(Song item) {
        FragmentArtistSongs response = new FragmentArtistSongs();
        Bundle arguments = new Bundle();
        arguments.putSerializable(ARGUMENTS_KEY_SONG, item);
        response.setArguments(arguments);
        mAutoPlay = true;
        return response;
    }

    public FragmentArtistSongs() {
        // The Handler is bound to the thread that creates the fragment and is used only to delay
        // the auto-play start.
        this.mHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (container == null)
            return null;
        // Both keys are read; the one that newInstance did not put yields null.
        this.mArtist = (Artist) getArguments().getSerializable(ARGUMENTS_KEY_ARTIST);
        this.mSong = (Song) getArguments().getSerializable(ARGUMENTS_KEY_SONG);
        mActivity = (ActivityMain) getActivity();
        mRootView = inflater.inflate(R.layout.fragment_artist_songs, container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Config.CURRENT_FRAGMENT = Config.ARTIST_SONG_LIST;
        startAtPosition = -1;
        // A Song argument takes precedence, and the artist then comes from the song's own artist
        // fields.
        if (this.mSong == null) {
            this.mArtistTitle = this.mArtist.getArtist();
            this.mArtistId = this.mArtist.getId();
        } else {
            this.mArtistTitle = this.mSong.getArtist();
            this.mArtistId = this.mSong.getArtistId();
        }
        mActivity.setNavIconBack();
        mActivity.setBackgroundDefaultToolbar();
        mActivity.setTitleToolbar(this.mArtistTitle);
        mActivity.showAnimatedToolbar();
        mActivity.showFavoriteItem(false);
        mSongList = mRootView.findViewById(R.id.rv_artist_song_list);
        LinearLayoutManager llm = new LinearLayoutManager(mActivity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        mSongList.setLayoutManager(llm);
        mSongList.setHasFixedSize(true);
        mSongList.setAdapter(new AdapterSongItem());
        // Both lists must be non-empty to be reused. If only one survived, for example after a
        // failed request cleared mSongData, the songs are fetched again.
        if (mSongData.size() > 0 && mSongDataAlphabetic.size() > 0)
            setSongListAdapter();
        else
            getSongList();
        //sort song list
        Button sort_list = mRootView.findViewById(R.id.btn_sort_song_list);
        sort_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is offered only once both lists are loaded, so either choice has data
                // to show.
                if (mSongData.size() > 0 && mSongDataAlphabetic.size() > 0) {
                    PopupMenu popup = new PopupMenu(mActivity, v);
                    MenuInflater inflater = popup.getMenuInflater();
                    inflater.inflate(R.menu.menu_sort, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Each choice builds a new adapter over the matching list and records
                            // the choice in mSortList for the play button.
                            switch (item.getItemId()) {
                                case R.id.menu_sort_popular:
                                    mAdapter = new AdapterSongItem(mSongData, mActivity);
                                    mSongList.setAdapter(mAdapter);
                                    mSortList = false;
                                    return true;
                                case R.id.menu_sort_alphabetic:
                                    mAdapter = new AdapterSongItem(mSongDataAlphabetic, mActivity);
                                    mSongList.setAdapter(mAdapter);
                                    mSortList = true;
                                    return true;
                                default:
                                    return false;
                            }
                        }
                    });
                    popup.show();
                }
            }
        });
        Button play_list = mRootView.findViewById(R.id.ib_song_list_play);
        play_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play-all always starts at index 0 of the list that is currently shown.
                if (mSortList)
                    mActivity.setSmallPlayer(mSongDataAlphabetic, 0);
                else
                    mActivity.setSmallPlayer(mSongData, 0);
            }
        });
    }

    //get song list
    private void getSongList() {
        mActivity.showProgressLoading();
        // Requests at most 150 songs for mArtistId; the list is filled only when the callback
        // runs, after onActivityCreated has returned.
        RestClient.getApiService().GetArtistDetailSongs(mArtistId, 150).enqueue(new Callback<DataSongs>() {
            @Override
            public void onResponse(Call<DataSongs> call, Response<DataSongs> response) {
                if (response.isSuccessful()) {
                    DataSongs mData = response.body();
                    if (mData != null) {
                        // false gives the popular order and true the alphabetical order, both
                        // from the same response.
                        mSongData = mData.getResults(false);
                        mSongDataAlphabetic = mData.getResults(true);
                        setSongListAdapter();
                        mActivity.hiddenProgressLoading();
                        return;
                    }
                }
                // An error status or an empty body is a failure too.
                onFailure(call, null);
            }

            @Override
            public void onFailure(Call<DataSongs> call, Throwable t) {
                mActivity.hiddenProgressLoading();
                Toast.makeText(mActivity, mActivity.getResources().getString(R.string.error_list_song), Toast.LENGTH_SHORT).show();
                // Only mSongData is cleared, so mSongDataAlphabetic keeps any earlier contents.
                mSongData.clear();
            }
        });
    }

    private void findPositionView() {
        // Only a fragment opened from a Song searches. The first entry whose id equals the song's
        // id sets startAtPosition; for example, a match at the third entry sets it to 2.
        if (this.mSong == null || this.mSong.equals(""))
            return;
        //matching position
        for (int i = 0; i < mSongData.size(); i++) {
            Song mCompare = mSongData.get(i);
            if (this.mSong.getId().equals(mCompare.id)) {
                startAtPosition = i;
                break;
            }
        }
    }

    private void setSongListAdapter() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The position is found in mSongData, the popular order, because that is the list
                // attached just below.
                findPositionView();
                mAdapter = new AdapterSongItem(mSongData, mActivity);
                mSongList.setAdapter(mAdapter);
                // When the song is in the list, the whole list becomes the queue, and after 250 ms
                // playback starts at the song's index and the list scrolls to it.
                if (startAtPosition > -1 && mAutoPlay) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mActivity.setSmallPlayer(mSongData, startAtPosition);
                            mSongList.scrollToPosition(startAtPosition);
                        }
                    }, 250);

                } else if (mAutoPlay && mSong != null) {
                    // The song was passed but not found among the fetched songs, so it plays alone
                    // as a one-item queue.
                    ArrayList<Song> mDataTemporary = new ArrayList<>();
                    mDataTemporary.add(mSong);
                    mActivity.setSmallPlayer(mDataTemporary, 0);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        mSongData.clear();
        mSongDataAlphabetic.clear();
        mActivity.hiddenProgressLoading();
        // Clearing the static flag stops a song passed to this instance from auto-playing in the
        // next instance that loads.
        mAutoPlay = false;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Cleared here too, so if the view is rebuilt and setSongListAdapter runs again from
        // memory, the song is not started a second time.
        mAutoPlay = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mActivity.FireBaseSendScreen();
    }

    /**
     * Refreshes the favourite markers on the most recently attached adapter; a load or a sort must
     * have set mAdapter first.
     */
    public static void updateFavouriteSongList() {
        mAdapter.setSongFavouriteList();
        mAdapter.notifyDataSetChanged();
    }
}
