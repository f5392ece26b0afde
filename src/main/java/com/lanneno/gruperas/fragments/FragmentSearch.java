/*
 * Runs one search query against the REST service and lays out the answer as three hand-built lists
 * of songs, artists and albums inside the fragment's layout. newInstance stores the query in the
 * arguments, and onCreateView reads it back. onActivityCreated then sets up the activity's toolbar
 * and Config.CURRENT_FRAGMENT before getMusicSearch either fetches the result lists or reuses
 * them. Each set*ListAdapter method inflates one row per shown item on the UI thread and wires
 * clicks that replace main_layout with a detail fragment pushed on the back stack. A song row
 * opens its album when the song names one, found through a second request for the artist's albums,
 * and otherwise opens the artist's songs.
 */
package com.lanneno.gruperas.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lanneno.gruperas.ActivityMain;
import com.lanneno.gruperas.Pojo.Album;
import com.lanneno.gruperas.Pojo.Artist;
import com.lanneno.gruperas.Pojo.DataAlbums;
import com.lanneno.gruperas.Pojo.DataSearch;
import com.lanneno.gruperas.Pojo.Song;
import com.lanneno.gruperas.R;
import com.lanneno.gruperas.extras.Config;
import com.lanneno.gruperas.rest.RestClient;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows search results for one query in three sections: songs, artists and albums. Results sit in
 * this fragment's own lists, so they are reused when its view is rebuilt, e.g. on Back.
 */
public class FragmentSearch extends Fragment {

    /**
     * Bundle key for the query text; newInstance writes it and onCreateView reads it back.
     */
    private static final String ARG_QUERY = "param1";

    /**
     * Set anew for each song row by setSongList, so they only hold the row being built, while each
     * row's listeners capture their own song.
     */
    private LayoutInflater mCustomLayoutInflater;
    private View mCustomSongView;
    private TextView mCustomSongTitle, mCustomSongSubTitle;
    private ImageView mCustomMenuSong;
    private LinearLayout mCustomSongList;
    private SimpleDraweeView mArtistImage;
    /**
     * Per instance, so a later search does not replace what this one shows. onCreate empties all
     * three lists, so a new fragment always starts a fresh search.
     */
    private ArrayList<Artist> mArtistData = new ArrayList<>();
    private ArrayList<Song> mSongData = new ArrayList<>();
    private ArrayList<Album> mAlbumData = new ArrayList<>();

    /**
     * Cast in onCreateView, so the host must be ActivityMain; the toolbar, loader, song menu and
     * fragment manager are all reached through it.
     */
    private ActivityMain mActivity;
    private View mRootView;
    private String mQuery;
    private TextView mSearchResult, mArtistNoResult, mSongNoResult, mAlbumNoResult;
    /**
     * Shown only when there are more than ten songs; its click adds the remaining rows.
     */
    private Button mSeeMoreSongs;

    /**
     * Puts the query in the fragment's arguments rather than a field, so it is still there when
     * the framework re-creates the fragment.
     */
    public static FragmentSearch newInstance(String queryString) {
        FragmentSearch fragment = new FragmentSearch();
        Bundle args = new Bundle();
        args.putString(ARG_QUERY, queryString);
        fragment.setArguments(args);
        return fragment;
    }

    public FragmentSearch() {}

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSongData.clear();
        mArtistData.clear();
        mAlbumData.clear();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With no container there is nothing to attach to, so no view is made and mActivity and
        // mQuery are left unset.
        if (container == null) {
            return null;
        }

        mActivity = (ActivityMain)getActivity();
        mQuery = getArguments().getString(ARG_QUERY);
        mRootView = inflater.inflate(R.layout.fragment_search, container, false);

        return mRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Records in shared static state that the search screen is the current one.
        Config.CURRENT_FRAGMENT = Config.SEARCH;

        if (mActivity.mIsShowTextSearch)
            mActivity.hideSearchField();

