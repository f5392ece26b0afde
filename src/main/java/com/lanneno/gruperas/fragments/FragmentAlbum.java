/*
 * Shows one album's detail screen (cover, blurred background, titles and song list) and can start
 * playback of a chosen song once the list loads. A factory method puts the album, and optionally a
 * song, into the arguments bundle and sets the static autoplay flag. onCreateView reads the
 * arguments back, and onActivityCreated builds the views and calls getSongList. The songs come
 * from a JSON string cached in Config's preferences or, when that is empty or expired, from the
 * REST service. setSongListAdapter then installs the adapter on the UI thread and decides whether
 * to autoplay; the static adapter lets updateFavouriteSongList refresh favourites without an
 * instance.
 */
package com.lanneno.gruperas.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanneno.gruperas.ActivityMain;
import com.lanneno.gruperas.Pojo.Album;
import com.lanneno.gruperas.Pojo.DataSongs;
import com.lanneno.gruperas.Pojo.Song;
import com.lanneno.gruperas.R;
import com.lanneno.gruperas.adapters.AdapterAlbumSongItem;
import com.lanneno.gruperas.extras.Config;
import com.lanneno.gruperas.rest.RestClient;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentAlbum extends Fragment {

    /**
     * Bundle key under which the factory methods store the Album that onCreateView reads back.
     */
    private static final String ARGUMENTS_KEY = "arguments_key_album";
    /**
     * Bundle key for the optional song; it is absent when the one-argument factory is used, so
     * mSong is then null.
     */
    private static final String ARGUMENTS_KEY_SONG = "arguments_key_song";

    private View mRootView;
    private Album mAlbum;
    private ActivityMain mActivity;
    private RecyclerView mAlbumSongList;
    /**
     * Replaced wholesale by getSongList rather than appended to, and handed to the adapter and
     * player as the queue.
     */
    private ArrayList<Song> mSongData = new ArrayList<>();
    private Button mAlbumPlay;
    /**
     * Index of the selected song within mSongData, or -1 when there is no selected song or it was
     * not found.
     */
    private int startAtPosition = -1;

    private Handler mHandler = new Handler();
    /**
     * Static so updateFavouriteSongList can reach it; it holds the adapter built by whichever
     * instance loaded its list last.
     */
    private static AdapterAlbumSongItem mAdapter;
    private Song mSong;
    /**
     * Shared by every instance, so the most recent factory call decides it; onPause and onDestroy
     * clear it, so autoplay only happens if the list loads while the screen is active.
     */
    private static Boolean mAutoPlay = false;
    private String mCurrentSongId;

    public static FragmentAlbum newInstance(final Album album) {
        FragmentAlbum fragmentAlbum = new FragmentAlbum();
        Bundle args = new Bundle();
        args.putSerializable(ARGUMENTS_KEY, album);
        fragmentAlbum.setArguments(args);
        // Cleared here so a flag left over from a song-targeted instance does not make this one
        // autoplay.
        mAutoPlay = false;
        return fragmentAlbum;
    }

    /**
     * Sets autoplay; if song is not in the album's list, playback still starts with a one-song
     * queue holding just song.
     */
    public static FragmentAlbum newInstance(final Album album, final Song song) {
        FragmentAlbum fragmentAlbum = new FragmentAlbum();
        Bundle args = new Bundle();
        args.putSerializable(ARGUMENTS_KEY, album);
        args.putSerializable(ARGUMENTS_KEY_SONG, song);
        fragmentAlbum.setArguments(args);
        mAutoPlay = true;
        return fragmentAlbum;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            // We can't get anywhere unless we pass a container
            return null;
        }

        mAlbum = (Album) getArguments().getSerializable(ARGUMENTS_KEY);
        mSong = (Song) getArguments().getSerializable(ARGUMENTS_KEY_SONG);
        mActivity = (ActivityMain) getActivity();
        mRootView = inflater.inflate(R.layout.fragment_album, container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Config.CURRENT_FRAGMENT = Config.ALBUM;
        // Reset so an index found for an earlier view cannot trigger playback before this load
        // finishes.
        startAtPosition = -1;

        mActivity.setNavIconBack();
        mActivity.setBackgroundTransparentToolbar();
        mActivity.setTitleToolbar("");
        mActivity.showAnimatedToolbar();
        mActivity.showFavoriteItem(false);

        mAlbumPlay = mRootView.findViewById(R.id.ib_album_play);
        // Stays hidden until setSongListAdapter has at least one song to play.
        mAlbumPlay.setVisibility(View.GONE);

        SimpleDraweeView icon_album = mRootView.findViewById(R.id.f_album_image);
        icon_album.setImageURI(Uri.parse(mAlbum.getImage()));

        SimpleDraweeView backgroundImageView = mRootView.findViewById(R.id.f_album_background);
        backgroundImageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        // Same image as the cover, passed through Fresco's iterative box blur with radius 20 to
        // form the background.
        ImageRequest backgroundImageRequest = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(mAlbum.getImage()))
                .setPostprocessor(new IterativeBoxBlurPostProcessor(20))
                .build();
        DraweeController backgroundController = Fresco.newDraweeControllerBuilder()
                .setImageRequest(backgroundImageRequest)
                .setOldController(backgroundImageView.getController())
                .build();
        backgroundImageView.setController(backgroundController);

        TextView tv_album = mRootView.findViewById(R.id.tv_album_title);
        tv_album.setText(mAlbum.getAlbum());

        TextView tv_artist = mRootView.findViewById(R.id.tv_artist_title);
        tv_artist.setText(mAlbum.getArtist());

        mAlbumSongList = mRootView.findViewById(R.id.rv_album_song_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mAlbumSongList.setLayoutManager(layoutManager);
        mAlbumSongList.setHasFixedSize(true);
        // Empty placeholder adapter; setSongListAdapter swaps in the real one when data arrives.
        mAlbumSongList.setAdapter(new AdapterAlbumSongItem());

        getSongList();

        mAlbumSongList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            int scrollDy = 0; // running sum of dy values from onScrolled

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollDy = scrollDy + dy;
                // With downward scrolls of 15 then 10, the sum is 25 and the toolbar turns opaque
                // with the album title; scrolling back up by 10 gives 15, and it becomes
                // transparent with an empty title again.
                if (scrollDy > 20) {
                    mActivity.setBackgroundDefaultToolbar();
                    mActivity.setTitleToolbar(mAlbum.getAlbum());
                } else {
                    mActivity.setBackgroundTransparentToolbar();
                    mActivity.setTitleToolbar("");
                }
            }
        });

        mAlbumPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plays the whole album from the first song.
                mActivity.setSmallPlayer(mSongData, 0);
            }
        });
    }

    private void getSongList() {
        mActivity.showProgressLoading();

        // One cache entry per album; for album id 42 the key is "/album-songs.json.42".
        String url_cache = "/album-songs.json." + mAlbum.getId();

        // Goes to the network when the stored string is empty or Config.GetExpireList forces a
        // refresh; otherwise the cached JSON is used synchronously.
        if (Config.getPreference().getString(url_cache).equals("") || Config.GetExpireList) {

            Call<DataSongs> requestAlbumSongs = RestClient.getApiService().GetAlbumDetailSongs(mAlbum.getId());
            requestAlbumSongs.enqueue(new Callback<DataSongs>() {
                @Override
                public void onResponse(Call<DataSongs> call, Response<DataSongs> response) {
                    // An unsuccessful response or a null body writes no cache entry and is handled
                    // as a failure.
                    if (response.isSuccessful()) {
                        final DataSongs dataSongs = response.body();
                        if (dataSongs != null) {
                            mSongData = dataSongs.getResults();
                            setSongListAdapter();
                            mActivity.hiddenProgressLoading();

                            // The cache is written only after a non-null body has been shown, so a
                            // failed request never overwrites a good cached list.
                            String json = new Gson().toJson(mSongData);
                            Config.getPreference().putString(url_cache, json);
                            return;
                        }
                    }
                    // Reuses the failure path with a null Throwable, which onFailure never reads.
                    onFailure(call, null);
                }

                @Override
                public void onFailure(Call<DataSongs> call, Throwable t) {
                    mActivity.hiddenProgressLoading();
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.error_list_song), Toast.LENGTH_SHORT).show();
                    // Leaves the placeholder adapter in place, so the play button stays hidden.
                    mSongData.clear();
                }
            });

        } else {
            String json = Config.getPreference().getString(url_cache);
            // A TypeToken subclass is needed because Gson cannot recover the ArrayList<Song>
            // element type from a plain class literal.
            Type type = new TypeToken<ArrayList<Song>>() {
            }.getType();
            mSongData = new Gson().fromJson(json, type);
            setSongListAdapter();
            mActivity.hiddenProgressLoading();

        }

    }

    /**
     * Compares ids and stops at the first match, so with duplicates the earliest index wins; when
     * nothing matches, startAtPosition keeps its -1 from onActivityCreated.
     */
    private void findPositionView() {
        // Look for a row associated with the selected song
        if (mSong != null) {
            mCurrentSongId = mSong.getId();
            for (int i = 0; i < mSongData.size(); i++) {
                Song song = mSongData.get(i);
                if (mCurrentSongId.equals(song.id)) {
                    startAtPosition = i;
                    break;
                }
            }
        }
    }

    private void setSongListAdapter() {
        // Runs on the UI thread because it touches views; the cached path already calls it from
        // there.
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                findPositionView();
                mAdapter = new AdapterAlbumSongItem(mSongData, mActivity);
                mAlbumSongList.setAdapter(mAdapter);
                if (mSongData.size() > 0) {
                    mAlbumPlay.setVisibility(View.VISIBLE);
                }
                // For a selected song found at index 3, after 250 ms the player gets the full list
                // starting at 3 and the list scrolls to position 4.
                if (startAtPosition > -1 && mAutoPlay) {

                    // Start playback after a short delay
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mActivity.setSmallPlayer(mSongData, startAtPosition);
                            mAlbumSongList.scrollToPosition(startAtPosition + 1);
                        }
                    }, 250);

                } else if (mAutoPlay && mSong != null) {
                    final ArrayList<Song> temp = new ArrayList<>();
                    temp.add(mSong);
                    mActivity.setSmallPlayer(temp, 0);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Also hides the progress indicator in case a request is still pending when the fragment
        // goes away.
        mSongData.clear();
        mActivity.hiddenProgressLoading();
        mAutoPlay = false;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Clearing the flag here means coming back to this screen does not replay the song.
        mAutoPlay = false;
        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Firebase
        mActivity.FireBaseSendScreen();
    }

    /**
     * Acts on the static adapter of the last instance that loaded songs, reloading its favourite
     * data and redrawing every row.
     */
    public static void updateFavouriteSongList() {
        mAdapter.setSongFavouriteList();
        mAdapter.notifyDataSetChanged();
    }
}
