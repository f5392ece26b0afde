/*
 * Lists songs with their title, artist, artist image, a menu button and a favourite heart. Two
 * Song classes meet here: the Pojo type for the rows shown, and the ActiveAndroid model type for
 * stored favourites. The favourites are loaded into mSongList once, by the constructor. A heart
 * tap calls Utils.AddSong, and its boolean result decides whether the song is added to or removed
 * from mSongList. The same result sets the player's favourite mark, and then every row is redrawn.
 * Tapping a row plays from this list at that position, and the menu icon opens the activity's song
 * menu.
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

public class AdapterPlaylistSongItem extends RecyclerView.Adapter<AdapterPlaylistSongItem.PlaylistSongViewHolder>{
    /**
     * Songs shown in the rows; these are the Pojo type, not the stored model.
     */
    private ArrayList<com.lanneno.gruperas.Pojo.Song> mArrayList = new ArrayList<>();
    private ActivityMain mActivity;
    /**
     * Stored favourite songs, used to decide each heart's look. It is replaced by the list that
     * AddAndRemoveFavouriteSong returns. It stays null if the query fails or the empty constructor
     * is used.
     */
    public List<com.lanneno.gruperas.model.Song> mSongList;

    public AdapterPlaylistSongItem(){}

    public AdapterPlaylistSongItem(ArrayList<com.lanneno.gruperas.Pojo.Song> arrayList, ActivityMain activity){
        this.mArrayList = arrayList;
        this.mActivity = activity;
        // Favourites are read once here. Changes made elsewhere show only after
        // setSongFavouriteList is called again and the rows are rebound.
        setSongFavouriteList();
    }

    @NonNull
    @Override
    public PlaylistSongViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_song_item, parent, false);
        return new AdapterPlaylistSongItem.PlaylistSongViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final PlaylistSongViewHolder holder, int position) {
        final com.lanneno.gruperas.Pojo.Song mSong = mArrayList.get(position);

        holder.songTitle.setText(mSong.getSong());
        holder.artistTitle.setText(mSong.getArtist());
        // This adapter uses the artist image, not the song image that the other song adapters
        // show.
        holder.artistImage.setImageURI(Uri.parse(mSong.getArtistImage()));

        holder.songMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.showSongMenu(mSong);
            }
        });

        holder.songFavourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A true result is treated as the song now being a favourite: it is added to
                // mSongList and the player's heart is set on. Otherwise it is removed from
                // mSongList and the player's heart is set off.
                if(Utils.AddSong(mActivity,mSong)) {
                    mSongList = Utils.AddAndRemoveFavouriteSong(mSong, mSongList, true);
                    mActivity.doAsSongFavoriteInPlayer(true);
                }else{
                    mSongList = Utils.AddAndRemoveFavouriteSong(mSong, mSongList, false);
                    mActivity.doAsSongFavoriteInPlayer(false);
                }

                // Every row is rebound so that each heart is checked again against the updated
                // mSongList.
                notifyDataSetChanged();
            }
        });

        // The icon and tint are set in both branches because recycled holders would otherwise keep
        // another song's heart state.
        if(Utils.VerifySong(mSong,mSongList)){
            holder.songFavourite.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.ic_favorite1));
            holder.songFavourite.setColorFilter(ContextCompat.getColor(mActivity, R.color.colorPrimary));
        }else{
            holder.songFavourite.setImageDrawable(ContextCompat.getDrawable(mActivity, R.drawable.ic_favorite));
            holder.songFavourite.setColorFilter(ContextCompat.getColor(mActivity, R.color.title_1));
        }
    }

    @Override
    public int getItemCount() {
        return mArrayList == null ? 0 : mArrayList.size();
    }

    public class PlaylistSongViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView songTitle;
        public TextView artistTitle;
        public SimpleDraweeView artistImage;
        public ImageView songMenu;
        public ImageView songFavourite;

        public PlaylistSongViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            songTitle = itemView.findViewById(R.id.tv_song_name);
            artistTitle = itemView.findViewById(R.id.tv_artist_name);
            artistImage = itemView.findViewById(R.id.f_artist_image);
            songMenu = itemView.findViewById(R.id.iv_menu_options);
            songFavourite = itemView.findViewById(R.id.iv_song_favourite);
        }

        @Override
        public void onClick(View v) {
            // Both the list and the tapped index go to the player, so playback continues through
            // this list.
            mActivity.setSmallPlayer(mArrayList,getAdapterPosition());
        }
    }

    /**
     * Selects every stored model Song row. Any exception is printed and swallowed, which leaves
     * mSongList unchanged.
     */
    public void setSongFavouriteList(){
        try{
            mSongList = new Select().from(com.lanneno.gruperas.model.Song.class).execute();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }


}
