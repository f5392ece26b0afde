/*
 * Lists the user's playlists stored in the local ActiveAndroid database and lets the user create a
 * new, empty one by name through a dialog. onActivityCreated sets up the toolbar, the loading
 * dialog, the empty message and the list, then installs the add button and calls getMyPlaylist.
 * getMyPlaylist is static and uses only static fields set in onActivityCreated, so other code can
 * call it to refresh the list, but only after this screen has been set up. Adding a playlist saves
 * it and then reloads the whole list through getMyPlaylist.
 */
package com.lanneno.gruperas.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.query.Select;
import com.lanneno.gruperas.ActivityMain;
import com.lanneno.gruperas.R;
import com.lanneno.gruperas.adapters.AdapterMyPlaylistList;
import com.lanneno.gruperas.extras.Config;
import com.lanneno.gruperas.model.Playlist;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("CanBeFinal")
public class FragmentMyPlaylist extends Fragment {

    /**
     * Static and refilled in place by getMyPlaylist, so the same list object is handed to each new
     * adapter.
     */
    private static ArrayList<Playlist> mPlaylistData = new ArrayList<Playlist>();
    /**
     * Created in onActivityCreated; getMyPlaylist dismisses it after every reload.
     */
    public static ProgressDialog mProgressDialog;

    private static ActivityMain mActivity;
    private static RecyclerView mMyPlaylistList;

    private static TextView messageEmpty;

    // rootview for the fragment_my_playlist.xml layout
    private View mRootView;

    // create an instance of this fragment
    public static FragmentMyPlaylist newInstance() {
        return new FragmentMyPlaylist();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        mActivity = (ActivityMain) getActivity();
        // return the layout file for this fragment
        mRootView = inflater.inflate(R.layout.fragment_my_playlist, container, false);
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Config.CURRENT_FRAGMENT = Config.MYPLAYLIST;

        mActivity.setNavIconBack();
        mActivity.setBackgroundDefaultToolbar();
        mActivity.setTitleToolbar(getResources().getString(R.string.my_playlist));
        mActivity.showAnimatedToolbar();
        mActivity.showFavoriteItem(false);

        // LOADING DATA VIEW
        mProgressDialog = new ProgressDialog(mActivity);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(mActivity.getResources().getString(R.string.loading));

        // These views are looked up through the activity, which finds them because this fragment's
        // view is attached by the time onActivityCreated runs.
        messageEmpty = mActivity.findViewById(R.id.tv_message_empty);
        messageEmpty.setVisibility(View.VISIBLE);

        // INIT LIST
        mMyPlaylistList = mActivity.findViewById(R.id.rv_my_list);
        mMyPlaylistList.setLayoutManager(new LinearLayoutManager(mActivity));
        mMyPlaylistList.setHasFixedSize(true);

        // INIT
        initAddPlaylist();
        getMyPlaylist();
    }

    // GET PLAYLIST FROM LOCAL MEMORY
    public static void getMyPlaylist(){

        // Cleared first so a reload replaces the list instead of appending to it; the query
        // returns every stored Playlist row.
        mPlaylistData.clear();
        List<Playlist> mList = new Select().from(Playlist.class).execute();
        mPlaylistData.addAll(mList);

        // Hidden while there is a playlist, shown again once the last one is removed.
        if (mPlaylistData.size() > 0){
            messageEmpty.setVisibility(View.GONE);
        } else {
            messageEmpty.setVisibility(View.VISIBLE);
        }

        // A new adapter is built on each reload instead of notifying the old one.
        AdapterMyPlaylistList mAdapterPlaylist = new AdapterMyPlaylistList(mPlaylistData, mActivity);
        mMyPlaylistList.setAdapter(mAdapterPlaylist);

        // hiding loading state
        mProgressDialog.dismiss();
    }

    // ADD NEW PLAYLIST
    private void initAddPlaylist()
    {
        ImageButton mAddPlaylist = mActivity.findViewById(R.id.ib_add_playlist);
        mAddPlaylist.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);

                alert.setTitle(mActivity.getResources().getString(R.string.app_name));
                alert.setMessage(mActivity.getResources().getString(R.string.message_add_playlist_1));

                // input for the playlist name
                final EditText input = new EditText(mActivity);
                alert.setView(input);

                alert.setPositiveButton(mActivity.getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Only an empty string is rejected; a name made only of spaces is saved as
                        // typed.
                        String title = input.getText().toString();

                        // add the 'input title' in the menu
                        if (!title.equals("")){
                            addNewPlaylist(title);
                        }

                    }
                });

                alert.setNegativeButton(mActivity.getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                    }
                });

                alert.show();
            }
        });
    }

    // ADD PLAYLIST WITH MANUAL TYPE AND INSERT INTO LIST
    private void addNewPlaylist(String title){
        Playlist mPlaylist = new Playlist();
        mPlaylist.name = title;
        // New playlists start with zero songs; save() writes the row before getMyPlaylist reads
        // everything back, so the new entry appears and the empty message is hidden.
        mPlaylist.totalSongs = 0;
        mPlaylist.save();

        getMyPlaylist();
    }

    @Override
    public void onDestroy() {
        // The static list outlives this instance, so it is emptied here; the next getMyPlaylist
        // refills it from the database.
        mPlaylistData.clear();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        mActivity.FireBaseSendScreen();
    }
}
