/*
 * Runs a picker for making a video from device images, with a horizontal strip of image folders, a
 * three-column grid of one folder's images and a strip of the images picked so far. A background
 * task loads the folder list and the first folder's images, then binds the adapters. Tapping a
 * folder reloads the grid, and tapping a grid cell adds or removes that path in a shared static
 * selection list, capped at Constant.allowedImages. The option button goes through an interstitial
 * ad. The next screen opens when the ad is dismissed, or at once if no ad can be shown, but only
 * when exactly the allowed number of images is picked. A banner ad is set up alongside, with a
 * tap-blocking overlay that it shows after a banner click.
 */
package com.dalnenex.videomake;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.dalnenex.videomake.adapters.FolderAdapter;
import com.dalnenex.videomake.adapters.ImageAdapter;
import com.dalnenex.videomake.adapters.SelectedAdapter;
import com.dalnenex.videomake.util.Bucket;
import com.dalnenex.videomake.util.Constant;
import com.dalnenex.videomake.util.Helper;
import com.dalnenex.videomake.util.RVGridSpacing;
import com.dalnenex.videomake.util.RecyclerTouchListener;
import com.dalnenex.videomake.util.Utils;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class GalleryActivity extends AppCompatActivity {
    Context context;
    TextView header;
    LinearLayout lheader;
    ImageView ivmore;
    RecyclerView rcvfolder;
    /**
     * Static so that the static refreshSelected can reach the grid and strip without an instance;
     * these hold the views of the most recently created instance.
     */
    public static RecyclerView rcvphoto;
    FolderAdapter fadapter;
    public static ImageAdapter iadapter;
    /**
     * Position of the folder last tapped, reset to 0 in init and written before the folder adapter
     * is refreshed.
     */
    public static int fitem;
    public static SelectedAdapter sadapter;
    private InterstitialAd interstitialAdFB;
    RelativeLayout relpbar;
    public static RecyclerView rcvselected;
    ArrayList<Bucket> albucket = new ArrayList<>();
    /**
     * Paths shown in the grid, in grid order; the grid click handler maps a cell position to a
     * path through this list, so it must be replaced together with the grid adapter.
     */
    ArrayList<String> alipath = new ArrayList<>();
    /**
     * Static, so picked paths outlive a single instance of this screen and are shared with
     * refreshSelected and replaceScreen.
     */
    public static ArrayList<String> alselected = new ArrayList<>();
    int width, height;
    SharedPreferences sharedpreferences;
    public static final String mypreference = "myprefadmob";
    /**
     * True while the screen is paused, stopped or destroyed; showInterstitial will not show an ad
     * while it is set.
     */
    boolean isActivityLeft;
    AppCompatActivity activity;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context with the Calligraphy library so that views inflated by this activity
        // get its font handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        sharedpreferences = getSharedPreferences(mypreference,
                Context.MODE_PRIVATE);
        isActivityLeft = false;
        activity = this;

        // Both ad settings default to 2 when the preference has never been written.
        displayad = sharedpreferences.getInt("displayad", 2);

        whichAdFirst = sharedpreferences
                .getInt("whichAdFirst", 2);
        bannerContainer = (LinearLayout) findViewById(R.id.banner_container);
        ImageOverlayadview = (ImageView) findViewById(R.id.Image_overlayadview);
        // Consumes taps so the banner underneath cannot be clicked while the overlay is shown.
        ImageOverlayadview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Either value of displayad sets up the banner, and loads an interstitial only when an
        // interstitial id is available.
        if (displayad == 2) {
            showHideF();
            if (new Utils(activity).fbadId() != null)
                loadInterstitialFB();

        } else {
            showHideF();
            if (new Utils(activity).fbadId() != null)
                loadInterstitialFB();
        }
        context = this;
        header = (TextView) findViewById(R.id.my_header_text);
        lheader = (LinearLayout) findViewById(R.id.lheader);
        ivmore = (ImageView) findViewById(R.id.ivoption);
        rcvfolder = (RecyclerView) findViewById(R.id.rcvfolder);
        rcvphoto = (RecyclerView) findViewById(R.id.rcvphotos);
        rcvselected = (RecyclerView) findViewById(R.id.rcvselected);
        relpbar = (RelativeLayout) findViewById(R.id.relpbar);
        // Screen size in pixels; forUI scales a 1080 by 1920 design by these values.
        width = getResources().getDisplayMetrics().widthPixels;
        height = getResources().getDisplayMetrics().heightPixels;
        forUI();
        init();
    }


    private void forUI() {
        ViewGroup.LayoutParams params = lheader.getLayoutParams();
        // Integer scaling from a 1920-pixel-tall design: on a 2400-pixel screen, 2400 * 210 / 1920
        // = 262.5, truncated to 262.
        params.height = height * 210 / 1920;

        lheader.setPadding(0, 0, 0, height * 25 / 1920);

        // width * 1080 / 1080 equals the full screen width.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width*1080/1080, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, height * 5 / 1920);
        rcvfolder.setLayoutParams(layoutParams);

        layoutParams = new LinearLayout.LayoutParams(width*1080/1080, height * 340 / 1920);
        rcvselected.setLayoutParams(layoutParams);

        // The strip starts hidden and refreshSelected shows it once at least one image is picked.
        rcvselected.setPadding(0, height * 42 / 1920, 0, 0);
        rcvselected.setVisibility(View.GONE);

    }


    private void init() {
        header.setText(R.string.gallery);
        fitem = 0;

        rcvfolder.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        rcvfolder.setItemAnimator(new DefaultItemAnimator());
        // Both lists stay hidden behind the progress bar until LoadTask's onPostExecute binds
        // them.
        rcvfolder.setVisibility(View.GONE);
        rcvphoto.setVisibility(View.GONE);
        relpbar.setVisibility(View.VISIBLE);
        new LoadTask().execute();

        rcvselected.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        rcvselected.setItemAnimator(new DefaultItemAnimator());
        // Binds the current static selection, which may already hold paths picked in an earlier
        // instance.
        sadapter = new SelectedAdapter(context, alselected);
        rcvselected.setAdapter(sadapter);

        setListeners();


    }

    private void setListeners() {
        rcvfolder.addOnItemTouchListener(new RecyclerTouchListener(context, rcvfolder, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // fitem is updated before notifyDataSetChanged, so the folder adapter rebinds
                // after the index has changed.
                fitem = position;
                fadapter.notifyDataSetChanged();
                // Queries the tapped folder's images on the main thread, then replaces both the
                // path list and the grid adapter so positions stay in step.
                alipath = Helper.getImagesByBucket(context, albucket.get(position).getId());
                iadapter = new ImageAdapter(context, alipath);
                rcvphoto.setAdapter(iadapter);
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));

        rcvphoto.addOnItemTouchListener(new RecyclerTouchListener(context, rcvphoto, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                boolean setOk = true;
                // The visibility of the cell's tick overlay serves as the cell's selected state,
                // so the tap either removes or adds the path.
                RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.relselected);
                if (relativeLayout.getVisibility() == View.VISIBLE) {
                    // Removes the first entry equal to this path.
                    alselected.remove(alipath.get(position));
                    relativeLayout.setVisibility(View.GONE);
                } else {
                    // New picks are refused once the list holds Constant.allowedImages paths, and
                    // a message is shown instead.
                    if (alselected.size() < Constant.allowedImages) {
                        alselected.add(alipath.get(position));
                        relativeLayout.setVisibility(View.VISIBLE);
                    } else {
                        setOk = false;
                        Helper.show(context, "Select total " + Constant.allowedImages + " images to make a video");
                    }
                }
                // The selected strip is rebuilt only when the selection actually changed.
                if (setOk) {
                    refreshSelected(context);
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    public static void refreshSelected(Context context) {
        // A new adapter is built from alselected on every call, and the strip is hidden when the
        // list becomes empty.
        sadapter = null;
        if (alselected.size() > 0) {
            sadapter = new SelectedAdapter(context, alselected);
            rcvselected.setAdapter(sadapter);
            rcvselected.setVisibility(View.VISIBLE);
        } else
            rcvselected.setVisibility(View.GONE);
        // Rebinds the grid so cells match the new selection; this requires iadapter to have been
        // set by LoadTask or a folder tap.
        iadapter.notifyDataSetChanged();
    }


    public void option(View view) {
        // Marks the pending navigation so replaceScreen acts when it runs, either directly or
        // after the ad is dismissed.
        whichActivitytoStart = 1;
        showInterstitial();
    }


    /**
     * Reads the image folders and the first folder's paths off the main thread, then binds all
     * adapters on the main thread.
     */
    public class LoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected Void doInBackground(Void... params) {
            // Writes the activity's fields from the background thread; they are read only in
            // onPostExecute, after this returns.
            albucket = Helper.getImageBuckets(context);
            // Only the first bucket's images are loaded up front; with no image buckets the grid
            // stays empty.
            if (!albucket.isEmpty())
                alipath = Helper.getImagesByBucket(context, albucket.get(0).getId());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            fadapter = new FolderAdapter(context, albucket);
            rcvfolder.setAdapter(fadapter);
            rcvphoto.setLayoutManager(new GridLayoutManager(context, 3));
            // Spacing scales with width: 33 px at 1080 px wide, and 720 * 33 / 1080 = 22 px at 720
            // px wide.
            rcvphoto.addItemDecoration(new RVGridSpacing(3, getResources().getDisplayMetrics().widthPixels*33/1080, true));
            iadapter = new ImageAdapter(context, alipath);
            rcvphoto.setAdapter(iadapter);
            // Swaps the progress bar for the two lists only after both adapters are attached.
            relpbar.setVisibility(View.GONE);
            rcvfolder.setVisibility(View.VISIBLE);
            rcvphoto.setVisibility(View.VISIBLE);
        }
    }

    public void back(View view) {
        onBackPressed();
    }

    private LinearLayout bannerContainer;
    private AdView bannerAdView;
    private ImageView ImageOverlayadview;
    int displayad = 2;
    int whichAdFirst = 2;


    /**
     * Hides the overlay when Utils.checkTimeBf returns true and shows it otherwise, so the banner
     * is tappable only in the first case.
     */
    void checkDisplayOverlayBannerFB() {


        if (new Utils(activity).checkTimeBf()) {
            ImageOverlayadview.setVisibility(View.GONE);

        } else {
            ImageOverlayadview.setVisibility(View.VISIBLE);
        }

    }


    void showHideF() {


        // Without a banner id the container is hidden and no banner is requested.
        if (new Utils(activity).fbbanneradId() != null) {

            checkDisplayOverlayBannerFB();

            addBannerLoadingFB();
            bannerContainer.setVisibility(View.VISIBLE);
        } else {
            bannerContainer.setVisibility(View.GONE);
        }

    }


    private void addBannerLoadingFB() {

        // The previous banner is destroyed and the container emptied first, so repeated calls
        // leave at most one banner in it.
        if (bannerAdView != null) {
            bannerAdView.destroy();
            bannerAdView = null;

        }

        if (bannerContainer.getChildCount() > 0) {
            bannerContainer.removeAllViews();
        }


        bannerAdView = new AdView(activity, new Utils(activity).fbbanneradId(), AdSize.BANNER_HEIGHT_50);
        AdSettings.addTestDevice("fa3be27b-20b9-4d8d-9bf1-c9724a55c6fb");
        bannerContainer.addView(bannerAdView);

        // Set an AdListener for the AdView to be notified of important ad events.
        bannerAdView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

                if (bannerAdView != null) {
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (bannerAdView != null) {

                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                // After a banner click the overlay covers the banner, and the click time is stored
                // for checkTimeBf to test later.
                ImageOverlayadview.setVisibility(View.VISIBLE);
                new Utils(activity).setLastTimeBf();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });

        // Request an ad
        bannerAdView.loadAd();


    }


    void loadInterstitialFB() {

        // The ad this one replaces is destroyed first, so its listener no longer holds the activity.
        if (interstitialAdFB != null)
            interstitialAdFB.destroy();
        // Created with the activity, so the ad and its listener are bound to this instance until
        // destroyed.
        interstitialAdFB = new InterstitialAd(activity, new Utils(activity).fbadId());
        AdSettings.addTestDevice("fa3be27b-20b9-4d8d-9bf1-c9724a55c6fb");
        // Set listeners for the Interstitial Ad
        interstitialAdFB.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                replaceScreen();

                // After the dismissed ad has opened the next screen, a fresh ad is requested for
                // the next use.
                if (new Utils(activity).fbadId() != null)
                    loadInterstitialFB();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback

                loadInterstitialFB();

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed

            }

            @Override
            public void onAdClicked(Ad ad) {
                // Records the time of an interstitial click through Utils.
                new Utils(activity).setLastTimef();
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });

        interstitialAdFB.loadAd();


    }


    @Override
    public void onPause() {
        super.onPause();
        // The pause, stop and resume callbacks keep isActivityLeft true whenever the screen is not
        // in the foreground.
        isActivityLeft = true;

    }

    @Override
    public void onResume() {
        super.onResume();
        isActivityLeft = false;

    }

    @Override
    protected void onStop() {
        super.onStop();
        isActivityLeft = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        isActivityLeft = true;

        // Releases both ads when the activity goes away.
        if (bannerAdView != null) {
            bannerAdView.destroy();
            bannerAdView = null;

        }
        if (interstitialAdFB != null)
            interstitialAdFB.destroy();


    }


    private void replaceScreen() {

        if (whichActivitytoStart == 1) {
            // Opens the next screen only when exactly Constant.allowedImages paths are picked;
            // with fewer it shows the same message as the grid does.
            if (alselected.size() == Constant.allowedImages) {
                startActivity(new Intent(context, SwapActivity.class));
            } else {
                Helper.show(context, "Select total " + Constant.allowedImages + " images to make a video");
            }


        }

    }

    @Override
    public void onBackPressed() {
        // finish() follows the default back handling.
        super.onBackPressed();
        finish();
    }

    /**
     * 0 means no navigation is pending; option sets 1.
     */
    int whichActivitytoStart = 0;

    public void showInterstitial() {
        if (whichAdFirst == 2) {
            // An ad is shown only when it exists, has finished loading and the screen is in the
            // foreground; in every other case navigation happens without an ad.
            if (interstitialAdFB != null && interstitialAdFB.isAdLoaded() && !isActivityLeft) {
                interstitialAdFB.show();
            } else {
                replaceScreen();
            }
        } else {


            if (interstitialAdFB != null && interstitialAdFB.isAdLoaded() && !isActivityLeft) {
                interstitialAdFB.show();
            } else {
                replaceScreen();

            }

        }
    }


    /**
     * Has the form of a view click handler and takes no action.
     */
    public void nothing(View view) {

    }
}
