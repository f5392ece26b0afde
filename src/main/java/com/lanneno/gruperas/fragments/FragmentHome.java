/*
 * Builds the home screen: a horizontal strip of recommended playlists, a horizontal strip of
 * artists and a vertical list of top songs with favourite toggles. onActivityCreated sets up the
 * toolbar, lists and buttons, then for each section either binds data the fragment already holds
 * or calls that section's loader. Each loader parses cached JSON from the Config preferences, or
 * calls the REST API when that cache is empty or Config.GetExpireList is set, then writes the
 * fresh result back to the cache. The song data, favourites, activity and root view are static, so
 * the static updateFavouriteSongList can redraw the song rows without an instance.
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

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.query.Select;
import com.lanneno.gruperas.ActivityMain;
import com.lanneno.gruperas.Pojo.Artist;
import com.lanneno.gruperas.Pojo.DataArtists;
import com.lanneno.gruperas.Pojo.DataPlaylist;
import com.lanneno.gruperas.Pojo.DataSongs;
import com.lanneno.gruperas.Pojo.Playlist;
import com.lanneno.gruperas.R;
import com.lanneno.gruperas.adapters.AdapterArtistItem;
import com.lanneno.gruperas.adapters.AdapterPlaylistItem;
import com.lanneno.gruperas.extras.Config;
import com.lanneno.gruperas.extras.Utils;
import com.lanneno.gruperas.model.Song;
import com.lanneno.gruperas.rest.RestClient;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressWarnings("CanBeFinal")
public class FragmentHome extends Fragment {

    /**
     * Playlists and artists live on the instance, so when this fragment returns from the back
     * stack with a new view the lists are still filled and only the adapters are rebuilt, with no
     * network call.
     */
    private ArrayList<Playlist> mPlaylistData = new ArrayList<Playlist>();
    private ArrayList<Artist> mArtistData = new ArrayList<Artist>();
    /**
     * Static so the static setSongListAdapter can read it; each load replaces the whole list
     * rather than appending to it.
     */
    private static ArrayList<com.lanneno.gruperas.Pojo.Song> mSongData = new ArrayList<com.lanneno.gruperas.Pojo.Song>();

    private NestedScrollView mSVHome;
    private RecyclerView mPlaylistRecommendedList, mArtistList;

    /**
     * Both are overwritten by every onCreateView and read by the static song methods, which
     * therefore need a view to have been created first.
     */
    private static ActivityMain mActivity;
    private static View mRootView;
    /**
     * Passed to getResults on both the API path and the cache path, so both cut the song list the
     * same way.
     */
    private int TOTAL_TOP_SONGS = 10; // limit

    // favourite songs stored locally
    private static List<Song> mSongFavouriteList;
    private AdapterArtistItem mAdapterArtist;
    private AdapterPlaylistItem mAdapterPlaylist;

    // create an instance of this fragment
    public static FragmentHome newInstance() {
        return new FragmentHome();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (container == null) {
            // Without a parent container no view is inflated and the static activity and view
            // references are not set.
            return null;
        }
        mActivity = (ActivityMain) getActivity();
        mRootView = inflater.inflate(R.layout.fragment_home, container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Config.CURRENT_FRAGMENT = Config.HOME;

        if (mActivity.mIsShowTextSearch) {
            mActivity.hideSearchField();
        }

        // Runs before the three loaders at the end of this method, whose cache checks read
        // Config.GetExpireList.
        Utils.getExpireList(mActivity);

        mActivity.showToolbar(0);

        mActivity.setNavIconHome();
        mActivity.setBackgroundDefaultToolbar();
        mActivity.setTitleToolbar(getResources().getString(R.string.app_name));
        mActivity.showFavoriteItem(false);

        mPlaylistRecommendedList = mRootView.findViewById(R.id.rv_playlist_list);
        mPlaylistRecommendedList.setHasFixedSize(true);
        LinearLayoutManager layout = new LinearLayoutManager(mActivity);
        layout.setOrientation(LinearLayoutManager.HORIZONTAL);
        mPlaylistRecommendedList.setLayoutManager(layout);
        // An empty adapter is attached at once; setPlaylistRecommendedAdapter later swaps in one
        // built with data, and the artist list below works the same way.
        mPlaylistRecommendedList.setAdapter(new AdapterPlaylistItem());

        mArtistList = mRootView.findViewById(R.id.rv_artist_list);
        mArtistList.setHasFixedSize(true);
        LinearLayoutManager layoutArtist = new LinearLayoutManager(mActivity);
        layoutArtist.setOrientation(LinearLayoutManager.HORIZONTAL);
        mArtistList.setLayoutManager(layoutArtist);
        mArtistList.setAdapter(new  AdapterArtistItem());

        mSVHome = mRootView.findViewById(R.id.sv_home);
        mSVHome.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // hide the toolbar while scrolling down, show it while scrolling up
                if (scrollY > oldScrollY) {
                    // HIDE ANIMATING TOOLBAR
                    mActivity.hideAnimatedToolbar();
                }

                // Equal positions (no vertical movement) change nothing.
                if (scrollY < oldScrollY) {
                    // SHOW ANIMATING TOOLBAR
                    mActivity.showAnimatedToolbar();
                }

            }
        });

        Button mBtnTopSongList = mRootView.findViewById(R.id.btn_top_songs_list);
        mBtnTopSongList.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mActivity.showAnimatedToolbar();
                FragmentTopSongList mFragmentAll = FragmentTopSongList.newInstance();
                FragmentManager manager = mActivity.getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.replace(R.id.main_layout, mFragmentAll);
                // Added to the back stack so Back returns to this fragment, which keeps its
                // playlist and artist lists.
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        Button mMoreArtist = mRootView.findViewById(R.id.btn_more_artist);
        mMoreArtist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentArtistList mFragmentAll = FragmentArtistList.newInstance();
                FragmentManager manager = mActivity.getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.replace(R.id.main_layout, mFragmentAll);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        // An empty list means nothing has loaded yet or the last request failed (failures clear
        // the list), so it is fetched again; otherwise the held data is only bound.
        if (mPlaylistData.size() == 0){
            getPlaylistRecommended();
        } else {
            setPlaylistRecommendedAdapter();
        }

        if (mArtistData.size() == 0){
            getArtistList();
        } else {
            setArtistListAdapter();
        }

        // Favourites are read before the song rows are built because each row's heart icon is
        // chosen by checking this list.
        setSongFavoriteList();
        if (mSongData.size() == 0){
            getSongList();
        } else {
            setSongListAdapter();
        }

    }

    // get top songs, from the cache or from the API
    public void getSongList()
    {
        // Example: with no cached JSON (empty string) or GetExpireList true, the API is called;
        // with cached JSON and GetExpireList false, the cache is parsed and no request is made.
        if (Config.getPreference().getString(Config.TOP_SONGS_URL).equals("") || Config.GetExpireList)
        {
            Call<DataSongs> call = RestClient.getApiService().GetTopSongs();
            call.enqueue(new Callback<DataSongs>() {
                @Override
                public void onResponse(Call<DataSongs> call, Response<DataSongs> response) {
                    if (response.isSuccessful()){
                        DataSongs pojo = response.body();
                        if (pojo != null){
                            // The cache below is written only after a successful response that has
                            // a body.
                            mSongData = pojo.getResults(TOTAL_TOP_SONGS, false);
                            setSongListAdapter();

                            // updating preference
                            Gson gson = new Gson();
                            // The whole response object is cached, not the cut list, so the cache
                            // path can apply getResults again with the same limit.
                            String json = gson.toJson(pojo);
                            Config.getPreference().putString(Config.TOP_SONGS_URL, json);
                        }
                    }
                }

                @Override
                public void onFailure(Call<DataSongs> call, Throwable t) {
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.error_list_top), Toast.LENGTH_SHORT).show();
                    // Clearing keeps the size at 0, so the next onActivityCreated sends the
                    // request again.
                    mSongData.clear();
                }
            });
        }
        else
        {
            String json = Config.getPreference().getString(Config.TOP_SONGS_URL);
            Type type = new TypeToken<DataSongs>(){}.getType();
            DataSongs pojo = new Gson().fromJson(json, type);
            mSongData = pojo.getResults(TOTAL_TOP_SONGS, false);
            setSongListAdapter();
        }
    }

    // list song adapter
    private static void setSongListAdapter()
    {
        // Rows are built on the UI thread because this is reached from network callbacks and from
        // other screens through updateFavouriteSongList.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LinearLayout mLinearLayout = mRootView.findViewById(R.id.ly_song_list);
                // Rows are rebuilt from scratch on each call; without this, a second call would
                // add a duplicate set. Example: 10 songs give 10 rows at indexes 0 to 9.
                mLinearLayout.removeAllViews();

                for (int i = 0; i < mSongData.size(); i++)
                {
                    // Copied into a final local so each click listener keeps its own row index.
                    final int position = i;
                    final  com.lanneno.gruperas.Pojo.Song song = mSongData.get(i);

                    LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View view = inflater.inflate(R.layout.custom_topsong_item, null);

                    TextView mTitle = view.findViewById(R.id.tv_song_title);
                    mTitle.setText(song.getSong());
                    TextView mArtist = view.findViewById(R.id.tv_artist_title);
                    mArtist.setText(song.getArtist());
                    SimpleDraweeView mSimpleDraweeView = view.findViewById(R.id.f_artist_image);
                    mSimpleDraweeView.setImageURI(Uri.parse(song.getImage()));

                    ImageView mOptionMenu = view.findViewById(R.id.iv_menu_song);
                    mOptionMenu.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // show menu option song
                            mActivity.showSongMenu(song);
                        }
                    });

                    final ImageView mFavorite = view.findViewById(R.id.iv_song_favourite);
                    mFavorite.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Utils.AddSong picks the direction: true adds the song to the
                            // in-memory favourites and marks it in the player, false removes it
                            // and unmarks it. Every row is then redrawn so the icons match.
                            if (Utils.AddSong(mActivity, song))
                            {
                                mSongFavouriteList = Utils.AddAndRemoveFavouriteSong(song, mSongFavouriteList, true);
                                mActivity.doAsSongFavoriteInPlayer(true);
                            }
                            else
                            {
                                mSongFavouriteList = Utils.AddAndRemoveFavouriteSong(song, mSongFavouriteList, false);
                                mActivity.doAsSongFavoriteInPlayer(false);
                            }


                            // update ui song list
                            setSongListAdapter();
                        }
                    });

                    // Favourites get the filled heart in the primary colour; all other songs get
                    // the outline heart in title_1.
                    if (Utils.VerifySong(song, mSongFavouriteList))
                    {
                        mFavorite.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.ic_favorite1));
                        mFavorite.setColorFilter(ContextCompat.getColor(mActivity, R.color.colorPrimary));
                    }
                    else
                    {
                        mFavorite.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.ic_favorite));
                        mFavorite.setColorFilter(ContextCompat.getColor(mActivity, R.color.title_1));
                    }

                    mLinearLayout.addView(view, position, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    // Tapping a row passes the whole song list and this row's index to the small
                    // player.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // go to mini song play
                            mActivity.setSmallPlayer(mSongData, position);
                        }
                    });

                }


            }
        });

    }

    public void getArtistList()
    {
        // Uses the same cache-or-fetch rule as getSongList, but the cache holds the artist list
        // itself, so the cache path parses it straight into ArrayList<Artist>.
        if (Config.getPreference().getString(Config.TOP_ARTISTS_URL).equals("") || Config.GetExpireList)
        {
            Call<DataArtists> call = RestClient.getApiService().GetArtists();
            call.enqueue(new Callback<DataArtists>() {
                @Override
                public void onResponse(Call<DataArtists> call, Response<DataArtists> response) {
                    if (response.isSuccessful()){
                        DataArtists pojo = response.body();
                        if (pojo != null){
                            mArtistData = pojo.artists;
                            setArtistListAdapter();

                            // updating preference
                            Gson gson = new Gson();
                            String json = gson.toJson(mArtistData);
                            Config.getPreference().putString(Config.TOP_ARTISTS_URL, json);
                        }
                    }
                }

                @Override
                public void onFailure(Call<DataArtists> call, Throwable t) {
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.error_list_artist), Toast.LENGTH_SHORT).show();
                    // Cleared so the next onActivityCreated fetches again.
                    mArtistData.clear();
                }
            });
        }
        else
        {
            String artist = Config.getPreference().getString(Config.TOP_ARTISTS_URL);
            Type type = new TypeToken<ArrayList<Artist>>(){}.getType();
            mArtistData = new Gson().fromJson(artist, type);
            setArtistListAdapter();
        }
    }

    // list artist adapter
    private void setArtistListAdapter()
    {
        // Each time data arrives, a new adapter replaces the placeholder or the previous adapter.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapterArtist = new AdapterArtistItem(mActivity, mArtistData);
                mArtistList.setAdapter(mAdapterArtist);
            }
        });
    }

    public void getPlaylistRecommended()
    {
        // Uses the same rule again; the cached JSON is the list returned by getResults and is read
        // back as ArrayList<Playlist>.
        if (Config.getPreference().getString(Config.TOP_PLAYLISTS_URL).equals("") || Config.GetExpireList)
        {
            Call<DataPlaylist> call = RestClient.getApiService().GetPlaylistRecommended();
            call.enqueue(new Callback<DataPlaylist>() {
                @Override
                public void onResponse(Call<DataPlaylist> call, Response<DataPlaylist> response) {
                    if (response.isSuccessful()){
                        DataPlaylist pojo = response.body();
                        if (pojo != null){
                            mPlaylistData = pojo.getResults();
                            setPlaylistRecommendedAdapter();

                            // updating preference
                            Gson gson = new Gson();
                            String json = gson.toJson(mPlaylistData);
                            Config.getPreference().putString(Config.TOP_PLAYLISTS_URL, json);
                        }
                    }
                }

                @Override
                public void onFailure(Call<DataPlaylist> call, Throwable t) {
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.error_list_playlist), Toast.LENGTH_SHORT).show();
                    mPlaylistData.clear();
                }
            });
        }
        else
        {
            String playlist = Config.getPreference().getString(Config.TOP_PLAYLISTS_URL);
            Type type = new TypeToken<ArrayList<Playlist>>(){}.getType();
            mPlaylistData = new Gson().fromJson(playlist, type);
            setPlaylistRecommendedAdapter();
        }
    }

    // playlist horizontal adapter
    private void setPlaylistRecommendedAdapter()
    {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapterPlaylist = new AdapterPlaylistItem(mActivity, mPlaylistData);
                mPlaylistRecommendedList.setAdapter(mAdapterPlaylist);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Clears the held data so a new fragment loads again; because mSongData is static, it is
        // emptied for every user of it.
        mPlaylistData.clear();
        mArtistData.clear();
        mSongData.clear();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        mActivity.FireBaseSendScreen();
    }

    /**
     * Entry point for other screens after a favourite changes: reloads favourites from the
     * database, then redraws the song rows. It needs the static activity and root view from an
     * earlier onCreateView.
     */
    public static void updateFavouriteSongList(){
        setSongFavoriteList();
        setSongListAdapter();
    }

    private static void setSongFavoriteList(){
        try{
            // Reads every stored Song row through ActiveAndroid; on an exception the previous list
            // stays, which is null before the first successful read.
            mSongFavouriteList = new Select().from(Song.class).execute();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

}
