/*
 * Shows a list of Playlist objects as rows with an image, a name and a song count. Tapping a row
 * first asks the shared AdsOwnLayer to show an ad, then replaces the content of main_layout with a
 * FragmentPlaylist for that playlist and adds the change to the back stack. Both binding and
 * clicks use the activity, so the two-argument constructor is the one that makes the adapter
 * usable.
 */
package com.lanneno.gruperas.adapters;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.lanneno.gruperas.Pojo.Playlist;
import com.lanneno.gruperas.R;
import com.lanneno.gruperas.advertising.AdsOwnLayer;
import com.lanneno.gruperas.fragments.FragmentPlaylist;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

/**
 * Adapter to display recomended playlist items
 */


public class AdapterRecommendedItem extends RecyclerView.Adapter<AdapterRecommendedItem.RecommendedViewHolder> {

    /**
     * Backs every adapter position; the constructor replaces this list with the caller's list.
     */
    private ArrayList<Playlist> mArrayList = new ArrayList<>();
    /**
     * Supplies string resources while binding and the fragment manager on click; the no-argument
     * constructor leaves it null.
     */
    private FragmentActivity mActivity;



    public AdapterRecommendedItem() {
    }

    public AdapterRecommendedItem(ArrayList<Playlist> arrayList, FragmentActivity activity) {
        this.mArrayList = arrayList;
        this.mActivity = activity;
    }

    @NonNull
    @Override
    public RecommendedViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_recommended_item, viewGroup, false);
        return new RecommendedViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecommendedViewHolder viewHolder, int i) {
        final Playlist playlist = mArrayList.get(i);
        viewHolder.playlistImage.setImageURI(Uri.parse(playlist.getImage()));
        viewHolder.playlistTitle.setText(playlist.getName());
        // The text is the song count, a space, then the R.string.songs text.
        viewHolder.totalSongs.setText(playlist.getSongs() + " " + mActivity.getResources().getString(R.string.songs));
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows instead of failing.
        return mArrayList == null ? 0 : mArrayList.size();
    }

    public class RecommendedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public SimpleDraweeView playlistImage;
        public TextView playlistTitle;
        public TextView totalSongs;

        public RecommendedViewHolder(@NonNull View itemView) {
            super(itemView);
            // The holder is its own click listener, registered once when the view is created
            // rather than on every bind.
            itemView.setOnClickListener(this);

            playlistImage = itemView.findViewById(R.id.f_img_playlist);
            playlistTitle = itemView.findViewById(R.id.tv_playlist_title);
            totalSongs = itemView.findViewById(R.id.tv_total_songs);
        }

        @Override
        public void onClick(View view) {

            // The ad is requested before navigating; show() returns false when no ad is ready, and
            // navigation goes ahead either way.
            AdsOwnLayer.with(mActivity).show();

            // The position is read at click time, not captured at bind, so it matches the row's
            // current place in the list.
            FragmentPlaylist fragmentPlaylist = FragmentPlaylist.newInstance(mArrayList.get(getAdapterPosition()));
            FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.main_layout, fragmentPlaylist);
            // With a null back-stack name, pressing Back pops this replacement and shows the
            // previous content again.
            ft.addToBackStack(null);
            ft.commit();
        }
    }

}
