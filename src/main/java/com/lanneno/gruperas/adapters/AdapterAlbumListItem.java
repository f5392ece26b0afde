/*
 * Shows albums as list rows built from the custom_album_list_item layout, with name, release date
 * and artwork for each album. The holder caches its views when it is created. Each bind fills
 * those views from mArrayList and points the options icon at Utils.showMenuOptionsAlbum with the
 * bound album. A tap on the row body pushes an album screen into main_layout through a
 * back-stacked fragment transaction. Both click paths use mActivity, which only the two-argument
 * constructor sets.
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

public class AdapterAlbumListItem extends RecyclerView.Adapter<AdapterAlbumListItem.AlbumViewHolder> {

    /**
     * The constructor stores the caller's list reference here. A null list shows as zero rows,
     * because getItemCount checks for it.
     */
    private ArrayList<Album> mArrayList = new ArrayList<>();
    private FragmentActivity mActivity;

    public AdapterAlbumListItem() {
    }

    public AdapterAlbumListItem(ArrayList<Album> arrayList, FragmentActivity activity) {
        this.mArrayList = arrayList;
        this.mActivity = activity;
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_album_list_item, parent, false);
        return new AlbumViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {
        // The final local lets the options listener keep the album bound at this moment, even
        // after the holder is recycled for another position.
        final Album album = mArrayList.get(position);
        holder.albumName.setText(album.getAlbum());
        holder.albumDate.setText(album.getReleaseDate());
        holder.albumImage.setImageURI(Uri.parse(album.getImage()));
        // Each bind installs a fresh listener on the options icon, replacing the one from the
        // holder's previous row.
        holder.albumOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.showMenuOptionsAlbum(mActivity, v, album);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mArrayList == null ? 0 : mArrayList.size();
    }

    public class AlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView albumName;
        private TextView albumDate;
        private ImageView albumOptions;
        private SimpleDraweeView albumImage;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            // Registering the holder itself as the listener covers taps anywhere on the row except
            // where a child view, such as the options icon, handles its own clicks.
            itemView.setOnClickListener(this);
            albumImage = itemView.findViewById(R.id.f_album_image);
            albumName = itemView.findViewById(R.id.tv_album_name);
            albumDate = itemView.findViewById(R.id.tv_album_date);
            albumOptions = itemView.findViewById(R.id.iv_menu_options);
        }

        /**
         * getAdapterPosition is looked up at tap time, so the album handed to the new screen
         * follows the row's current index in mArrayList.
         */
        @Override
        public void onClick(View view) {
            // Loads Fragment Album when clicked
            Fragment fragmentAlbum = FragmentAlbum.newInstance(mArrayList.get(getAdapterPosition()));
            FragmentTransaction fragmentTransaction = mActivity.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.main_layout, fragmentAlbum);
            // Putting the transaction on the back stack lets the user press Back to return from
            // the album screen to this list.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

}
