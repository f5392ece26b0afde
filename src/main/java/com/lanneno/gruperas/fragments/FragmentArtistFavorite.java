/*
 * Lists the artists saved as favourites in the local database in a three-column vertical staggered
 * grid, with a message when there are none. onCreateView keeps the activity and inflates the
 * layout. onActivityCreated sets the toolbar, wires the grid and calls getArtistFavoriteList,
 * which reads the stored model.Artist rows, converts them to Pojo.Artist objects and installs a
 * fresh adapter. The activity, grid, data list and message view are static, so
 * getArtistFavoriteList can be called from outside to refresh the most recently created screen.
 */
package com.lanneno.gruperas.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.activeandroid.query.Select;
import com.lanneno.gruperas.ActivityMain;
import com.lanneno.gruperas.R;
import com.lanneno.gruperas.adapters.AdapterArtistFavoriteItem;
import com.lanneno.gruperas.extras.Config;
import com.lanneno.gruperas.model.Artist;

import java.util.ArrayList;
import java.util.List;

public class FragmentArtistFavorite extends Fragment {

    private static ActivityMain mActivity;
    private View mRootView;
    private static RecyclerView mArtistList;
    private static ArrayList<Artist> mArtistData = new ArrayList<>();
    private static TextView mMessageEmpty;

    public static FragmentArtistFavorite newInstance() {
        return new FragmentArtistFavorite();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (container == null) {
            return null;
        }

        mActivity = (ActivityMain) getActivity();
        mRootView = inflater.inflate(R.layout.fragment_artist_favorite, container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Config.CURRENT_FRAGMENT = Config.ARTIST_FAVORITE;

        mActivity.setNavIconBack();
        mActivity.setBackgroundDefaultToolbar();
        mActivity.setTitleToolbar(getResources().getString(R.string.my_artist_favorites));
        mActivity.showAnimatedToolbar();
        mActivity.showFavoriteItem(false);

        mArtistList = mRootView.findViewById(R.id.rv_artist_favorite_list);
        mArtistList.setHasFixedSize(true);
        StaggeredGridLayoutManager slm = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        mArtistList.setLayoutManager(slm);
        mArtistList.setAdapter(new AdapterArtistFavoriteItem());

        mMessageEmpty = mRootView.findViewById(R.id.tv_artist_message_empty);
        // Hidden until a load finds no stored favourites.
        mMessageEmpty.setVisibility(View.GONE);

        getArtistFavoriteList();
    }

    /**
     * Runs synchronously on the calling thread: it clears the shared list, then refills it from
     * every model.Artist row. Each row becomes a Pojo.Artist carrying only the id, name and image,
     * the image going in through setImage1, and is added at the same index. A new adapter is
     * installed on each call.
     */
    public static void getArtistFavoriteList() {
        mActivity.showProgressLoading();

        mArtistData.clear();
        List<Artist> localArtistList = new Select().from(Artist.class).execute();
        mArtistData.addAll(localArtistList);

        ArrayList<com.lanneno.gruperas.Pojo.Artist> artistList = new ArrayList<>();
        for (int i = 0; i < mArtistData.size(); i++) {
            Artist item = mArtistData.get(i);

            com.lanneno.gruperas.Pojo.Artist artist = new com.lanneno.gruperas.Pojo.Artist();

            artist.setId(item.getArtistId());
            artist.setArtist(item.getArtist());
            artist.setImage1(item.getImage());

            artistList.add(i, artist);
        }

        AdapterArtistFavoriteItem adapterArtistItem = new AdapterArtistFavoriteItem(artistList, mActivity);
        mArtistList.setAdapter(adapterArtistItem);

        // The empty message is shown when no favourites are stored; this method does not hide it
        // again.
        if (artistList.size() == 0) {
            mMessageEmpty.setVisibility(View.VISIBLE);
        }

        mActivity.hiddenProgressLoading();
    }

    @Override
    public void onDestroy() {
        mArtistData.clear();
        mActivity.hiddenProgressLoading();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        mActivity.FireBaseSendScreen();
    }
}