        mActivity.setNavIconBack();
        mActivity.setBackgroundDefaultToolbar();
        mActivity.setTitleToolbar(getResources().getString(R.string.search));
        mActivity.showAnimatedToolbar();
        mActivity.showFavoriteItem(false);
        // These lookups go through the activity's view tree, which by now holds this fragment's
        // inflated layout; the song list is looked up in the fragment's own root instead.
        mSearchResult = mActivity.findViewById(R.id.tv_search_result);
        mSeeMoreSongs = mActivity.findViewById(R.id.btn_see_more_songs);
        mSongNoResult = mActivity.findViewById(R.id.tv_song_no_result);
        mArtistNoResult = mActivity.findViewById(R.id.tv_artist_no_result);
        mAlbumNoResult = mActivity.findViewById(R.id.tv_album_no_result);
        LinearLayout mSearchMainLayout = mActivity.findViewById(R.id.ly_search_conte);
        mCustomSongList = mRootView.findViewById(R.id.ly_search_song_list);

        // An empty query sends no request and leaves the result layout's visibility untouched.
        // Spaces become '+', so "red hot" is sent as "red+hot".
        if (!mQuery.equals("")) {
            getMusicSearch(mQuery.replace(" ", "+"));
            mSearchMainLayout.setVisibility(View.VISIBLE);
            mSearchResult.setText(mActivity.getResources().getString(R.string.result_for)+" "+mQuery);
        }
    }

    /**
     * Fetches only when the song list is empty; after Back the fragment instance keeps its lists,
     * so the rows are rebuilt from them without a new request. The song list alone decides this,
     * so a search that found only artists or albums is sent again. The loader shown here is hidden
     * on success, on failure and in the reuse branch.
     */
    public void getMusicSearch(final String querySearch) {
        try {
                mActivity.showProgressLoading();
                if (mSongData.size() == 0) {
                RestClient.getApiService().GetFullSearch(querySearch).enqueue(new Callback<DataSearch>() {
                    @Override
                    public void onResponse(Call<DataSearch> call, Response<DataSearch> response) {
                        if (response.isSuccessful()) {
                            DataSearch dataSearch = response.body();

                            if (dataSearch != null) {
                                // The response lists replace this fragment's lists, so the empty
                                // lists that onCreate cleared are swapped out rather than filled.
                                mSongData = dataSearch.getSongsResults();
                                setSongListAdapter();

                                mArtistData = dataSearch.getArtistResults();
                                setArtistListAdapter();

                                mAlbumData = dataSearch.getAlbumsResults();
                                setAlbumListAdapter();

                                // The return skips the onFailure call below, which is only for
                                // error statuses and null bodies.
                                mActivity.hiddenProgressLoading();
                                return;
                            }
                        }
                        // A non-2xx response or a null body is a failure too.
                        onFailure(call, null);
                    }

                    @Override
                    public void onFailure(Call<DataSearch> call, Throwable t) {
                        // Only a toast is shown; the three lists keep whatever they held before.
                        Toast.makeText(mActivity, mActivity.getResources().getString(R.string.search_error), Toast.LENGTH_SHORT).show();
                        mActivity.hiddenProgressLoading();
                    }
                });

            } else {
                setSongListAdapter();
                setArtistListAdapter();
                setAlbumListAdapter();
                mActivity.hiddenProgressLoading();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one row per album, with no cap, or shows the album no-result label when the list is
     * empty. The work is posted to the UI thread, so callers on any thread may use it.
     */
    public void setAlbumListAdapter() {

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    if (mAlbumData.size() > 0) {
                        LinearLayout mSearchAlbumList = mRootView.findViewById(R.id.ly_search_album_list);

                        for (int i = 0; i < mAlbumData.size(); i++) {

                            Album mAlbum = mAlbumData.get(i);
                            LayoutInflater mSearchAlbumInflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View mSearchAlbumCustomView = mSearchAlbumInflater.inflate(R.layout.custom_search_album_item, null);
                            TextView mAlbumName = mSearchAlbumCustomView.findViewById(R.id.tv_album_name);
                            mAlbumName.setText(mAlbum.getAlbum());

                            TextView mAlbumSongs = mSearchAlbumCustomView.findViewById(R.id.tv_total_songs);
                            mAlbumSongs.setText(mAlbum.getArtist());

                            SimpleDraweeView mAlbumImage = mSearchAlbumCustomView.findViewById(R.id.f_album_image);
                            // Uri.parse turns the image address into the URI the drawee view
                            // loads.
                            mAlbumImage.setImageURI(Uri.parse(mAlbum.getImage()));

                            // ViewGroup treats a negative index as "append", and the first row
                            // gets index 0 in the still empty list, so the rows end up in list
                            // order.
                            mSearchAlbumList.addView(mSearchAlbumCustomView, -i, new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT));

                            // The click looks the album up in mAlbumData at click time through
                            // this index.
                            final int mCurrent = i;
                            mSearchAlbumCustomView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Replacing main_layout and adding to the back stack lets Back
                                    // return here, where the kept lists are redrawn without a
                                    // request.
                                    FragmentAlbum fragmentAlbum = FragmentAlbum.newInstance(mAlbumData.get(mCurrent));
                                    FragmentTransaction fragmentTransaction = mActivity.getSupportFragmentManager().beginTransaction();
                                    fragmentTransaction.replace(R.id.main_layout, fragmentAlbum);
                                    fragmentTransaction.addToBackStack(null);
                                    fragmentTransaction.commit();
                                }
                            });
                        }
                    } else {
                        mAlbumNoResult.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows at most seven artists: with 12 results listSize is 7, with 3 it is 3. An empty list
     * shows the artist no-result label instead.
     */
    public void setArtistListAdapter() {

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {

                    if (mArtistData.size() > 0) {

                        LinearLayout searchArtistList = mRootView.findViewById(R.id.ly_search_artist_list);
                        int listSize = 7;

                        if (mArtistData.size() <= 7) {
                            listSize = mArtistData.size();
                        }

                        for (int i = 0; i < listSize; i++) {

                            // Final so that the click listener can capture this artist.
                            final Artist artist = mArtistData.get(i);
                            LayoutInflater customArtistLayoutInflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View customArtistView = customArtistLayoutInflater.inflate(R.layout.custom_search_artist_item, null);

                            TextView mArtistName = customArtistView.findViewById(R.id.tv_artist_name);
                            mArtistName.setText(artist.getArtist());

                            SimpleDraweeView artistImage = customArtistView.findViewById(R.id.f_artist_image);
                            artistImage.setImageURI(Uri.parse(artist.getImage()));

                            searchArtistList.addView(customArtistView, -i, new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT));

                            customArtistView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    FragmentArtist fragmentArtist = FragmentArtist.newInstance(artist);
                                    FragmentTransaction fragmentTransaction = mActivity.getSupportFragmentManager().beginTransaction();
                                    fragmentTransaction.replace(R.id.main_layout, fragmentArtist);
                                    fragmentTransaction.addToBackStack(null);
                                    fragmentTransaction.commit();
                                }
                            });
                        }
                    } else {
                        mArtistNoResult.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Shows the first ten songs and, if there are more, the see-more button. With 25 songs, rows 0
     * to 9 appear now and rows 10 to 24 on the click, after which the button hides so they are not
     * added twice. With exactly ten songs the button stays hidden.
     */
    public void setSongListAdapter() {

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {

                    if (mSongData.size() > 0) {
                        int listSize = mSongData.size() > 10 ? 10 : mSongData.size();
                        setSongList(0, listSize);

                        if (mSongData.size() > 10) {
                            mSeeMoreSongs.setVisibility(View.VISIBLE);

                            mSeeMoreSongs.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (mSongData.size() > 10) {
                                        setSongList(10, mSongData.size());
                                        mSeeMoreSongs.setVisibility(View.GONE);
                                    }
                                }
                            });
                        } else {
                            mSeeMoreSongs.setVisibility(View.GONE);
                        }

                    } else {
                        mSongNoResult.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Inflates a row for each song from startIndex up to, but not including, endIndex and appends
     * it to the song list; endIndex must not pass mSongData.size().
     */
    private void setSongList(int startIndex, int endIndex) {

        for (int i = startIndex; i < endIndex; i++) {
            final Song song = mSongData.get(i);
            mCustomLayoutInflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mCustomSongView = mCustomLayoutInflater.inflate(R.layout.custom_song_item, null);
            mCustomSongTitle = mCustomSongView.findViewById(R.id.tv_song_name);
            mCustomSongTitle.setText(song.getSong());

            mCustomSongSubTitle = mCustomSongView.findViewById(R.id.tv_artist_name);
            // A song with no artist name gets an empty subtitle.
            mCustomSongSubTitle.setText(song.getArtist() == null ? "" : song.getArtist().toUpperCase());

            mArtistImage = mCustomSongView.findViewById(R.id.f_artist_image);
            mArtistImage.setImageURI(Uri.parse(song.getImage()));

            ImageView mIsSongFavorite = mCustomSongView.findViewById(R.id.iv_song_favourite);
            // Search rows never show the favourite mark.
            mIsSongFavorite.setVisibility(View.GONE);

            mCustomMenuSong = mCustomSongView.findViewById(R.id.iv_menu_options);
            mCustomMenuSong.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The options icon hands the song to the activity's menu, while a tap on the
                    // rest of the row opens a list instead.
                    mActivity.showSongMenu(song);
                }
            });

            mCustomSongView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A song with a non-empty album name goes through the album lookup; a null or
                    // empty album opens the artist's songs directly.
                    if (song.album != null)
                        if (!song.getAlbum().equals("")  && !song.getAlbum().equals(null))
                            createAlbumSongList(song);
                        else
                            createSongList(song);

                    else
                        createSongList(song);
                }
            });

            mCustomSongList.addView(mCustomSongView, -i, new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Opens the artist-songs screen for this song, pushed on the back stack.
     */
    private void createSongList(Song song) {
        FragmentArtistSongs artistSongs =  FragmentArtistSongs.newInstance(song);
        FragmentTransaction fragmentTransactionSongList =  mActivity.getSupportFragmentManager().beginTransaction();
        fragmentTransactionSongList.replace(R.id.main_layout, artistSongs);
        fragmentTransactionSongList.addToBackStack(null);
        // Also reached from createAlbumSongList's answer, which may come after the state was saved.
        fragmentTransactionSongList.commitAllowingStateLoss();
    }

    /**
     * Requests the artist's albums by the song's artistId and opens the one whose slug equals the
     * song's album field, passing the song along. Nothing opens on an error status or a null body,
     * and a failed call only shows a toast.
     */
    private void createAlbumSongList(final Song song) {

        RestClient.getApiService().GetArtistDetailAlbums(song.artistId).enqueue(new Callback<DataAlbums>() {
            @Override
            public void onResponse(Call<DataAlbums> call, Response<DataAlbums> response) {
                if (response.isSuccessful()) {

                    DataAlbums dataAlbum = response.body();
                    if (dataAlbum != null) {
                        ArrayList<Album> albums = dataAlbum.getResults();
                        Album album = null;

                        // If no album's slug matches (or there is no album), the artist's songs
                        // are opened instead.
                        for (int i = 0; i < albums.size(); i++) {
                            album = albums.get(i);
                            if (song.album.equals(album.getSlug()))
                                break;
                        }
                        // After the loop, album is the last one checked, so this recheck tells a
                        // real match from a loop that ran out. With slugs a and b and song album
                        // b, the loop stops at b and that album opens; with song album c, album
                        // ends as b and the artist's songs open.
                        if (album == null || !song.album.equals(album.getSlug())) {
                            createSongList(song);
                            return;
                        }

                        FragmentAlbum fragmentAlbum = FragmentAlbum.newInstance(album, song);
                        FragmentTransaction fragmentTransaction = mActivity.getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.main_layout, fragmentAlbum);
                        fragmentTransaction.addToBackStack(null);
                        // The answer may come after the activity saved its state.
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                }
            }

            @Override
            public void onFailure(Call<DataAlbums> call, Throwable t) {
                Toast.makeText(mActivity, "Artist Album: "+ mActivity.getResources().getString(R.string.error_list), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Calls the activity's screen report each time the fragment resumes.
        mActivity.FireBaseSendScreen();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Hides the loader in case a request started by getMusicSearch is still pending when the
        // fragment is destroyed.
        mActivity.hiddenProgressLoading();
        super.onDestroy();
    }
}
