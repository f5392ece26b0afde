/*
 * Shows the songs saved locally for one user playlist and lets the user play them from the first
 * track. newInstance puts the playlist id and title into the arguments, onCreateView copies them
 * into fields, and onActivityCreated sets up the toolbar and list and then calls
 * getPlaylistSongList. That method reads the PlaylistSong rows for the id, copies each into a Song
 * and installs a new adapter. Because getPlaylistSongList is public and static, it works only on
 * the static id, list, activity and button, so onCreateView and onActivityCreated must have run
 * before any call.
 */
package com.lanneno.gruperas.fragments;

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
import com.lanneno.gruperas.Pojo.Song;
import com.lanneno.gruperas.R;
import com.lanneno.gruperas.adapters.AdapterMyPlayListSongItem;
import com.lanneno.gruperas.extras.Config;
import com.lanneno.gruperas.model.PlaylistSong;

import java.util.ArrayList;
import java.util.List;

public class FragmentMyPlaylistSong extends Fragment {

    /**
     * Keys under which newInstance stores the playlist id and title, read back in onCreateView.
     */
    private static final String ARGUMENTS_KEY_PLAYLIST_ID = "arguments_key_1";
    private static final String ARGUMENTS_KEY_PLAYLIST_TITLE = "arguments_key_2";
    /**
     * Static so that the static getPlaylistSongList can read it; it holds the id from the instance
     * whose onCreateView ran most recently.
     */
    private static long mPlaylistId;
    private String mPlaylistTitle;
    private View mRootView;
    private static RecyclerView mSongList;
    private static ActivityMain mActivity;
    private static Button mMyPlaylistPlay;
    /**
     * Rows from the last query; getPlaylistSongList clears it before refilling it, so repeated
     * calls don't pile up duplicates.
     */
    private static ArrayList<PlaylistSong> mSongData = new ArrayList<>();

    public FragmentMyPlaylistSong() {
        // Required empty public constructor
    }

    /**
     * Passing the values in the arguments bundle lets the system re-create the fragment with the
     * same playlist, which constructor parameters would not.
     */
    public static FragmentMyPlaylistSong newInstance(long playlist_id, String playlist_title) {
        FragmentMyPlaylistSong fragment = new FragmentMyPlaylistSong();
        Bundle bundle = new Bundle();
        bundle.putLong(ARGUMENTS_KEY_PLAYLIST_ID, playlist_id);
        bundle.putString(ARGUMENTS_KEY_PLAYLIST_TITLE, playlist_title);
        fragment.setArguments(bundle);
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
            // The arguments are expected to come from newInstance; without them getArguments()
            // returns null and these reads throw.
            mPlaylistId = getArguments().getLong(ARGUMENTS_KEY_PLAYLIST_ID);
            mPlaylistTitle = getArguments().getString(ARGUMENTS_KEY_PLAYLIST_TITLE);
            mActivity = (ActivityMain) getActivity();
            mRootView = inflater.inflate(R.layout.fragment_my_playlist_song, container, false);
            return mRootView;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Records in shared state which screen is showing, for code elsewhere that reads
        // Config.CURRENT_FRAGMENT.
        Config.CURRENT_FRAGMENT = Config.MYPLAYLIST_SONG;
        mActivity.setNavIconBack();
        mActivity.setBackgroundTransparentToolbar();
        mActivity.setTitleToolbar("");
        mActivity.showAnimatedToolbar();
        mActivity.showFavoriteItem(false);

        TextView tv_my_playlist_title = mRootView.findViewById(R.id.tv_my_playlist_title);
        tv_my_playlist_title.setText(mPlaylistTitle);
        mMyPlaylistPlay = mRootView.findViewById(R.id.ib_my_playlist_play);
        // The title and play button come from mRootView, but the list is looked up through the
        // activity's view hierarchy.
        mSongList = mActivity.findViewById(R.id.rv_my_playlist_detail);
        mSongList.setHasFixedSize(true);
        mSongList.setLayoutManager(new LinearLayoutManager(mActivity));

        // Loads the list before the scroll listener is attached, so the first fill does not change
        // the toolbar.
        getPlaylistSongList();

        mSongList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Running total of vertical scroll: with dy values of 6 and 6 it reaches 12, which is
            // above 10, so the toolbar turns solid with the title; a later dy of -5 brings it to 7
            // and the toolbar goes transparent with no title.
            int scrollDy = 0;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollDy = scrollDy + dy;
                if (scrollDy > 10) {
                    mActivity.setBackgroundDefaultToolbar();
                    mActivity.setTitleToolbar(mPlaylistTitle);
                } else {
                    mActivity.setBackgroundTransparentToolbar();
                    mActivity.setTitleToolbar("");
                }
            }
        });


    }

    public static void getPlaylistSongList() {
        mSongData.clear();
        // Selects every stored row whose Playlist column equals mPlaylistId, in the order the
        // query returns them.
        List<PlaylistSong> mData = new Select().from(PlaylistSong.class).where("Playlist = ?", mPlaylistId).execute();
        mSongData.addAll(mData);
        ArrayList<Song> songs = new ArrayList<>();
        for (int i = 0; i < mSongData.size(); i++) {
            PlaylistSong playlistSong = mSongData.get(i);
            Song song = new Song();
            song.setId(playlistSong.getSongId());
            song.setAlbum(playlistSong.getAlbum());
            song.setArtist(playlistSong.getArtist());
            // Copies each stored field onto a fresh Song; artistId is read from the field directly
            // and not through a getter.
            song.setArtistId(playlistSong.artistId);
            song.setDuration(playlistSong.getDuration());
            song.setImage1(playlistSong.getImage1());
            song.setMp3(playlistSong.getMp3());
            song.setSong(playlistSong.getSong());
            song.setUrl(playlistSong.getUrl());
            // Inserting at index i appends, since i always equals the current size of songs.
            songs.add(i, song);
        }
        // Each call builds a new adapter over the new list and replaces the one set before.
        AdapterMyPlayListSongItem adapter = new AdapterMyPlayListSongItem(songs, mActivity, mPlaylistId);
        mSongList.setAdapter(adapter);
        // With no songs, no click listener is installed by this call.
        if (songs.size()>0)
            mMyPlaylistPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Starts the player with the whole list converted above, beginning at position
                    // 0.
                    mActivity.setSmallPlayer(songs, 0);
                }
            });

    }


    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen every time the fragment resumes, not only when it is first created.
        mActivity.FireBaseSendScreen();
    }
}
