/*
 * Lists every entry in the app's output folder in a grid and opens PlayActivity with the chosen
 * file's path, showing a Facebook interstitial first when one is ready. onCreate reads the ad
 * settings from the "myprefadmob" preferences, sets up the banner, starts loading the
 * interstitial, then calls init, which fills alpath through getVideos and binds it to
 * VideoAdapter. A grid tap stores the position and calls showInterstitial. That either shows the
 * ad, whose dismissal callback calls replaceScreen, or calls replaceScreen at once. The lifecycle
 * callbacks keep isActivityLeft current so an ad is never shown while the activity is out of the
 * foreground.
 */
package com.dalnenex.videomake;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.dalnenex.videomake.adapters.VideoAdapter;
import com.dalnenex.videomake.util.Constant;
import com.dalnenex.videomake.util.Helper;
import com.dalnenex.videomake.util.Utils;

import java.io.File;
import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * this activity lists the files saved by this app in its output folder.
 */

public class MyCreationActivity extends AppCompatActivity {
    TextView header, tvnothing;
    ImageView ivmore;
    GridView gv;
    LinearLayout lheader;
    Context context;
    VideoAdapter adapter;
    int height, width;
    /**
     * Position of the last tapped grid cell, kept so replaceScreen can read it later from the ad
     * dismissal callback.
     */
    int index;
    ArrayList<String> alpath = new ArrayList<>();
    ProgressBar pbar;
    private LinearLayout bannerContainer;
    private InterstitialAd interstitialAdFB;
    public static final String mypreference = "myprefadmob";
    SharedPreferences sharedpreferences;

