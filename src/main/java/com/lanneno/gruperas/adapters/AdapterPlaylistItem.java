/*
 * Shows playlists of the Pojo type, each with an image, a name and a song count. Tapping a row
 * first shows the AdsOwnLayer overlay. It then replaces the content of main_layout with a
 * FragmentPlaylist built from the tapped playlist, added to the back stack. The host only needs to
 * be a FragmentActivity, because it is used just for resources and its support fragment manager.
 */
package com.lanneno.gruperas.adapters;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.lanneno.gruperas.Pojo.Playlist;
import com.lanneno.gruperas.R;
import com.lanneno.gruperas.advertising.AdsOwnLayer;
import com.lanneno.gruperas.fragments.FragmentPlaylist;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class AdapterPlaylistItem extends RecyclerView.Adapter<AdapterPlaylistItem.PlaylistViewHolder> {
    private ArrayList<Playlist> mArrayList = new ArrayList<>();
    private FragmentActivity mActivity;

    /**
     * Starts with an empty list and no activity.
     */
    public AdapterPlaylistItem(){
        this.mArrayList = new ArrayList<>();
    }

    public AdapterPlaylistItem(FragmentActivity activity, ArrayList<Playlist> arrayList){
        this.mActivity = activity;
        this.mArrayList = arrayList;
    }

    @NonNull
    @Override
    public PlaylistViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_playlist_item, parent, false);
        return new PlaylistViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PlaylistViewHolder holder, int position) {
        Playlist mPlaylist = mArrayList.get(position);

        // The image string is parsed into a Uri for the Fresco view to load.
        holder.playlistImage.setImageURI(Uri.parse(mPlaylist.getImage()));
        holder.playlistTitle.setText(mPlaylist.getName());
        // The count always uses the plural word, even for one song.
        holder.totalSongs.setText(mPlaylist.getSongs() + " " + mActivity.getResources().getString(R.string.songs));
    }

    @Override
    public int getItemCount() {
        return mArrayList == null ? 0 : mArrayList.size();
    }

    public class PlaylistViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public SimpleDraweeView playlistImage;
        public TextView playlistTitle;
        public TextView totalSongs;
        public PlaylistViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            playlistImage = itemView.findViewById(R.id.f_img_playlist);
            playlistTitle = itemView.findViewById(R.id.tv_playlist_title);
            totalSongs = itemView.findViewById(R.id.tv_total_songs);
        }

        @Override
        public void onClick(View v) {
            // The ad layer is requested on every row tap, before the fragment swap.
            AdsOwnLayer.with(mActivity)
                    .show();

            int mPosition = getAdapterPosition();
            // The Playlist object itself is handed to the fragment, not just its id.
            FragmentPlaylist fp = FragmentPlaylist.newInstance(mArrayList.get(mPosition));
            FragmentManager fm = mActivity.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.main_layout, fp);
            // Added to the back stack so Back returns to this list.
            ft.addToBackStack(null);
            ft.commit();
        }
    }
}
