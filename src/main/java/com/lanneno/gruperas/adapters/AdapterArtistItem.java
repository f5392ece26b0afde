/*
 * Shows artists as rows with a name and an image taken from mArrayList. A tap on a row first asks
 * AdsOwnLayer to show an ad. It then replaces main_layout with an artist detail screen for the
 * tapped artist and adds that change to the back stack. Unlike the other artist adapters, the
 * constructor takes the activity first and the list second. Without it, mActivity is null when a
 * row is tapped.
 */
package com.lanneno.gruperas.adapters;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.lanneno.gruperas.Pojo.Artist;
import com.lanneno.gruperas.R;
import com.lanneno.gruperas.advertising.AdsOwnLayer;
import com.lanneno.gruperas.fragments.FragmentArtist;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class AdapterArtistItem extends RecyclerView.Adapter<AdapterArtistItem.ArtistViewHolder> {

    /**
     * The caller's list replaces this default in the constructor. A null list shows as no rows.
     */
    private ArrayList<Artist> mArrayList = new ArrayList<>();
    private FragmentActivity mActivity;

    public AdapterArtistItem() {
    }

    public AdapterArtistItem(FragmentActivity activity, ArrayList<Artist> arrayList) {
        this.mActivity = activity;
        this.mArrayList = arrayList;
    }

    @Override
    public ArtistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_artist_item, parent, false);
        return new ArtistViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ArtistViewHolder holder, int position) {
        // Binding only sets text and image, because the click handling is attached once in the
        // holder rather than here.
        final Artist artist = mArrayList.get(position);

        holder.artistTitle.setText(artist.getArtist());
        holder.artistImage.setImageURI(Uri.parse(artist.getImage()));

    }

    @Override
    public int getItemCount() {
        return mArrayList == null ? 0 : mArrayList.size();
    }

    public class ArtistViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView artistTitle;
        private SimpleDraweeView artistImage;

        /**
         * The constructor is private, but the enclosing adapter can still call it because the
         * holder is nested in it.
         */
        private ArtistViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            artistImage = itemView.findViewById(R.id.f_img_artist);
            artistTitle = itemView.findViewById(R.id.tv_artist_title);
        }

        /**
         * The ad is requested on every tap, before the fragment transaction is built and
         * committed. The artist is looked up by the position current at tap time.
         */
        @Override
        public void onClick(View view) {

            // Shows an ad to the user when clicked
            AdsOwnLayer.with(mActivity).show();

            // Loads FragmentArtist to Show his details
            Fragment fragmentArtist = FragmentArtist.newInstance(mArrayList.get(getAdapterPosition()));
            FragmentTransaction fragmentTransaction = mActivity.getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.main_layout,fragmentArtist);
            // The back-stack entry lets Back return from the artist screen to this list.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

}