    /**
     * Both defaults are replaced in onCreate by values stored in the preferences, falling back to
     * 2 when a key is missing.
     */
    int displayad = 2;
    int whichAdFirst = 2;
    /**
     * Stays 0 until a grid tap sets it to 1; replaceScreen does nothing while it is 0.
     */
    int whichActivitytoStart = 0;
    AppCompatActivity activity;
    private ImageView ImageOverlayadview;
    /**
     * Set on pause, stop and destroy and cleared on resume; showInterstitial checks it before
     * showing an ad.
     */
    boolean isActivityLeft;
    private AdView bannerAdView;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its custom fonts to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);
        sharedpreferences = getSharedPreferences(mypreference,
                Context.MODE_PRIVATE);
        isActivityLeft = false;
        activity = this;
        displayad = sharedpreferences.getInt("displayad", 2);
        whichAdFirst = sharedpreferences.getInt("whichAdFirst", 2);
        bannerContainer = (LinearLayout) findViewById(R.id.banner_container);
        ImageOverlayadview = (ImageView) findViewById(R.id.Image_overlayadview);
        // An empty listener still makes the overlay clickable, so taps on it are consumed rather
        // than passed to the views beneath it.
        ImageOverlayadview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        if (displayad == 2) {
            showHideF();
            // A null interstitial id means no ad unit is configured, so nothing is loaded and grid
            // taps navigate directly.
            if (new Utils(activity).fbadId() != null) {
                loadInterstitialFB();
            }
        } else {
            showHideF();
            if (new Utils(activity).fbadId() != null) {
                loadInterstitialFB();
            }
        }
        // context must be assigned before init runs, because getVideos and the adapter both use
        // it.
        context = this;
        ivmore = (ImageView) this.findViewById(R.id.ivoption);
        header = (TextView) this.findViewById(R.id.my_header_text);
        lheader = (LinearLayout) findViewById(R.id.lheader);
        gv = (GridView) findViewById(R.id.gvvideo);
        pbar = (ProgressBar) findViewById(R.id.pbarmc);
        tvnothing = (TextView) findViewById(R.id.tvnodata);
        // The screen height is used by init to scale the header from a 1920-pixel design.
        width = getResources().getDisplayMetrics().widthPixels;
        height = getResources().getDisplayMetrics().heightPixels;

        init();
    }

    private void init() {
        ViewGroup.LayoutParams layoutParams = lheader.getLayoutParams();
        // Multiplying before dividing keeps precision in integer arithmetic; on a 1280-pixel
        // screen the header becomes 210*1280/1920 = 140 px and its bottom padding 25*1280/1920 =
        // 16 px.
        layoutParams.height = 210 * height / 1920;
        lheader.setPadding(0, 0, 0, 25 * height / 1920);
        header.setText(R.string.mycreation);
        gv.setVisibility(View.GONE);
        pbar.setVisibility(View.VISIBLE);
        tvnothing.setVisibility(View.GONE);
        ivmore.setVisibility(View.INVISIBLE);
        // The listing runs synchronously on the main thread, so the progress bar shown above is
        // hidden again as soon as it returns.
        initoffline();
        pbar.setVisibility(View.GONE);
        // An empty folder, or one that could not be listed, shows the "no data" text instead of
        // the grid.
        if (alpath.size() == 0) {
            gv.setVisibility(View.GONE);
            pbar.setVisibility(View.GONE);
            tvnothing.setVisibility(View.VISIBLE);
        } else {
            gv.setVisibility(View.VISIBLE);
            tvnothing.setVisibility(View.GONE);
            pbar.setVisibility(View.GONE);
            adapter = new VideoAdapter(context, alpath);
            gv.setAdapter(adapter);
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // The tap only records the target; navigation happens in showInterstitial or
                    // after the ad closes.
                    index = position;
                    whichActivitytoStart = 1;
                    showInterstitial();
                }
            });
        }
    }

    public void showInterstitial() {

        if (whichAdFirst == 2) {
            // The ad is shown only if it exists, has finished loading and the activity is in
            // front; otherwise the file opens immediately, so a tap always leads somewhere.
            if (interstitialAdFB != null && interstitialAdFB.isAdLoaded() && !isActivityLeft) {
                interstitialAdFB.show();
            } else {
                replaceScreen(index);
            }
        } else {

                if (interstitialAdFB != null && interstitialAdFB.isAdLoaded() && !isActivityLeft) {
                    interstitialAdFB.show();
                } else {
                    replaceScreen(index);
                }

        }
    }

    private void initoffline() {
        getVideos();
    }

    /* This method collects all files from the app's output folder .*/
    public void getVideos() {

        // Clearing first keeps repeated calls from duplicating paths.
        alpath.clear();

        // listFiles returns null when the path is not a readable directory; it returns every
        // entry, including subfolders, in no guaranteed order.
        File[] lstFile = (new File(Helper.getOutputPath(context))).listFiles();

        if (lstFile != null) for (File f : lstFile) {
            alpath.add(f.getAbsolutePath());
        }
    }

    public void back(View view) {
        onBackPressed();
    }

    void checkDisplayOverlayBannerFB() {
        // The overlay is hidden when checkTimeBf returns true and shown otherwise; the banner
        // click handler records the time that this check reads.
        if (new Utils(activity).checkTimeBf()) {

            ImageOverlayadview.setVisibility(View.GONE);
        } else {
            ImageOverlayadview.setVisibility(View.VISIBLE);
        }
    }

    void showHideF() {

        // The banner is built and shown only when a banner ad id is configured; otherwise its
        // container is hidden.
        if (new Utils(activity).fbbanneradId() != null) {
            checkDisplayOverlayBannerFB();
            addBannerLoadingFB();
            bannerContainer.setVisibility(View.VISIBLE);
        } else {
            bannerContainer.setVisibility(View.GONE);
        }
    }

    private void addBannerLoadingFB() {
        // Destroy ad if not null
        if (bannerAdView != null) {
            bannerAdView.destroy();
            bannerAdView = null;
        }

        // The old views are removed so the container never holds more than one banner.
        if (bannerContainer.getChildCount() > 0)
            bannerContainer.removeAllViews();

        bannerAdView = new AdView(activity, new Utils(activity).fbbanneradId(),
                AdSize.BANNER_HEIGHT_50);

        AdSettings.addTestDevice("TEST_DEVICE_HASH");

        // Add the ad view to your activity layout
        bannerContainer.addView(bannerAdView);

        bannerAdView.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

                if (bannerAdView == null)
                    return;
            }

            @Override
            public void onAdLoaded(Ad ad) {
                if (bannerAdView == null)
                    return;
            }

            @Override
            public void onAdClicked(Ad ad) {

                // A banner click shows the overlay straight away and records the click time
                // through setLastTimeBf.
                ImageOverlayadview.setVisibility(View.VISIBLE);
                new Utils(activity).setLastTimeBf();
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        bannerAdView.loadAd();
    }

    void loadInterstitialFB() {


        // The ad this one replaces is destroyed first, so its listener no longer holds the activity.
        if (interstitialAdFB != null)
            interstitialAdFB.destroy();
        // A new ad object is created on each load, so every call builds a fresh listener bound to
        // the current activity.
        interstitialAdFB = new InterstitialAd(activity, new Utils(activity).fbadId());
        AdSettings.addTestDevice("TEST_DEVICE_HASH");

        InterstitialAdListener interstitialAdListenerFB = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Dismissal completes the tap by opening the chosen file, then loads a new ad for
                // the next tap.
                replaceScreen(index);
                if (new Utils(activity).fbadId() != null) {
                    loadInterstitialFB();
                }

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // A failed load is retried at once by building a fresh ad object.
                loadInterstitialFB();
            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {
                new Utils(activity).setLastTimef();

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };
        interstitialAdFB.setAdListener(interstitialAdListenerFB);
        interstitialAdFB.loadAd();


    }

    @Override
    public void onPause() {
        super.onPause();
        // Marking the activity as left stops showInterstitial from showing an ad over another
        // screen.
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
        // Both ads are destroyed here so they release their resources when the activity goes away.
        isActivityLeft = true;
        // Destroy ad if not null
        if (bannerAdView != null) {
            bannerAdView.destroy();
            bannerAdView = null;
        }
        if (interstitialAdFB != null)
            interstitialAdFB.destroy();
    }

    private void replaceScreen(int id) {
        // The check means navigation happens only after a grid tap; the stored index must still be
        // valid in alpath, which is refilled only by getVideos.
        if (whichActivitytoStart == 1) {
            Intent intent = new Intent(context, PlayActivity.class);
            // PlayActivity receives the absolute file path under the "path" extra.
            intent.putExtra("path", alpath.get(id));
            Constant.from = 1;
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish runs after the default back handling.
        finish();
    }
}
