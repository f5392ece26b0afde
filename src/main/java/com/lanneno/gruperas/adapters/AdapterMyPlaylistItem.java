/*
 * Lists the user's saved playlists as targets when adding songs. The constructor sets one of two
 * modes: a single song (mSong), or a batch (mDataSong, with mByBatch set to true). Each row shows
 * a 1-based index, the playlist name and its song count. Tapping a row adds either the one song or
 * every batch song through Utils.AddSongToPlaylist, then asks the activity to hide the playlist
 * picker.
 */
package com.lanneno.gruperas.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanneno.gruperas.ActivityMain;
import com.lanneno.gruperas.Pojo.Song;
import com.lanneno.gruperas.R;
import com.lanneno.gruperas.extras.Utils;
import com.lanneno.gruperas.model.Playlist;

import java.util.ArrayList;

public class AdapterMyPlaylistItem extends RecyclerView.Adapter<AdapterMyPlaylistItem.MyPlaylistViewHolder>{
    private ArrayList<Playlist> mArrayList = new ArrayList<>();
    private ActivityMain mActivity;
    private Song mSong;
    private ArrayList<Song> mDataSong;
    /**
     * Selects which data onClick uses; only the batch constructor sets it, so mDataSong is read
     * only when it is true.
     */
    private Boolean mByBatch = false;
    public AdapterMyPlaylistItem(){}
    public AdapterMyPlaylistItem(ArrayList<Playlist> arrayList, ActivityMain activity, Song song){
        this.mArrayList = arrayList;
        this.mActivity = activity;
        this.mSong = song;
    }
    /**
     * Batch mode: mSong stays null and every song in dataSong is added on a row tap.
     */
    public AdapterMyPlaylistItem(ActivityMain activity, ArrayList<Playlist> arrayList, ArrayList<Song> dataSong){
        this.mByBatch = true;
        this.mActivity = activity;
        this.mArrayList = arrayList;
        this.mDataSong = dataSong;
    }

    @NonNull
    @Override
    public MyPlaylistViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_myplaylist_item, parent, false);
        return new MyPlaylistViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyPlaylistViewHolder holder, int position) {
        Playlist mPlaylist = mArrayList.get(position);

        // The shown index is 1-based: position 0 displays "1".
        int _position = position + 1;
        int mTotal = mPlaylist.getTotalSongs();
        // The singular word is used only when the count is exactly 1, so 0 and 2 give "0 songs"
        // and "2 songs". Both words are lowercased again when the text is set.
        String songOrSongs = mTotal == 1 ? mActivity.getResources().getString(R.string.song).toLowerCase() : mActivity.getResources().getString(R.string.songs);

        holder.myPlaylistIndex.setText(String.valueOf(_position));
        holder.myPlaylistTitle.setText(mPlaylist.getName());
        holder.myPlaylistSubTitle.setText("" + mTotal + " " + songOrSongs.toLowerCase());
    }

    @Override
    public int getItemCount() {
        return mArrayList == null ? 0 : mArrayList.size();
    }

    public class MyPlaylistViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView myPlaylistIndex;
        public TextView myPlaylistTitle;
        public TextView myPlaylistSubTitle;

        public MyPlaylistViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            myPlaylistIndex = itemView.findViewById(R.id.tv_myplaylist_index);
            myPlaylistTitle = itemView.findViewById(R.id.tv_myplaylist_title);
            myPlaylistSubTitle = itemView.findViewById(R.id.tv_myplaylist_subtitle);
        }

        @Override
        public void onClick(View v) {
            int mPosition = getAdapterPosition();
            Playlist mPlaylist = mArrayList.get(mPosition);
            if(mByBatch){
                // Each batch song is added with false, and this loop then shows one summary toast.
                // The single-song path passes true and shows no toast here.
                for(int j = 0; j < mDataSong.size(); j++){
                    Utils.AddSongToPlaylist(mActivity,mPlaylist,mDataSong.get(j),false);
                }
                String message = mActivity.getResources().getString(R.string.message_add_3);
                // The message is a format string that receives the number of songs added; for 3
                // songs it is formatted with 3.
                Toast.makeText(mActivity, String.format(message,mDataSong.size()), Toast.LENGTH_SHORT).show();
            }else{
                Utils.AddSongToPlaylist(mActivity,mPlaylist,mSong,true);
            }

            // The picker is hidden after either path.
            mActivity.hideMyPlayList();
        }
    }
}
