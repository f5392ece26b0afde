/*
 * Lists an album's tracks with a running number, the artist and a favourite heart for each. The
 * constructor loads every stored model Song row through an ActiveAndroid Select into mSongList.
 * Each bind tests the row's song against that list to draw a filled or outline heart. Tapping the
 * heart lets the boolean from Utils.AddSong decide whether mSongList is updated with true or
 * false, tells ActivityMain to match that state in its player, and then redraws every row. A row
 * tap opens the small player with the whole list, and the menu icon opens the activity's song
 * menu.
 */
package com.lanneno.gruperas.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.query.Select;
import com.lanneno.gruperas.ActivityMain;
import com.lanneno.gruperas.R;
import com.lanneno.gruperas.extras.Utils;
import com.lanneno.gruperas.model.Song;

import java.util.ArrayList;
import java.util.List;

public class AdapterAlbumSongItem extends RecyclerView.Adapter<AdapterAlbumSongItem.SongViewHolder> {

    /**
     * Holds the persisted model Song entries, a different type from the Pojo songs in mArrayList.
     * It stays null if the query fails or if the empty constructor is used. The Utils helpers
     * receive it as it is.
     */
    private List<Song> mSongList;
    private ArrayList<com.lanneno.gruperas.Pojo.Song> mArrayList = new ArrayList<>();
    private ActivityMain mActivity;

    public AdapterAlbumSongItem() {
    }

    /**
     * The favourite list is loaded only after the song list and activity are stored, so the first
     * bind already has mSongList to compare against.
     */
    public AdapterAlbumSongItem(ArrayList<com.lanneno.gruperas.Pojo.Song> arrayList, ActivityMain activity) {
        this.mArrayList = arrayList;
        this.mActivity = activity;
        setSongFavouriteList();
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_album_song_item, viewGroup, false);
        return new SongViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SongViewHolder holder, int position) {
        final com.lanneno.gruperas.Pojo.Song song = mArrayList.get(position);
        holder.songTitle.setText(song.getSong());
        holder.artistTitle.setText(song.getArtist());
        // The index shown is one-based, so position 0 shows "1" and position 4 shows "5".
        holder.songIndex.setText(String.valueOf(position + 1));

        holder.songMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.showSongMenu(song);
            }
        });

        holder.songFavourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result of Utils.AddSong chooses the branch, and the same true or false is
                // passed both to the list update and to the player. This keeps the heart here and
                // the player's state in step.
                if (Utils.AddSong(mActivity, song)) {
                    mSongList = Utils.AddAndRemoveFavouriteSong(song, mSongList, true);
                    mActivity.doAsSongFavoriteInPlayer(true);

                } else {
                    mSongList = Utils.AddAndRemoveFavouriteSong(song, mSongList, false);
                    mActivity.doAsSongFavoriteInPlayer(false);
                }
                // A full refresh rebinds every visible row, so each heart is redrawn from the
                // updated mSongList.
                notifyDataSetChanged();
            }
        });

        // Both branches set the icon and its tint on every bind. A recycled holder would otherwise
        // keep the heart of the row it showed before.
        if (Utils.VerifySong(song, mSongList)) {
            holder.songFavourite.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.ic_favorite1));
            holder.songFavourite.setColorFilter(ContextCompat.getColor(mActivity, R.color.colorPrimary));
        } else {
            holder.songFavourite.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.ic_favorite));
            holder.songFavourite.setColorFilter(ContextCompat.getColor(mActivity, R.color.title_1));
        }
    }

    @Override
    public int getItemCount() {
        return mArrayList == null ? 0 : mArrayList.size();
    }


    public class SongViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView songTitle;
        public TextView artistTitle;
        public TextView songIndex;
        public ImageView songMenu;
        public ImageView songFavourite;

        public SongViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            songTitle = itemView.findViewById(R.id.tv_song_title);
            artistTitle = itemView.findViewById(R.id.tv_artist_title);
            songIndex = itemView.findViewById(R.id.tv_song_index);
            songMenu = itemView.findViewById(R.id.iv_menu_options);
            songFavourite = itemView.findViewById(R.id.iv_song_favourite);
        }

        /**
         * The whole list and the tapped index are passed, so the player knows the neighbouring
         * tracks as well as the chosen one.
         */
        @Override
        public void onClick(View view) {
            // Displays a small player in ActivityMain when clicked
            mActivity.setSmallPlayer(mArrayList, getAdapterPosition());
        }
    }

    /**
     * Any exception from the query is caught and printed, which leaves mSongList at its previous
     * value, or null on the first call.
     */
    public void setSongFavouriteList() {
        try {
            mSongList = new Select()
                    .from(Song.class)
                    .execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
