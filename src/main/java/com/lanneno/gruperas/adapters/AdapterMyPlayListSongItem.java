/*
 * Shows the songs of one saved playlist and lets the user play or remove them. Each row shows a
 * Song's title, artist and image. Tapping the row hands the whole list and the tapped position to
 * the activity's small player. Tapping the delete icon removes the matching PlaylistSong rows
 * through ActiveAndroid, lowers the stored playlist's song count and asks FragmentMyPlaylistSong
 * to reload its list. The activity and playlist id are set only by the three-argument constructor;
 * the empty one leaves them null and zero.
 */
package com.lanneno.gruperas.adapters;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.query.Delete;
import com.lanneno.gruperas.ActivityMain;
import com.lanneno.gruperas.Pojo.Song;
import com.lanneno.gruperas.R;
import com.lanneno.gruperas.fragments.FragmentMyPlaylistSong;
import com.lanneno.gruperas.model.Playlist;
import com.lanneno.gruperas.model.PlaylistSong;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class AdapterMyPlayListSongItem extends RecyclerView.Adapter<AdapterMyPlayListSongItem.MyPlaylistSongViewHolder> {
    private ArrayList<Song> mArrayList = new ArrayList<>();
    private ActivityMain mActivity;
    /**
     * Id of the playlist whose songs are shown; it filters the delete and selects the Playlist row
     * whose count is adjusted.
     */
    private long mPlaylistId;

    public AdapterMyPlayListSongItem(){}

    /**
     * The caller's list is kept by reference, so the adapter shows whatever that list holds when
     * it rebinds.
     */
    public AdapterMyPlayListSongItem(ArrayList<Song> mArrayList, ActivityMain activity, long playlistId){
        this.mArrayList = mArrayList;
        this.mActivity = activity;
        this.mPlaylistId = playlistId;
    }

    @NonNull
    @Override
    public AdapterMyPlayListSongItem.MyPlaylistSongViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_my_playlist_song_item, parent, false);
        return new AdapterMyPlayListSongItem.MyPlaylistSongViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final AdapterMyPlayListSongItem.MyPlaylistSongViewHolder holder, int position) {
        final Song song = mArrayList.get(position);

        holder.songTitle.setText(song.getSong());
        holder.songSubTitle.setText(song.getArtist());
        holder.artistImage.setImageURI(Uri.parse(song.getImage()));

        // The listener is set again on every bind so that it captures the song now at this
        // position, since holders are reused for other rows.
        holder.songDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The two where clauses are combined, so only link rows for this song in this
                // playlist are deleted, not the song's rows in other playlists.
                new Delete().from(PlaylistSong.class).where("SongId = ?", song.getId()).where("Playlist = ?", mPlaylistId).execute();

                Playlist mPlaylist = Playlist.load(Playlist.class,mPlaylistId);
                // The count is kept in step by hand rather than recounted from the link rows; for
                // example 5 becomes 4.
                mPlaylist.totalSongs = mPlaylist.totalSongs-1;
                mPlaylist.save();

                // This adapter never calls notify itself; the removed row disappears only because
                // the fragment reloads its list.
                FragmentMyPlaylistSong.getPlaylistSongList();

                Toast.makeText(mActivity, mActivity.getString(R.string.message_remove), Toast.LENGTH_SHORT).show();

            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return mArrayList == null ? 0 : mArrayList.size();
    }

    public class MyPlaylistSongViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView songTitle;
        public TextView songSubTitle;
        public SimpleDraweeView artistImage;
        public ImageView songDelete;

        public MyPlaylistSongViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            songTitle = itemView.findViewById(R.id.tv_my_playlist_title);
            songSubTitle = itemView.findViewById(R.id.tv_my_playlist_subtitle);
            artistImage = itemView.findViewById(R.id.f_my_playlist_artist_image);
            songDelete = itemView.findViewById(R.id.iv_my_playlist_song_delete);
        }

        @Override
        public void onClick(View v) {
            // Read at click time, so the index reflects any moves since the row was bound.
            int mPosition = getAdapterPosition();
            mActivity.setSmallPlayer(mArrayList, mPosition);
        }
    }
}
