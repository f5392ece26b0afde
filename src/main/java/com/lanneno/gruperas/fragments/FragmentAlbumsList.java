/*
 * Lists the albums of one artist passed in the arguments bundle. onCreateView reads the artist and
 * inflates the layout, and onActivityCreated sets up the toolbar and an empty list, then calls
 * getAlbumList. That method takes the albums from a JSON string cached in Config's preferences
 * under a per-artist key or, when that is empty or Config.GetExpireList is set, from the REST
 * service, caching a successful result. setAlbumListAdapter swaps the placeholder adapter for a
 * filled one on the UI thread.
 */
package com.lanneno.gruperas.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanneno.gruperas.ActivityMain;
import com.lanneno.gruperas.Pojo.Album;
import com.lanneno.gruperas.Pojo.Artist;
import com.lanneno.gruperas.Pojo.DataAlbums;
import com.lanneno.gruperas.R;
import com.lanneno.gruperas.adapters.AdapterAlbumListItem;
import com.lanneno.gruperas.extras.Config;
import com.lanneno.gruperas.rest.RestClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentAlbumsList extends Fragment {

    /**
     * Bundle key that newInstance writes the Artist under and onCreateView reads it from.
     */
    private static final String ARGUMENTS_KEY = "artist_parameter";
    private View mRootView;
    private Artist mArtist;
    private ActivityMain mActivity;
    private RecyclerView mAlbumsList;
    private AdapterAlbumListItem mAdapter;
    /**
     * Replaced by the loaded list rather than appended to; it is the data behind the adapter built
     * in setAlbumListAdapter.
     */
    private ArrayList<Album> mAlbumData = new ArrayList<>();

    public static FragmentAlbumsList newInstance(final Artist artist) {
        FragmentAlbumsList fragmentAlbumsList = new FragmentAlbumsList();
        Bundle args = new Bundle();
        args.putSerializable(ARGUMENTS_KEY, artist);
        fragmentAlbumsList.setArguments(args);

        return fragmentAlbumsList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            // We can't get anywhere unless we pass a container
            return null;
        }
        mArtist = (Artist) getArguments().getSerializable(ARGUMENTS_KEY);
        mActivity = (ActivityMain) getActivity();
        mRootView = inflater.inflate(R.layout.fragment_albums_list, container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Records this screen as the current one in the shared Config state.
        Config.CURRENT_FRAGMENT = Config.ARTIST_ALBUMS_LIST;

        mActivity.showToolbar(0);
        mActivity.setNavIconBack();
        mActivity.setBackgroundDefaultToolbar();
        mActivity.setTitleToolbar(mArtist.getArtist());
        mActivity.showFavoriteItem(false);

        mAlbumsList = mRootView.findViewById(R.id.rv_albums_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        mAlbumsList.setLayoutManager(layoutManager);
        mAlbumsList.setHasFixedSize(true);

        // Empty placeholder so the list has an adapter until the albums arrive.
        mAlbumsList.setAdapter(new AdapterAlbumListItem());

        getAlbumList();
    }

    public void getAlbumList() {
        mActivity.showProgressLoading();

        // One cache entry per artist; for artist id 7 the key is "/albums.json.7".
        String url_cache = "/albums.json." + mArtist.getId();

        // A network request is made when the stored string is empty or Config.GetExpireList forces
        // a refresh; otherwise the cached JSON is parsed without waiting.
        if (Config.getPreference().getString(url_cache).equals("") || Config.GetExpireList) {
            Call<DataAlbums> requestArtistAlbums = RestClient.getApiService().GetArtistDetailAlbums(mArtist.getId());
            requestArtistAlbums.enqueue(new Callback<DataAlbums>() {
                @Override
                public void onResponse(Call<DataAlbums> call, Response<DataAlbums> response) {
                    // On an unsuccessful response or a null body, nothing is cached and it is
                    // handled as a failure.
                    if (response.isSuccessful()) {
                        final DataAlbums dataAlbums = response.body();
                        if (dataAlbums != null) {
                            mAlbumData = dataAlbums.getResults();
                            setAlbumListAdapter();

                            // Cached only after a non-null body has been shown, so failures leave
                            // any earlier cached list untouched.
                            String json = new Gson().toJson(mAlbumData);
                            Config.getPreference().putString(url_cache, json);
                            mActivity.hiddenProgressLoading();
                            return;
                        }
                    }
                    // Unsuccessful responses and null bodies go through the same failure handling,
                    // with a null Throwable.
                    onFailure(call, null);
                }

                @Override
                public void onFailure(Call<DataAlbums> call, Throwable t) {
                    Toast.makeText(mActivity, mActivity.getResources().getString(R.string.error_list_albums), Toast.LENGTH_SHORT).show();
                    // The placeholder adapter is left as it was, so the screen shows an empty list
                    // plus the toast.
                    mAlbumData.clear();
                    mActivity.hiddenProgressLoading();
                }
            });
        } else {
            String json = Config.getPreference().getString(url_cache);
            // The TypeToken carries the generic ArrayList<Album> type that Gson needs to build
            // Album elements.
            Type type = new TypeToken<ArrayList<Album>>() {
            }.getType();
            mAlbumData = new Gson().fromJson(json, type);
            setAlbumListAdapter();
            mActivity.hiddenProgressLoading();

        }
    }

    private void setAlbumListAdapter() {
        // Runs on the UI thread because it replaces the RecyclerView's adapter.
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                mAdapter = new AdapterAlbumListItem(mAlbumData, mActivity);
                mAlbumsList.setAdapter(mAdapter);
            }
        });
    }

    @Override
    public void onDestroy() {
        mAlbumData.clear();
        // Hides the progress indicator in case the request is still pending when the fragment is
        // destroyed.
        mActivity.hiddenProgressLoading();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Reports this screen through the activity each time it becomes visible again.
        super.onResume();
        // Firebase
        mActivity.FireBaseSendScreen();
    }
}
