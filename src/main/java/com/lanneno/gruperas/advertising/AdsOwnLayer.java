/*
 * Shows promotional images in a full-screen dialog through one shared instance. The first with()
 * builds the dialog and loads the ad list, if Config.availableOwnAds is set. The list comes from
 * the API when none is held in memory or Config.GetExpireList is set, and is then shuffled and
 * saved as JSON; otherwise it is read back from that saved JSON. newRequest takes the next index
 * from a counter stored in preferences and downloads that ad's image with Glide. show() displays
 * the dialog only after the image has loaded and the interval check in Utils.setExpireAds allows
 * it. Each dismissal prepares the next ad and notifies the OnClosedListener, and dispose() clears
 * the list and the instance so the next with() starts over.
 */
package com.lanneno.gruperas.advertising;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lanneno.gruperas.Pojo.AdvertisingOwn;
import com.lanneno.gruperas.Pojo.AdvertisingOwnData;
import com.lanneno.gruperas.R;
import com.lanneno.gruperas.extras.Config;
import com.lanneno.gruperas.extras.Utils;
import com.lanneno.gruperas.rest.RestClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdsOwnLayer implements DialogInterface.OnDismissListener
        , DialogInterface.OnCancelListener {

    /**
     * The single instance is built with the first Context passed to with(); contexts given later
     * are ignored.
     */
    private static AdsOwnLayer mAdsOwnLayer;
    /**
     * Used for the dialog, Glide, preferences checks and intents, and cast to Activity in show().
     */
    private Context mContext;

    /**
     * Copied from Config per instance and set to false when the list is empty or loading fails;
     * newRequest then drops the dialog.
     */
    private boolean mAvailableAds = Config.availableOwnAds;

    private AdvertisingOwn mAdCurrent;

    /**
     * Static, so the list outlives the instance until dispose(); an empty list makes getAds fetch
     * from the network.
     */
    private static ArrayList<AdvertisingOwn> mAdsList = new ArrayList<>();

    private Dialog mDialog;
    private RelativeLayout mLayer;
    private ImageView mBtnClose;
    private ImageView mAdImage;
    private Bitmap mBitmap;
    /**
     * mShow and mShowExit come from the interval checks, mImageLoaded and mImageFailed from the
     * Glide callbacks, and newRequest resets the image flags.
     */
    private boolean mShow = false;
    private boolean mShowExit = false;
    private boolean mImageLoaded = false;
    private boolean mImageFailed = false;
    private OnClosedListener mOnClosedListener;


    private AdsOwnLayer(Context context) {
        this.mContext = context;
        // With ads off, no dialog is built and nothing is fetched, so show() fails its mDialog
        // check and returns false.
        if (mAvailableAds) {
            initializeDialog(context);
            getAds();
        }
    }

    public static void initialize(Context context) {
        // Creates the instance early so the list and the first image start loading before the
        // first show().
        with(context);
    }

    public static AdsOwnLayer with(Context context) {
        if (mAdsOwnLayer == null) {
            mAdsOwnLayer = new AdsOwnLayer(context);
        }
        return mAdsOwnLayer;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Every dismissal loads the next ad, so the following show() displays a different image.
        newRequest();
        dispatchOnClosed();
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        dialogInterface.dismiss();
    }


    private void initializeDialog(Context context) {
        mDialog = new Dialog(context, R.style.DialogTheme);
        mDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.ads_dialog);
        mDialog.setOnDismissListener(this);
        mDialog.setCanceledOnTouchOutside(true);

        mLayer = mDialog.findViewById(R.id.ads_own_layer);
        // Any touch reaching the layer dismisses the dialog; returning false leaves the event
        // unconsumed.
        mLayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mDialog.dismiss();
                return false;
            }
        });


        mBtnClose = mDialog.findViewById(R.id.closeAd);
        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });

        mAdImage = mDialog.findViewById(R.id.imageAd);


    }

    private void getAds() {

        // The network is used when nothing is held in memory or Config.GetExpireList asks for a
        // fresh list.
        if (mAdsList.size() == 0 || Config.GetExpireList) {

            Call<AdvertisingOwnData> call = RestClient.getApiService().GetWDGAds();
            call.enqueue(new Callback<AdvertisingOwnData>() {
                @Override
                public void onResponse(Call<AdvertisingOwnData> call, Response<AdvertisingOwnData> response) {
                    if (response.isSuccessful()) {
                        AdvertisingOwnData advertisingOwnData = response.body();

                        if (advertisingOwnData != null) {
                            // The response replaces the list, and an empty result turns ads off
                            // for this instance.
                            mAdsList = advertisingOwnData.getResults(mContext);
                            if (mAdsList.size() == 0) {
                                mAvailableAds = false;
                            } else {
                                // The list is shuffled and saved before the first image is
                                // requested, so the saved order matches the order being shown.
                                shuffleList();
                                newRequest();
                            }
                        }

                    }
                }

                @Override
                public void onFailure(Call<AdvertisingOwnData> call, Throwable t) {
                    // A network failure turns ads off until dispose() and a new instance.
                    mAvailableAds = false;
                }
            });
        } else {
            try {

                // Any exception while reading or parsing the saved JSON ends in the catch below,
                // which turns ads off.
                String saveData = Config.getPreference().getString(Config.ADVERTISING_LIST_OWN);
                java.lang.reflect.Type listType = new TypeToken<ArrayList<AdvertisingOwn>>() {
                }.getType();
                mAdsList = new Gson().fromJson(saveData, listType);

                if (mAdsList.size() == 0) {
                    mAvailableAds = false;
                }

                // Runs even for an empty list; with ads off, newRequest only drops the dialog.
                newRequest();

            } catch (Exception e) {
                mAvailableAds = false;
            }
        }
    }

    private void shuffleList() {
        long seed = System.nanoTime();
        Collections.shuffle(mAdsList, new Random(seed));
        String saveData = new Gson().toJson(mAdsList);
        // The saved JSON is what the offline branch reads back, so the shuffled order is kept
        // across instances.
        Config.getPreference().putString(Config.ADVERTISING_LIST_OWN, saveData);
    }

    private void newRequest() {
        // The flags are reset first so show() waits for the new image instead of reusing the old
        // result.
        mImageLoaded = false;
        mImageFailed = false;
        if (mAvailableAds) {

            int index = getIndex();
            if (index < 0) {
                // With no ad to pick, normal showing is turned off until the next interval check.
                mShow = false;
                return;
            }

            AdvertisingOwn adRequest = mAdsList.get(index);
            mAdCurrent = adRequest;
            // Cleared so the previous ad's bitmap is never shown with the new ad.
            mBitmap = null;
            loadAdImage(adRequest.getImage());
            // Replaced on every request; it reads mAdCurrent when tapped and opens a VIEW intent
            // for a store listing URL built from the ad's id.
            mAdImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDialog.dismiss();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + mAdCurrent.getId()));
                    mContext.startActivity(intent);
                }
            });

        } else {
            // With ads off, the dialog is dropped, so show() returns false from then on.
            mDialog = null;
        }
    }

    private int getIndex() {
        if (mAdsList.size() == 0) return -1;

        // The saved index starts at -1, so the first ad shown is 0; it wraps to 0 past the end,
        // for example with 3 ads it goes 0, 1, 2, 0.
        int index = Config.getPreference().getInt(Config.INDEX_ADS_LIST, -1) + 1;
        if (index >= mAdsList.size()) {
            index = 0;
        }
        // The counter lives in preferences, so the rotation continues across instances and app
        // launches.
        Config.getPreference().putInt(Config.INDEX_ADS_LIST, index);
        return index;
    }

    public AdsOwnLayer setOnClosedListener(OnClosedListener onClosedListener) {
        this.mOnClosedListener = onClosedListener;
        // Returning this allows chaining such as
        // with(context).setOnClosedListener(listener).show().
        return this;
    }

    private void dispatchOnClosed() {
        if (mOnClosedListener != null) mOnClosedListener.onClosedAds();
    }

    public boolean show() {
        return show(false);
    }

    public boolean show(boolean exit) {
        // The interval check runs on every call, even when no image is ready.
        setExpireAd(exit);
        // A failed download is tried again, with the next ad, so one error does not stop all ads.
        if (mImageFailed) newRequest();
        // Needs the timer matching the call (either the normal one or, for exit calls, the exit
        // one), a loaded image and a dialog.
        if ((mShow || (exit && mShowExit) ) && mImageLoaded && mDialog != null) {

            if (mBitmap == null) {

                // Fallback drawable for the case where the image flag is set but no bitmap is
                // held.
                mAdImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ads_loader));
            } else {
                mAdImage.setImageBitmap(mBitmap);
            }
            // A finishing activity gets no dialog, and the call reports false.
            if (!((Activity) mContext).isFinishing()) {
                mDialog.show();
            } else return false;
            return true;
        }

        return false;
    }

    public void dismiss() {
        if (mDialog != null)
            mDialog.dismiss();
    }

    private void setExpireAd() {
        setExpireAd(false);
    }

    private void setExpireAd(boolean exit) {
        if (exit) {
            // Exit and normal ads keep separate timers under separate keys.
            mShowExit = Utils.setExpireAds(mContext, Config.INTERVAL_ADS_OWN_WHEN_EXIT, Config.intervalAdOwnMinWhenExit);
        } else {
            // The result of Utils.setExpireAds for this key and interval decides whether a normal
            // show is allowed.
            mShow = Utils.setExpireAds(mContext, Config.INTERVAL_ADS_OWN, Config.intervalAdOwnMin);
        }

    }

    public static void dispose() {
        // Clearing the static list makes the next instance fetch from the network again.
        mAdsList.clear();
        mAdsOwnLayer = null;
    }

    private void loadAdImage(String url) {
        try {
            // submit() loads without a view target, so the bitmap arrives only through this
            // listener.
            Glide.with(mContext)
                    .asBitmap()
                    .load(url)
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                    Target<Bitmap> target, boolean isFirstResource) {
                            mImageFailed = true;
                            // Returning false lets Glide carry on with its normal failure
                            // handling.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model,
                                                       Target<Bitmap> target, DataSource dataSource,
                                                       boolean isFirstResource) {
                            mBitmap = resource;
                            // Only a successful load sets this flag; after a failed load the next
                            // show() returns false and calls newRequest() to load another image.
                            mImageLoaded = true;
                            return false;
                        }
                    })
                    .submit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnClosedListener {
        public void onClosedAds();
    }
}
