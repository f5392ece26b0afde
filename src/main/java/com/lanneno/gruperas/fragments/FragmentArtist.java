/*
 * Shows one artist's detail screen: a header image with a blurred copy behind it, the artist's
 * songs as inflated rows, a horizontal album list and a horizontal list of other artists. The
 * artist arrives through newInstance as a serialized argument, and onCreateView reads it back.
 * onActivityCreated then wires the views and starts the song and album loads at once, with the
 * artist list one second later. Each load reads a preference cache under its own key and calls the
 * REST service when that entry is empty or Config.GetExpireList is set, storing the JSON on
 * success. The root view, activity, song list, favourites and two buttons are static, so
 * setSongListAdapter and updateFavouriteSongList act on the views of the most recently created
 * instance.
 */
package com.lanneno.gruperas.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.query.Select;
import com.lanneno.gruperas.ActivityMain;
import com.lanneno.gruperas.Pojo.Album;
import com.lanneno.gruperas.Pojo.Artist;
import com.lanneno.gruperas.Pojo.DataAlbums;
import com.lanneno.gruperas.Pojo.DataArtists;
import com.lanneno.gruperas.Pojo.DataSongs;
import com.lanneno.gruperas.R;
import com.lanneno.gruperas.adapters.AdapterAlbumItem;
import com.lanneno.gruperas.adapters.AdapterArtistItem;
import com.lanneno.gruperas.extras.Config;
import com.lanneno.gruperas.extras.Utils;
import com.lanneno.gruperas.model.Song;
import com.lanneno.gruperas.rest.RestClient;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentArtist extends Fragment {

    private static final String ARGUMENTS_KEY = "arguments_key";

    /**
     * Static so the static row builder can reach the views; each new instance's onCreateView
     * overwrites them.
     */
    private static View mRootView;
    private static ActivityMain mActivity;
    private static Button mMoreSongs;
    private static Button mArtistPlay;

    /**
     * Read back from the arguments in onCreateView; the song callbacks compare its id against the
     * id they were started for.
     */
    public static Artist mArtist;
    /**
     * Set in newInstance, before the fragment exists, from the artist passed in.
     */
    public static String mId = "";

    private Button mMoreAlbums;
    private Button mMoreArtist;
    private RecyclerView mArtistList;
    private NestedScrollView mScrollArtistDetail;
    private LinearLayout mAlbumTitleListLayout;
    private LinearLayout mAlbumListLayout;
    private RecyclerView mAlbumsList;
    private AdapterAlbumItem mAdapterAlbum;

    /**
     * Favourite songs as rows of the local database; each song row's heart icon is drawn from this
     * list.
     */
    private static List<Song> mSongFavouriteList;
    /**
     * Songs of the artist on screen; setSongListAdapter builds one row per entry, and the play
     * buttons pass this list to the player.
     */
    private static ArrayList<com.lanneno.gruperas.Pojo.Song> mSongData = new ArrayList<>();
    private ArrayList<Album> mAlbumData = new ArrayList<>();

    /**
     * Last vertical scroll offset of the detail scroll view; reset in onDestroy.
     */
    private int scrollDy = 0;
    private ArrayList<Artist> mArtistData = new ArrayList<>();

    public static FragmentArtist newInstance(Artist item) {
        mId = item.id;
        FragmentArtist fragment = new FragmentArtist();
        Bundle args = new Bundle();
        args.putSerializable(ARGUMENTS_KEY, item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns no view when there is no parent container to inflate into.
        if (container == null) {
            return null;
        }

        // Config.CURRENT_ARTIST exposes the same object to code outside this class and is cleared
        // again in onDestroy.
        mArtist = (Artist) getArguments().getSerializable(ARGUMENTS_KEY);
        Config.CURRENT_ARTIST = mArtist;

        mActivity = (ActivityMain) getActivity();
        mRootView = inflater.inflate(R.layout.fragment_artist, container, false);

        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The toolbar starts transparent with an empty title so the header image shows through;
        // the scroll listener below switches it.
        Config.CURRENT_FRAGMENT = Config.ARTIST;

        mActivity.setNavIconBack();
        mActivity.setBackgroundTransparentToolbar();
        mActivity.setTitleToolbar("");
        mActivity.showAnimatedToolbar();
        mActivity.showFavoriteItem(true);

        mArtistPlay = mRootView.findViewById(R.id.ib_artist_play);
        // Both buttons stay hidden until setSongListAdapter finds at least one song.
        mArtistPlay.setVisibility(View.GONE);

        mMoreSongs = mRootView.findViewById(R.id.btn_more_songs);
        mMoreSongs.setVisibility(View.GONE);

        mMoreAlbums = mRootView.findViewById(R.id.btn_more_albums);
        mMoreArtist = mRootView.findViewById(R.id.btn_more_artists);

        mAlbumTitleListLayout = mRootView.findViewById(R.id.ly_title_album_list);
        mAlbumListLayout = mRootView.findViewById(R.id.ly_album_list);

        mArtistList = mRootView.findViewById(R.id.rv_artists_list);
        mArtistList.setHasFixedSize(true);
        LinearLayoutManager lmr = new LinearLayoutManager(mActivity);
        lmr.setOrientation(LinearLayoutManager.HORIZONTAL);
        mArtistList.setLayoutManager(lmr);
        // Starts with an empty adapter; setArtistListAdapter replaces it once artists are loaded.
        mArtistList.setAdapter(new AdapterArtistItem());

        // When the artist is already stored as a favourite, the toolbar's favourite item is shown
        // as checked.
        boolean isFavorite = Utils.VerifyArtistFavorite(mArtist.getId());
        if (isFavorite) {
            mActivity.checkFavoriteArtist();
        }

        SimpleDraweeView mArtistImage = mRootView.findViewById(R.id.f_artist_image);
        mArtistImage.setImageURI(Uri.parse(mArtist.getImage()));

        final SimpleDraweeView mArtistBackground = mRootView.findViewById(R.id.f_artist_background);
        mArtistBackground.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);

        // The same image URI feeds the background, blurred by Fresco's iterative box blur with the
        // argument 20; passing the old controller lets Fresco reuse it.
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(mArtist.getImage()))
                .setPostprocessor(new IterativeBoxBlurPostProcessor(20)).build();

        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(imageRequest)
                .setOldController(mArtistBackground.getController())
                .build();

        mArtistBackground.setController(controller);

        TextView mArtistTitle = mRootView.findViewById(R.id.tv_artist_title);
        mArtistTitle.setText(mArtist.getArtist());

        final AppBarLayout appBarLayout = mRootView.findViewById(R.id.al_artist_layout);

        mScrollArtistDetail = mRootView.findViewById(R.id.sv_artist_detail);
        mScrollArtistDetail.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                scrollDy = scrollY;
                // A scroll offset above 15 px (for example 16) gives a solid toolbar titled with
                // the artist name and collapses the app bar without animation. An offset of 0 to
                // 15 restores the transparent, untitled toolbar. The collapse call is made only on
                // API 18 and later.
                if (scrollDy > 15) {
                    mActivity.setBackgroundDefaultToolbar();
                    mActivity.setTitleToolbar(mArtist.getArtist());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        appBarLayout.setExpanded(false, false);
                    }
                } else {
                    mActivity.setBackgroundTransparentToolbar();
                    mActivity.setTitleToolbar("");
                }
            }
        });

        mAlbumsList = mRootView.findViewById(R.id.rv_albums_list);
        mAlbumsList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mAlbumsList.setLayoutManager(layoutManager);
        mAlbumsList.setAdapter(new AdapterAlbumItem());

        // Favourites are read before the songs so each row's heart can be drawn from the database
        // as it stands now.
        setSongFavoriteList();
        getSongList();
        getAlbumList();

        mArtistPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plays the whole song list starting at the first song.
                mActivity.setSmallPlayer(mSongData, 0);
            }
        });

        mMoreSongs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each "more" button replaces the main layout and adds the transaction to the back
                // stack, so Back returns to this screen.
                FragmentArtistSongs fragmentArtistSongs = FragmentArtistSongs.newInstance(mArtist);
                FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.main_layout, fragmentArtistSongs);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        mMoreAlbums.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentAlbumsList fragmentAlbumsList = FragmentAlbumsList.newInstance(mArtist);
                FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.main_layout, fragmentAlbumsList);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        mMoreArtist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentArtistList fragmentArtistList = FragmentArtistList.newInstance();
                FragmentTransaction transaction = mActivity.getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.main_layout, fragmentArtistList);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        // The Handler is created on the thread that runs onActivityCreated and starts the artist
        // list load after 1000 ms.
        final Handler handler = new Handler();
        handler.postDelayed(getRunnableArtistList(), 1000);
    }

    private Runnable getRunnableArtistList() {
        return new Runnable() {
            @Override
            public void run() {
                getArtistList();
            }
        };
    }

    /**
     * Cache key is the artist id appended to a fixed prefix; for example, id "42" gives
     * "/artist-songs.json.42". The network answer is cached as the whole DataSongs object, so the
     * cached branch parses DataSongs and takes its results. The progress indicator shown first is
     * hidden on success, on failure and on the cached path.
     */
    public void getSongList() {
        mActivity.showProgressLoading();

        // Captured in a final local so both callbacks can check it against the artist that is on
        // screen when the answer arrives.
        final String artistId = mArtist.getId();
        final String url_cache = "/artist-songs.json." + artistId;

        // Goes to the network when nothing is cached or when the global expire flag asks for fresh
        // lists.
        if (Config.getPreference().getString(url_cache).equals("") || Config.GetExpireList) {
            RestClient.getApiService().GetArtistDetailSongs(artistId, 15).enqueue(new Callback<DataSongs>() {
                @Override
                public void onResponse(Call<DataSongs> call, Response<DataSongs> response) {
                    // A late answer for an artist no longer shown is dropped, so it cannot
                    // replace the shared song list of the artist on screen.
                    if (!artistId.equals(mArtist.getId())) return;
                    if (response.isSuccessful()) {
                        DataSongs result = response.body();
                        if (result != null) {
                            // Replaces the shared list reference rather than filling the old list.
                            mSongData = result.getResults();

                            setSongListAdapter();
                            mActivity.hiddenProgressLoading();

                            // Only a successful, non-empty answer is written to the cache.
                            String json = new Gson().toJson(result);
                            Config.getPreference().putString(url_cache, json);
                            return;
                        }
                    }
                    // An error status or an empty body is a failure too.
                    onFailure(call, null);
                }

                @Override
                public void onFailure(Call<DataSongs> call, Throwable t) {
                    if (!artistId.equals(mArtist.getId())) return;
                    mActivity.hiddenProgressLoading();
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.error_list_song), Toast.LENGTH_SHORT).show();
                    // When reached from onResponse, t is null; the toast does not read it.
                    mSongData.clear();
                }
            });
        } else {
            // The cached path runs synchronously on the calling thread; setSongListAdapter still
            // posts its work to the UI thread.
            String json = Config.getPreference().getString(url_cache);
            Type type = new TypeToken<DataSongs>() {
            }.getType();

            DataSongs result = new Gson().fromJson(json, type);
            mSongData = result.getResults();

            setSongListAdapter();
            mActivity.hiddenProgressLoading();
        }
    }

    /**
     * Rebuilds every row from scratch on each call: it removes all children, then inflates one row
     * per song in list order. Work is posted with runOnUiThread, so network callbacks and outside
     * callers may call it from any thread.
     */
    public static void setSongListAdapter() {

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LinearLayout sl = mRootView.findViewById(R.id.ly_songs_list);
                sl.removeAllViews();

                for (int i = 0, size = mSongData.size(); i < size; i++) {
                    final com.lanneno.gruperas.Pojo.Song song = mSongData.get(i);
                    // Copied into a final local so the row's click listener plays from this row's
                    // index.
                    final int position = i;

                    LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View v = inflater.inflate(R.layout.custom_artist_song_item, null);

                    TextView index = v.findViewById(R.id.tv_index_song);
                    // The visible number is 1-based; the first song shows "1".
                    index.setText("" + (i + 1));

                    TextView title = v.findViewById(R.id.tv_song_name);
                    title.setText(song.getSong());

                    TextView artist = v.findViewById(R.id.tv_artist_name);
                    artist.setText(song.getArtist());

                    ImageView menu = v.findViewById(R.id.iv_menu_options);
                    menu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mActivity.showSongMenu(song);
                        }
                    });

                    final ImageView favourite = v.findViewById(R.id.iv_song_favourite);
                    favourite.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The result of Utils.AddSong decides whether the song is added to or
                            // removed from the in-memory favourite list and how the player's
                            // favourite state is set.
                            boolean isFavorite = Utils.AddSong(mActivity, song);
                            if (isFavorite) {
                                mSongFavouriteList = Utils.AddAndRemoveFavouriteSong(song, mSongFavouriteList, true);
                                mActivity.doAsSongFavoriteInPlayer(true);
                            } else {
                                mSongFavouriteList = Utils.AddAndRemoveFavouriteSong(song, mSongFavouriteList, false);
                                mActivity.doAsSongFavoriteInPlayer(false);
                            }
                            // Redraws all rows so every heart icon matches the updated favourite
                            // list.
                            setSongListAdapter();
                        }
                    });

                    // The filled, primary-coloured heart marks a favourite; the outline heart in
                    // the title colour marks the rest.
                    boolean isFavorite = Utils.VerifySong(song, mSongFavouriteList);
                    if (isFavorite) {
                        favourite.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.ic_favorite1));
                        favourite.setColorFilter(ContextCompat.getColor(mActivity, R.color.colorPrimary));
                    } else {
                        favourite.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.ic_favorite));
                        favourite.setColorFilter(ContextCompat.getColor(mActivity, R.color.title_1));
                    }

                    // Adding at index i keeps the rows in the same order as mSongData.
                    sl.addView(v, i, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mActivity.setSmallPlayer(mSongData, position);
                        }
                    });
                }

                // The play and "more songs" buttons are shown once at least one song exists; this
                // method never hides them.
                if (mSongData.size() > 0) {
                    mArtistPlay.setVisibility(View.VISIBLE);
                    mMoreSongs.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * Cache key is "/albums.json.V1." followed by the artist id. Unlike the songs, only the album
     * list is cached, not the response wrapper, so the cached branch parses an ArrayList of Album
     * directly.
     */
    public void getAlbumList() {

        final String url_cache = "/albums.json.V1." + mArtist.getId();

        if (Config.getPreference().getString(url_cache).equals("") || Config.GetExpireList) {
            RestClient.getApiService().GetArtistDetailAlbums(mArtist.getId()).enqueue(new Callback<DataAlbums>() {
                @Override
                public void onResponse(Call<DataAlbums> call, Response<DataAlbums> response) {
                    if (response.isSuccessful()) {
                        DataAlbums result = response.body();
                        if (result != null) {
                            mAlbumData = result.getResults();
                            setAlbumListAdapter();

                            // Serialises the list alone, matching the ArrayList<Album> type token
                            // used when reading the cache back.
                            String json = new Gson().toJson(mAlbumData);
                            Config.getPreference().putString(url_cache, json);
                        }
                    }
                }

                @Override
                public void onFailure(Call<DataAlbums> call, Throwable t) {
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.error_list_albums), Toast.LENGTH_SHORT).show();
                    mAlbumData.clear();
                }
            });
        } else {
            String json = Config.getPreference().getString(url_cache);
            Type type = new TypeToken<ArrayList<Album>>() {
            }.getType();

            mAlbumData = new Gson().fromJson(json, type);
            setAlbumListAdapter();
        }
    }

    /**
     * Installs a new adapter on each call. When the list is empty, the album title and list
     * layouts are hidden; nothing here shows them again.
     */
    public void setAlbumListAdapter() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapterAlbum = new AdapterAlbumItem(mAlbumData, mActivity);
                mAlbumsList.setAdapter(mAdapterAlbum);

                if (mAlbumData.size() == 0) {
                    mAlbumListLayout.setVisibility(View.GONE);
                    mAlbumTitleListLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Uses one global cache key, not one per artist, so every artist screen shares the same cached
     * artist list.
     */
    public void getArtistList() {

        if (Config.getPreference().getString(Config.TOP_ALL_ARTISTS_URL).equals("") || Config.GetExpireList) {
            RestClient.getApiService().GetAllArtists().enqueue(new Callback<DataArtists>() {
                @Override
                public void onResponse(Call<DataArtists> call, Response<DataArtists> response) {
                    if (response.isSuccessful()) {
                        DataArtists result = response.body();
                        if (result != null) {
                            mArtistData = result.artists;
                            String json = new Gson().toJson(mArtistData);
                            Config.getPreference().putString(Config.TOP_ALL_ARTISTS_URL, json);
                            setArtistListAdapter();
                        }
                    }
                }

                @Override
                public void onFailure(Call<DataArtists> call, Throwable t) {
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.error_list_artist), Toast.LENGTH_SHORT).show();
                    mArtistData.clear();
                }
            });
        } else {
            String json = Config.getPreference().getString(Config.TOP_ALL_ARTISTS_URL);
            Type type = new TypeToken<ArrayList<Artist>>() {
            }.getType();
            mArtistData = new Gson().fromJson(json, type);
            setArtistListAdapter();
        }
    }

    private void setArtistListAdapter() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shuffles mArtistData in place, then copies up to its last 15 entries. With 40
                // artists, subList(25, 40) gives 15; with 6, subList(0, 6) gives all 6. The copy
                // means the adapter does not hold a view backed by mArtistData.
                Collections.shuffle(mArtistData);
                // Up to 15 random artists
                ArrayList<Artist> mListArtistShuffle =
                        new ArrayList<>(mArtistData.subList(Math.max(0, mArtistData.size() - 15), mArtistData.size()));
                AdapterArtistItem adapter = new AdapterArtistItem(mActivity, mListArtistShuffle);
                mArtistList.setAdapter(adapter);
            }
        });
    }

    @Override
    public void onDestroy() {
        // These lists are emptied when the fragment is destroyed; the song list is static and
        // shared with any other instance.
        mSongData.clear();
        mAlbumData.clear();

        scrollDy = 0;

        mActivity.hiddenProgressLoading();

        super.onDestroy();

        // Cleared after super.onDestroy so other code no longer sees this artist as current.
        Config.CURRENT_ARTIST = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        mActivity.FireBaseSendScreen();
    }

    /**
     * Reloads favourites from the database, then redraws the song rows of the most recently
     * created instance; it needs mActivity and mRootView to have been set by an earlier
     * onCreateView.
     */
    public static void updateFavouriteSongList() {
        setSongFavoriteList();
        setSongListAdapter();
    }

    /**
     * Reads every stored model.Song row with ActiveAndroid; if the query throws, the previous list
     * is kept and the stack trace is printed.
     */
    private static void setSongFavoriteList() {
        try {
            mSongFavouriteList = new Select().from(Song.class).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
