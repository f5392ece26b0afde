/*
 * Lists the user's favourite songs, showing each song's title, artist and artist image. The menu
 * icon hands the bound song to ActivityMain's song menu. The remove icon deletes the stored model
 * Song rows whose SongId equals the song's id and then calls the static
 * FragmentFavouriteSongs.getFavouriteSongList, since mArrayList is not changed here. A tap on the
 * row body gives the whole list and the tapped position to the activity's small player.
 */
package com.lanneno.gruperas.adapters;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.query.Delete;
import com.lanneno.gruperas.ActivityMain;
import com.lanneno.gruperas.Pojo.Song;
import com.lanneno.gruperas.R;
import com.lanneno.gruperas.fragments.FragmentFavouriteSongs;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class AdapterFavouriteSongItem extends RecyclerView.Adapter<AdapterFavouriteSongItem.FavouriteSongViewHolder> {

    /**
     * The constructor replaces this with the caller's list. A null list shows as zero rows.
     */
    private ArrayList<Song> mArrayList = new ArrayList<>();
    private ActivityMain mActivity;

    public AdapterFavouriteSongItem() {
    }

    public AdapterFavouriteSongItem(ArrayList<Song> arrayList, ActivityMain activity) {
        this.mArrayList = arrayList;
        this.mActivity = activity;
    }

    @Override
    public FavouriteSongViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_favourite_song_item, viewGroup, false);
        return new FavouriteSongViewHolder(view);
    }

    /**
     * Here i is the adapter position, and it is used directly as the index into mArrayList.
     */
    @Override
    public void onBindViewHolder(FavouriteSongViewHolder holder, int i) {
        // Final so both listeners below keep the song bound now. A recycled holder gets new
        // listeners on its next bind.
        final Song song = mArrayList.get(i);

        holder.songTitle.setText(song.getSong());
        holder.artistTitle.setText(song.getArtist());
        holder.artistImage.setImageURI(Uri.parse(song.getArtistImage()));

        holder.songMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.showSongMenu(song);
            }
        });

        holder.songRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The song id is bound to the "?" placeholder, so every stored favourite with that
                // SongId is removed.
                new Delete().from(com.lanneno.gruperas.model.Song.class).where("SongId = ?", song.getId()).execute();
                // The rows on screen do not change from the delete alone. Any update depends on
                // this static reload in the favourites fragment.
                FragmentFavouriteSongs.getFavouriteSongList();
            }
        });

    }

    @Override
    public int getItemCount() {
        return mArrayList == null ? 0 : mArrayList.size();
    }

    public class FavouriteSongViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView songTitle;
        public TextView artistTitle;
        public SimpleDraweeView artistImage;
        public ImageView songMenu;
        public ImageView songRemove;

        public FavouriteSongViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            songTitle = itemView.findViewById(R.id.tv_song_name);
            artistTitle = itemView.findViewById(R.id.tv_artist_name);
            artistImage = itemView.findViewById(R.id.f_artist_image);
            songMenu = itemView.findViewById(R.id.iv_menu_options);
            songRemove = itemView.findViewById(R.id.iv_remove_favourite_song);
        }

        /**
         * The full list goes to the player along with the tapped index, read at tap time, so
         * playback can move on to the neighbouring favourites.
         */
        @Override
        public void onClick(View view) {
            mActivity.setSmallPlayer(mArrayList, getAdapterPosition());
        }
    }

}
