/*
 * Lists the user's favourite artists, each with a name, an image and a delete icon. Pressing
 * delete removes the stored model Artist rows whose ArtistId equals the bound artist's id. It then
 * calls the static FragmentArtistFavorite.getArtistFavoriteList, because this adapter never
 * changes mArrayList itself. A tap on the row body replaces main_layout with an artist screen for
 * that artist and puts the change on the back stack.
 */
package com.lanneno.gruperas.adapters;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.activeandroid.query.Delete;
import com.lanneno.gruperas.Pojo.Artist;
import com.lanneno.gruperas.R;
import com.lanneno.gruperas.fragments.FragmentArtist;
import com.lanneno.gruperas.fragments.FragmentArtistFavorite;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class AdapterArtistFavoriteItem extends RecyclerView.Adapter<AdapterArtistFavoriteItem.ArtistViewHolder> {

    /**
     * The constructor replaces this empty list with the caller's reference. A null list yields
     * zero rows through getItemCount.
     */
    private ArrayList<Artist> mArrayList = new ArrayList<>();
    private FragmentActivity mActivity;

    public AdapterArtistFavoriteItem() {
    }

    public AdapterArtistFavoriteItem(ArrayList<Artist> arrayList, FragmentActivity activity) {
        this.mArrayList = arrayList;
        this.mActivity = activity;
    }

    @Override
    public ArtistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_artist_favorite_item, parent, false);
        return new ArtistViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ArtistViewHolder holder, int position) {
        // Final so the delete listener keeps the artist bound here. Each bind replaces the
        // listener left by the holder's previous row.
        final Artist artist = mArrayList.get(position);

        holder.artistTitle.setText(artist.getArtist());
        holder.artistImage.setImageURI(Uri.parse(artist.getImage()));
        holder.artistDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The artist id is bound to the "?" placeholder, and every stored row matching
                // that id is deleted in one statement.
                new Delete().from(com.lanneno.gruperas.model.Artist.class).where("ArtistId = ?", artist.getId()).execute();
                // Removing the database row does not touch the rows on screen. Any change to what
                // is shown depends on this static reload in the favourites fragment.
                FragmentArtistFavorite.getArtistFavoriteList();
            }
        });

    }

    @Override
    public int getItemCount() {
        return mArrayList == null ? 0 : mArrayList.size();
    }

    public class ArtistViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView artistTitle;
        private SimpleDraweeView artistImage;
        public ImageView artistDelete;

        /**
         * The row listener is set once per inflated view, while the delete listener is reset on
         * each bind in onBindViewHolder.
         */
        public ArtistViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            artistImage = itemView.findViewById(R.id.f_img_artist);
            artistTitle = itemView.findViewById(R.id.tv_custom_artist_mame);
            artistDelete = itemView.findViewById(R.id.iv_delete_artist);
        }

        /**
         * The artist is picked by the position current at tap time, and the back-stacked replace
         * lets Back return to the favourites list.
         */
        @Override
        public void onClick(View view) {
            Fragment fragmentArtist = FragmentArtist.newInstance(mArrayList.get(getAdapterPosition()));
            FragmentTransaction fragmentTransaction = mActivity.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.main_layout,fragmentArtist);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }

    }

}
