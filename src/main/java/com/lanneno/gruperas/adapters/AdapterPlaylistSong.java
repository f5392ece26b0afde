/*
 * Shows the song queue in the player's playlist panel, with the row at mPosition given a different
 * background. Tapping a row passes only its index to the activity's setSmallPlayer. It then hides
 * the panel, so the activity plays from its own queue rather than from a list passed in here.
 * mPosition is set only in the constructor, so the adapter marks one fixed row.
 */
package com.lanneno.gruperas.adapters;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lanneno.gruperas.ActivityMain;
import com.lanneno.gruperas.Pojo.Song;
import com.lanneno.gruperas.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class AdapterPlaylistSong extends RecyclerView.Adapter<AdapterPlaylistSong.PlaylistSongHolder> {
    private ArrayList<Song> mArrayList = new ArrayList<>();
    private ActivityMain mActivity;
    /**
     * Index of the row to highlight; each bound position is compared with it.
     */
    private int mPosition;

    public AdapterPlaylistSong(){}
    public AdapterPlaylistSong(ArrayList<Song> mArrayList, ActivityMain activity, int position){
        this.mArrayList = mArrayList;
        this.mActivity = activity;
        this.mPosition = position;
    }

    @NonNull
    @Override
    public PlaylistSongHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_playlist_song, parent, false);
        return new AdapterPlaylistSong.PlaylistSongHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PlaylistSongHolder holder, int position) {
        Song mSong = mArrayList.get(position);

        holder.songTitle.setText(mSong.getSong());
        holder.artistTitle.setText(mSong.getArtist());
        holder.artistImage.setImageURI(Uri.parse(mSong.getImage()));

        // Both branches set a color because holders are recycled. Without the else branch, a
        // reused row that was once highlighted would keep color_black_2.
        if(mPosition == position){
            holder.songSelected.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.color_black_2));
        }else{
            holder.songSelected.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.color_black_1));
        }
    }

    @Override
    public int getItemCount() {
        return mArrayList == null ? 0 : mArrayList.size();
    }

    public class PlaylistSongHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView songTitle;
        public TextView artistTitle;
        public LinearLayout songSelected;
        public SimpleDraweeView artistImage;

        public PlaylistSongHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            songTitle = itemView.findViewById(R.id.tv_song_name);
            artistTitle = itemView.findViewById(R.id.tv_artist_name);
            songSelected = itemView.findViewById(R.id.ly_song_selected);
            artistImage = itemView.findViewById(R.id.f_artist_image);
        }

        @Override
        public void onClick(View v) {
            int pos = getAdapterPosition();
            // Only the index is passed, unlike the other song adapters, which also pass the list.
            mActivity.setSmallPlayer(pos);
            mActivity.hidePlayerPlaylist();
        }
    }
}
