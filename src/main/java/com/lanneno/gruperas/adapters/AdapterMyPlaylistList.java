/*
 * Shows the user's saved playlists on their own screen. Each row shows a 1-based index, the name,
 * and the song count with a singular or plural word. The options icon opens
 * Utils.showMenuOptionsPlaylist for that row's playlist. Tapping the row itself opens
 * FragmentMyPlaylistSong for the playlist's id and name. That fragment replaces the content of
 * main_layout and is added to the back stack, so Back returns to this list.
 */
package com.lanneno.gruperas.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.lanneno.gruperas.ActivityMain;
import com.lanneno.gruperas.R;
import com.lanneno.gruperas.extras.Utils;
import com.lanneno.gruperas.fragments.FragmentMyPlaylistSong;
import com.lanneno.gruperas.model.Playlist;

import java.util.ArrayList;

public class AdapterMyPlaylistList extends RecyclerView.Adapter<AdapterMyPlaylistList.MyPlaylistViewHolder>{
    private ArrayList<Playlist> mArrayList = new ArrayList<>();
    private ActivityMain mActivity;
    public AdapterMyPlaylistList(){}
    public AdapterMyPlaylistList(ArrayList<Playlist> arrayList, ActivityMain activity){
        this.mArrayList = arrayList;
        this.mActivity = activity;
    }

    @NonNull
    @Override
    public MyPlaylistViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_myplaylist_item2, parent, false);
        return new MyPlaylistViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyPlaylistViewHolder holder, int position) {
        // Declared final so the options listener below can capture this row's playlist.
        final Playlist mPlaylist = mArrayList.get(position);

        int _position = position + 1;
        int mTotal = mPlaylist.getTotalSongs();
        // The singular word is used only for exactly one song; 0 or 2 songs take the plural.
        String songOrSongs = mTotal == 1 ? mActivity.getResources().getString(R.string.song).toLowerCase() : mActivity.getResources().getString(R.string.songs);

        holder.myPlaylistIndex.setText(String.valueOf(_position));
        holder.myPlaylistTitle.setText(mPlaylist.getName());
        holder.myPlaylistSubTitle.setText("" + mTotal + " " + songOrSongs.toLowerCase());

        // The options icon has its own listener, so tapping it opens the menu instead of
        // navigating through the row click.
        holder.myPlaylistOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Utils.showMenuOptionsPlaylist(mActivity, v, mPlaylist);

            }
        });
    }

    @Override
    public int getItemCount() {
        return mArrayList == null ? 0 : mArrayList.size();
    }

    public class MyPlaylistViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView myPlaylistIndex;
        public TextView myPlaylistTitle;
        public TextView myPlaylistSubTitle;
        public ImageView myPlaylistOptions;

        public MyPlaylistViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            myPlaylistIndex = itemView.findViewById(R.id.tv_myplaylist_index);
            myPlaylistTitle = itemView.findViewById(R.id.tv_myplaylist_title);
            myPlaylistSubTitle = itemView.findViewById(R.id.tv_myplaylist_subtitle);
            myPlaylistOptions = itemView.findViewById(R.id.iv_myplaylist_options);
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time, and the playlist is taken from the list at that
            // index.
            int mPosition = getAdapterPosition();
            Playlist mPlaylist = mArrayList.get(mPosition);
            // Only the id and name are passed, so the fragment works from the stored playlist
            // rather than this Playlist object.
            FragmentMyPlaylistSong fmp = FragmentMyPlaylistSong.newInstance(mPlaylist.getId(),mPlaylist.getName());
            FragmentManager fm = mActivity.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.main_layout, fmp);
            // Adding to the back stack lets Back restore this list instead of leaving the screen.
            ft.addToBackStack(null);
            ft.commit();
        }
    }
}
