/*
 * Feeds a RecyclerView with album rows and sends taps on a row to other screens.
 * onCreateViewHolder inflates the custom_album_item row and the holder looks up its child views
 * once. onBindViewHolder then fills in the title, release date and cover image for a position, and
 * hooks the options icon to a shared menu helper. A tap on the rest of the row replaces the
 * activity's main_layout container with an album screen. The list and the activity both come from
 * the two-argument constructor, so the empty constructor leaves mActivity null for both click
 * paths.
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

import com.lanneno.gruperas.Pojo.Album;
import com.lanneno.gruperas.R;
import com.lanneno.gruperas.extras.Utils;
import com.lanneno.gruperas.fragments.FragmentAlbum;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class AdapterAlbumItem extends RecyclerView.Adapter<AdapterAlbumItem.AlbumViewHolder> {

    /**
     * The two-argument constructor replaces this empty list with the caller's list reference, so
     * the adapter shows whatever that list holds when it is next bound. If null is passed,
     * getItemCount reports zero rows.
     */
    private ArrayList<Album> mArrayList = new ArrayList<>();
    private FragmentActivity mActivity;

    public AdapterAlbumItem() {
    }

    public AdapterAlbumItem(ArrayList<Album> arrayList, FragmentActivity activity) {
        this.mArrayList = arrayList;
        this.mActivity = activity;
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_album_item, parent, false);
        return new AlbumViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {
        // The album is final so the anonymous listener below captures the item bound at this
        // moment. Because holders are recycled, each bind puts a new listener in place of the one
        // set for the earlier row.
        final Album album = mArrayList.get(position);
        holder.albumTitle.setText(album.getAlbum());
        holder.albumSubTitle.setText(album.getReleaseDate());
        // The stored image string is parsed into a Uri so the drawee view can load the cover
        // itself.
        holder.albumImage.setImageURI(Uri.parse(album.getImage()));
        holder.albumOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.showMenuOptionsAlbum(mActivity, view, album);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mArrayList == null ? 0 : mArrayList.size();
    }

    public class AlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView albumTitle;
        private TextView albumSubTitle;
        private ImageView albumOptions;
        private SimpleDraweeView albumImage;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            // The holder is the row's click listener, so the row tap is set up once per inflated
            // view rather than on every bind.
            itemView.setOnClickListener(this);
            albumImage = itemView.findViewById(R.id.f_img_album);
            albumTitle = itemView.findViewById(R.id.tv_custom_album_mame);
            albumSubTitle = itemView.findViewById(R.id.tv_custom_artist_mame);
            albumOptions = itemView.findViewById(R.id.iv_menu_options);
        }

        /**
         * The position is read when the tap happens rather than when the row was bound, so the
         * album passed on matches the row's current place in mArrayList.
         */
        @Override
        public void onClick(View view) {
            // Loads Fragment Album when clicked
            Fragment fragmentAlbum = FragmentAlbum.newInstance(mArrayList.get(getAdapterPosition()));
            FragmentTransaction fragmentTransaction = mActivity.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.main_layout, fragmentAlbum);
            // Adding the replace to the back stack with no name means Back undoes it and returns
            // to this list.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

}
