/*
 * Shows Pojo.Song rows with a title, an artist, an image, an options button and a favourite
 * toggle. Favourites are read once from the model.Song table with an ActiveAndroid Select into
 * mSongList. Each bind checks its song against that cached list through Utils.VerifySong to pick
 * the icon and tint. Tapping the heart calls Utils.AddSong, updates the cache through
 * Utils.AddAndRemoveFavouriteSong, tells ActivityMain to mirror the state in the player, then
 * rebinds every row. Tapping the row passes the whole list and the position to
 * ActivityMain.setSmallPlayer.
 */
package com.lanneno.gruperas.adapters;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.query.Select;
import com.lanneno.gruperas.ActivityMain;
import com.lanneno.gruperas.R;
import com.lanneno.gruperas.extras.Utils;
import com.lanneno.gruperas.model.Song;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter to display a song list
 */

public class AdapterSongItem extends RecyclerView.Adapter<AdapterSongItem.SongViewHolder> {

    /**
     * Rows to display; the constructor replaces it with the caller's list, and getItemCount treats
     * null as empty.
     */
    private ArrayList<com.lanneno.gruperas.Pojo.Song> mArrayList = new ArrayList<>();
    private ActivityMain mActivity;

    /**
     * Cached favourites used for the heart state; it stays null with the no-argument constructor
     * or when the query throws.
     */
    private List<com.lanneno.gruperas.model.Song> mSongList;

    public AdapterSongItem() {
    }

    public AdapterSongItem(ArrayList<com.lanneno.gruperas.Pojo.Song> arrayList, ActivityMain activity) {
        this.mArrayList = arrayList;
        this.mActivity = activity;
        // The favourites are loaded before the first bind so hearts show the right state on first
        // display.
        setSongFavouriteList();
    }

    @Override
    public SongViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_song_item, viewGroup, false);
        return new SongViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull SongViewHolder songViewHolder, int i) {

        final com.lanneno.gruperas.Pojo.Song song = mArrayList.get(i);

        songViewHolder.songTitle.setText(song.getSong());
        songViewHolder.songSubTitle.setText(song.getArtist());
        songViewHolder.artistImage.setImageURI(Uri.parse(song.getImage()));

        // Listeners are set on every bind because they capture the song at this position; a
        // recycled holder gets the current row's song.
        songViewHolder.songOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.showSongMenu(song);
            }
        });

        songViewHolder.songFavourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The boolean from Utils.AddSong picks the branch, and the same value goes to both
                // the cache update and the player's favourite flag.
                if (Utils.AddSong(mActivity, song)) {
                    mSongList = Utils.AddAndRemoveFavouriteSong(song, mSongList, true);
                    mActivity.doAsSongFavoriteInPlayer(true);
                } else {
                    mSongList = Utils.AddAndRemoveFavouriteSong(song, mSongList, false);
                    mActivity.doAsSongFavoriteInPlayer(false);
                }

                // The whole data set is refreshed so every visible heart is redrawn from the
                // updated mSongList.
                notifyDataSetChanged();

            }
        });

        // Both branches set the drawable and the tint, so a recycled holder never keeps the
        // previous row's heart.
        if (Utils.VerifySong(song, mSongList)) {
            songViewHolder.songFavourite.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.ic_favorite1));
            songViewHolder.songFavourite.setColorFilter(ContextCompat.getColor(mActivity, R.color.colorPrimary));
        } else {
            songViewHolder.songFavourite.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.ic_favorite));
            songViewHolder.songFavourite.setColorFilter(ContextCompat.getColor(mActivity, R.color.title_1));
        }


    }

    @Override
    public int getItemCount() {
        return mArrayList == null ? 0 : mArrayList.size();
    }

    public class SongViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView songTitle;
        public TextView songSubTitle;
        public SimpleDraweeView artistImage;
        public ImageView songOptions;


        public ImageView songFavourite;

        public SongViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            songTitle = itemView.findViewById(R.id.tv_song_name);
            songSubTitle = itemView.findViewById(R.id.tv_artist_name);
            artistImage = itemView.findViewById(R.id.f_artist_image);
            songOptions = itemView.findViewById(R.id.iv_menu_options);

            songFavourite = itemView.findViewById(R.id.iv_song_favourite);
        }

        @Override
        public void onClick(View view) {
            // The full list goes to the player along with the tapped position, read at click time.
            mActivity.setSmallPlayer(mArrayList, getAdapterPosition());
        }
    }

    /**
     * Public so the cache can be reloaded from the table; on an exception the stack trace is
     * printed and the earlier value is kept.
     */
    public void setSongFavouriteList() {
        try {
            mSongList = new Select().from(com.lanneno.gruperas.model.Song.class).execute();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
