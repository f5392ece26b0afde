/*
 * Shows a remote playlist: its image, a blurred copy as background, its name and its songs.
 * newInstance serializes the Playlist into the arguments and onCreateView restores it.
 * onActivityCreated sets up the toolbar and an empty list and then calls getPlaylistDetail, which
 * takes the songs either from a JSON cache kept per playlist in preferences or from the REST API
 * through Retrofit, saving a successful reply to that cache. setPlaylistDetailAdapter then
 * installs the filled adapter on the UI thread and wires the play button. The adapter is kept in a
 * static field so the static updateFavouriteSongList can refresh the favourite marks from outside.
 */
package com.lanneno.gruperas.fragments;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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
import com.lanneno.gruperas.Pojo.DataSongs;
import com.lanneno.gruperas.Pojo.Playlist;
import com.lanneno.gruperas.Pojo.Song;
import com.lanneno.gruperas.R;
import com.lanneno.gruperas.adapters.AdapterPlaylistSongItem;
import com.lanneno.gruperas.extras.Config;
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentPlaylist extends Fragment {

    private static final String ARGUMENTS_KEY = "playlist_key";
    private Playlist mPlaylist;
    private View mRootView;
    private RecyclerView mPlaylistDetail;
    private ActivityMain mActivity;
    private Button mPlaylistPlay;
    private ArrayList<Song> mSongData = new ArrayList<>();
    /**
     * Static, so it holds the adapter set most recently by any instance; updateFavouriteSongList
     * relies on it.
     */
    private static AdapterPlaylistSongItem mAdapter;
    /**
     * Total vertical scroll, compared with 15 in the scroll listener and reset in onDestroy.
     */
    private int scrollDy=0;

    public static FragmentPlaylist newInstance(Playlist playlist) {
        FragmentPlaylist fragment = new FragmentPlaylist();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARGUMENTS_KEY, playlist);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (container == null) {
            // No container to attach to, so no view is created.
            return null;
        } else {
            // Restores the Playlist that newInstance serialized; a fragment created without
            // newInstance has no arguments here.
            mPlaylist = (Playlist) getArguments().getSerializable(ARGUMENTS_KEY);
            mActivity = (ActivityMain) getActivity();
            mRootView = inflater.inflate(R.layout.fragment_playlist, container, false);
            return mRootView;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Config.CURRENT_FRAGMENT = Config.PLAYLIST;
        mActivity.setNavIconBack();
        mActivity.setBackgroundTransparentToolbar();
        mActivity.setTitleToolbar("");
        mActivity.showAnimatedToolbar();
        mActivity.showFavoriteItem(false);
        mPlaylistPlay = mRootView.findViewById(R.id.ib_playlist_play);
        mPlaylistDetail = mRootView.findViewById(R.id.rv_playlist_detail);
        LinearLayoutManager llm = new LinearLayoutManager(mActivity);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        mPlaylistDetail.setLayoutManager(llm);
        mPlaylistDetail.setHasFixedSize(true);
        // An empty adapter lets the list lay out before the songs arrive; setPlaylistDetailAdapter
        // replaces it.
        mPlaylistDetail.setAdapter(new AdapterPlaylistSongItem());
        getPlaylistDetail();

        // The header image, background and title are looked up through the activity, not through
        // mRootView.
        SimpleDraweeView image = mActivity.findViewById(R.id.f_playlist_image);
        image.setImageURI(Uri.parse(mPlaylist.getImage()));
        SimpleDraweeView image_bg = mActivity.findViewById(R.id.f_playlist_background);
        image_bg.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        // The background uses the same image URI as the header but with a box blur of radius 20,
        // which Fresco applies after decoding.
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(mPlaylist.getImage()))
                .setPostprocessor(new IterativeBoxBlurPostProcessor(20))
                .build();
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(image_bg.getController())
                .build();
        image_bg.setController(controller);
        TextView tv_playlist_title = mActivity.findViewById(R.id.tv_playlist_title);
        tv_playlist_title.setText(mPlaylist.getName());

        final AppBarLayout appBarLayout = mRootView.findViewById(R.id.al_playlist_layout);
        mPlaylistDetail.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                scrollDy = scrollDy + dy;
                // For example, downward scrolls of 10 and 8 give 18, which is above 15, so the
                // toolbar turns solid with the playlist name and, on API 18 or newer, the app bar
                // collapses at once without animation; scrolling back to a total of 15 or less
                // makes the toolbar transparent again.
                if (scrollDy>15){
                    mActivity.setBackgroundDefaultToolbar();
                    mActivity.setTitleToolbar(mPlaylist.getName());
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        appBarLayout.setExpanded(false, false);
                    }
                } else {
                    mActivity.setBackgroundTransparentToolbar();
                    mActivity.setTitleToolbar("");
                }
            }
        });

    }

    private void getPlaylistDetail(){
        mActivity.showProgressLoading();
        // The cache key ends with the playlist id, so each playlist has its own entry; id 7 gives
        // "/playlist-songs.json.7".
        final String urlCache = "/playlist-songs.json."+mPlaylist.getId();
        // The cache is used only when its string is non-empty and Config.GetExpireList is false;
        // otherwise the songs are fetched again.
        if (!Config.getPreference().getString(urlCache).equals("")&&!Config.GetExpireList) {
            String json = Config.getPreference().getString(urlCache);
            // The TypeToken keeps the generic element type, so Gson builds Song objects rather
            // than plain maps.
            Type listType = new TypeToken<ArrayList<Song>>() {}.getType();
            mSongData = new Gson().fromJson(json, listType);
            setPlaylistDetailAdapter();
            mActivity.hiddenProgressLoading();
        } else {
            // enqueue runs the request asynchronously; the spinner stays visible until one of the
            // callbacks hides it.
            Call<DataSongs> call = RestClient.getApiService().GetPlaylistDetail(mPlaylist.getId());
            call.enqueue(new Callback<DataSongs>() {
                @Override
                public void onResponse(Call<DataSongs> call, Response<DataSongs> response) {
                    if (response.isSuccessful()) {
                        DataSongs data = response.body();
                        // A successful response with an empty body, or an unsuccessful one, writes
                        // nothing to the cache and is handled as a failure.
                        if (data != null) {
                            // The field now points to the list from the response, which the
                            // adapter and the cached JSON both use.
                            mSongData = data.getResults();
                            setPlaylistDetailAdapter();
                            mActivity.hiddenProgressLoading();
                            String json = new Gson().toJson(mSongData);
                            Config.getPreference().putString(urlCache, json);
                            return;
                        }
                    }
                    // Reuses the failure path; onFailure ignores the throwable, so passing null is
                    // harmless there.
                    onFailure(call, null);
                }

                @Override
                public void onFailure(Call<DataSongs> call, Throwable t) {
                    mActivity.hiddenProgressLoading();
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.error_list_song), Toast.LENGTH_SHORT).show();
                    // Empties the list, so a play listener installed earlier finds no songs.
                    mSongData.clear();
                }
            });
        }
    }

    private void setPlaylistDetailAdapter() {
        // runOnUiThread runs at once when already on the UI thread and otherwise posts the work to
        // it, so the list is always changed on that thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter = new AdapterPlaylistSongItem(mSongData, mActivity);
                mPlaylistDetail.setAdapter(mAdapter);
                // The listener reads the field when clicked, so it plays whatever mSongData holds
                // at that moment, starting from position 0.
                if (mSongData.size()>0)
                    mPlaylistPlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mActivity.setSmallPlayer(mSongData, 0);
                        }
                    });
            }
        });
    }

    /**
     * Requires an adapter to have been set by setPlaylistDetailAdapter; it reloads the favourite
     * marks and redraws every row.
     */
    public static void updateFavouriteSongList() {
        mAdapter.setSongFavouriteList();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        mSongData.clear();
        scrollDy=0;
        // Hides the spinner so it does not stay on screen if a request is still pending when the
        // fragment goes away.
        mActivity.hiddenProgressLoading();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        mActivity.FireBaseSendScreen();
    }
}
