/*
 * Lets the user drag-reorder the images picked in GalleryActivity in a grid, then renders each one
 * into a video-sized JPEG before opening AudioListActivity. The grid's drag callback reorders the
 * static list alpath in place, and alpath is the same list object as GalleryActivity.alselected
 * and, later, Constant.alswap. Tapping the option button sets whichActivitytoStart to 1 and calls
 * showInterstitial, which either shows a loaded interstitial (its dismissal calls replaceScreen)
 * or calls replaceScreen directly. replaceScreen prepares the output folders and runs
 * BlurImageCreator, which fills alBlurPath on a background thread and reports back on the UI
 * thread. isActivityLeft, kept by the lifecycle callbacks, stops an interstitial from being shown
 * while the screen is not in the foreground.
 */
package com.dalnenex.videomake;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.dalnenex.videomake.dynamicGrid.CheeseDynamicAdapter;
import com.dalnenex.videomake.dynamicGrid.DynamicGridView;
import com.dalnenex.videomake.imageUtil.SCOTT_ScalingUtilities;
import com.dalnenex.videomake.util.Constant;
import com.dalnenex.videomake.util.Helper;
import com.dalnenex.videomake.util.Utils;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SwapActivity extends AppCompatActivity {

    Context context;
    AppCompatActivity activity;
    RelativeLayout relpbar;

    private CheeseDynamicAdapter adapter;
    /**
     * True from onPause, onStop or onDestroy until the next onResume; showInterstitial checks it
     * before showing an ad.
     */
    boolean isActivityLeft;

    /**
     * Absolute path of the blur output folder, set in replaceScreen just before BlurImageCreator
     * starts; static so other screens can read it.
     */
    public static String folderpath;

    DynamicGridView dgv;
    TextView header;
    ImageView ivmore;
    LinearLayout lheader;

    /**
     * Screen size in pixels, read in onCreate. forUI scales layout sizes from a 1080 x 1920 design
     * to these values.
     */
    int width,height;

    private LinearLayout bannerContainer;


    /**
     * Output paths from BlurImageCreator, in the arranged order; cleared in onPreExecute at the
     * start of every run.
     */
    public static ArrayList<String> alBlurPath = new ArrayList<>();
    /**
     * After init this refers to the same list as GalleryActivity.alselected, so drag reordering
     * changes that list as well.
     */
    public static ArrayList<String> alpath = new ArrayList<>();

    /******Admob pref******/
    public static final String mypreference = "myprefadmob";
    SharedPreferences sharedpreferences;
    /**
     * Both read from the "myprefadmob" preferences with a default of 2; each value leads to the
     * same steps in onCreate and showInterstitial.
     */
    int displayad = 2;
    int whichAdFirst = 2;
    /**
     * replaceScreen acts only when this is 1, and option() is the only place that sets it.
     */
    int whichActivitytoStart = 0;

    //***********Facebook************

    private ImageView ImageOverlayadview;
    private InterstitialAd interstitialAdFB;
     private AdView bannerAdView;
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_swap);
        sharedpreferences = getSharedPreferences(mypreference, Context.MODE_PRIVATE);
        isActivityLeft = false;
        activity = SwapActivity.this;
        displayad = sharedpreferences.getInt("displayad", 2);
        whichAdFirst = sharedpreferences.getInt("whichAdFirst", 2);
        bannerContainer = findViewById(R.id.banner_container);
        ImageOverlayadview = findViewById(R.id.Image_overlayadview);
        // An empty listener still makes the overlay clickable, so taps on it are consumed rather
        // than passed to views underneath.
        ImageOverlayadview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* no need to put in this*/
            }
        });
        // Both values of displayad run the same steps: set up the banner, then load an
        // interstitial only when an interstitial id exists.
        if (displayad== 2){
            showHideF();
            if (new Utils(activity).fbadId()!= null){
                loadInterstitialFB();
            }
        }else {
            showHideF();
            if (new Utils(activity).fbadId()!= null){
                loadInterstitialFB();
            }
        }

        context = SwapActivity.this;
        header = findViewById(R.id.my_header_text);

        ivmore = findViewById(R.id.ivoption);

        dgv = findViewById(R.id.swapgv);
        relpbar = (RelativeLayout) findViewById(R.id.relpbar);
        lheader = (LinearLayout)findViewById(R.id.lheader);
         // width and height must be set before forUI, which divides by the design size to scale
         // against them.
         width =  getResources().getDisplayMetrics().widthPixels;
        height = getResources().getDisplayMetrics().heightPixels;
        forUI();

        init();
    }

    /**
     * Integer scaling from the 1080 x 1920 design, multiplying before dividing to keep precision.
     * On a 720 x 1280 screen the header becomes 210*1280/1920 = 140 px, the bottom padding
     * 25*1280/1920 = 16 px, and each grid margin and spacing 59*720/1080 = 39 px.
     */
    private void forUI()
    {
        ViewGroup.LayoutParams param = lheader.getLayoutParams();
        param.height = 210 * height / 1920;
        lheader.setPadding(0, 0, 0, (25 * height) / 1920);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        params.setMargins(59 * width / 1080, 59 * width / 1080, 59 * width / 1080, 59 * width / 1080);
        dgv.setLayoutParams(params);
        dgv.setHorizontalSpacing(59 * width / 1080);
        dgv.setVerticalSpacing(59 * width / 1080);

    }

    /**
     * The adapter is built over the same list the drag callback reorders, so grid positions and
     * alpath indices stay aligned.
     */
    private void init() {
        header.setText(R.string.arrange);

        alpath = GalleryActivity.alselected;
        adapter = new CheeseDynamicAdapter(context, alpath, 2);

        dgv.setAdapter(adapter);

        setListeners();
    }

    /**
     * Reordering works as a cycle: a long press enters edit mode at that item, dragging reports
     * position changes, and a drop leaves edit mode.
     */
    private void setListeners() {
        dgv.setOnDropListener(new DynamicGridView.OnDropListener() {
            @Override
            public void onActionDrop() {
                dgv.stopEditMode();
            }
        });

        dgv.setOnDragListener(new DynamicGridView.OnDragListener() {
            @Override
            public void onDragStarted(int position) {
                Helper.showLog(position + "");
            }

            @Override
            public void onDragPositionsChanged(int oldPosition, int newPosition) {
                Helper.showLog(oldPosition + " : " + newPosition);
                // Moves one element so alpath follows the grid. With [A, B, C] and a move from 0
                // to 2, remove(0) gives [B, C] and add(2, A) gives [B, C, A]. remove takes the int
                // overload, so it removes by index.
                String temp = alpath.get(oldPosition);
                alpath.remove(oldPosition);
                alpath.add(newPosition, temp);
            }
        });

        dgv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        dgv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                dgv.startEditMode(position);
                // Returning true consumes the long press, so no ordinary item click follows it.
                return true;
            }
        });
    }

    public void option(View view) {
        // Must be set before showInterstitial, because replaceScreen reads it both on the direct
        // path and after the ad is dismissed.
        whichActivitytoStart = 1;
        showInterstitial();

    }

    /**
     * Shows the interstitial only if one exists, has finished loading and the activity is in the
     * foreground; in every other case it moves on to replaceScreen at once. Both branches of
     * whichAdFirst perform the same check.
     */
    public void showInterstitial() {
        if (whichAdFirst == 2){
            if (interstitialAdFB!= null && interstitialAdFB.isAdLoaded() && !isActivityLeft ){
                interstitialAdFB.show();
            }else {
                replaceScreen();
            }
        }else {
            if (interstitialAdFB!= null && interstitialAdFB.isAdLoaded() && !isActivityLeft ){
                interstitialAdFB.show();
            }else {
                replaceScreen();
            }
        }

    }



    public void back(View view) {
        // Going through onBackPressed means a back tap while editing only leaves edit mode instead
        // of closing the screen.
        onBackPressed();
    }

    //***************Facebook******************

    void checkDisplayOverlayBannerFB() {
        // Hides the overlay when Utils.checkTimeBf() returns true and shows it otherwise. A banner
        // click shows it and records the time through setLastTimeBf.
        if (new Utils(activity).checkTimeBf()) {
            ImageOverlayadview.setVisibility(View.GONE);
        } else {
            ImageOverlayadview.setVisibility(View.VISIBLE);
        }
    }

    void showHideF() {
        // The banner container is shown only when a banner id exists; otherwise no AdView is
        // created.
        if (new Utils(activity).fbbanneradId()!=null){
            checkDisplayOverlayBannerFB();
            addBannerLoadingFB();
            bannerContainer.setVisibility(View.VISIBLE);
        }else {
            bannerContainer.setVisibility(View.GONE);
        }
    }

    private void addBannerLoadingFB() {
        // Any earlier banner is destroyed and the container emptied, so repeated calls leave
        // exactly one AdView in it.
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

        AdListener listener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
            }
            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
                ImageOverlayadview.setVisibility(View.VISIBLE);
                new Utils(activity).setLastTimeBf();
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };
        // The listener is attached before loadAd so that no callback from the load is missed.
        bannerAdView.setAdListener(listener);
        bannerAdView.loadAd();
    }


    void loadInterstitialFB() {
        // The ad this one replaces is destroyed first, so its listener no longer holds the activity.
        if (interstitialAdFB != null)
            interstitialAdFB.destroy();
        // A new InterstitialAd is built on every call, so each load and every retry works on a
        // fresh object.
        interstitialAdFB = new InterstitialAd(activity, new Utils(activity).fbadId());
        AdSettings.addTestDevice("fa3be27b-20b9-4d8d-9bf1-c9724a55c6fb");
        // Set listeners for the Interstitial Ad
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Navigation happens before the reload, so a fresh ad can be loading while the
                // next screen opens, ready for the next tap on the option button.
                replaceScreen();
                if (new Utils(activity).fbadId() != null) {
                    loadInterstitialFB();
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // A failed load starts another load straight away.
                loadInterstitialFB();
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Records the time of a click through Utils.setLastTimef.
                new Utils(activity).setLastTimef();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
        interstitialAdFB.setAdListener(interstitialAdListener);
        interstitialAdFB.loadAd();
    }

    //***************Facebook Over******************

    @Override
    public void onPause() {
        super.onPause();
        isActivityLeft = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        isActivityLeft = false;

        // replaceScreen hides this button while images are being prepared; it becomes visible
        // again each time the screen resumes.
        ivmore.setVisibility(View.VISIBLE);


    }

    @Override
    protected void onStop() {
        super.onStop();
        isActivityLeft = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Marks the screen as gone and releases both ad objects so they do not keep the activity
        // reachable after it is destroyed.
        isActivityLeft = true;
        if (bannerAdView != null){
            bannerAdView.destroy();
            bannerAdView = null;
        }
        if (interstitialAdFB != null)
            interstitialAdFB.destroy();
    }

    private void replaceScreen() {
        if (whichActivitytoStart == 1) {
            // An invisible view receives no clicks, so the option button cannot start a second run
            // while this one is in progress.
            ivmore.setVisibility(View.INVISIBLE);

            // Constant.alswap gets the same list reference, not a copy, holding the order the user
            // arranged.
            Constant.alswap = alpath;
            String filepath = Helper.getPath(context);
            File dirblur = new File(filepath, "blur");
            // Each folder goes through Helper.deleteFolder and is then recreated with mkdirs, so
            // the task always writes into a directory that exists.
            Helper.deleteFolder(dirblur);
            dirblur.mkdirs();

            File dirtemp = new File(filepath, "temp");
            Helper.deleteFolder(dirtemp);
            dirtemp.mkdirs();

            folderpath = dirblur.getAbsolutePath();

            new BlurImageCreator(context, relpbar, dirblur, new BlurImageCreator.BlurResponse() {
                @Override
                public void onFinished() {
                    // alBlurPath gets one entry per decoded image, so it is empty only when no
                    // selected image could be read. In that case the progress overlay stays
                    // visible and no screen is opened.
                    if (alBlurPath.size() != 0) {
                        relpbar.setVisibility(View.GONE);
                        Intent intent = new Intent(context, AudioListActivity.class);
                        startActivity(intent);

                    } else {
                        Helper.showLog("Blur-image path-list : empty");
                    }
                }
            }).execute();
        }

    }

    @Override
    public void onBackPressed() {
        // While the grid is in edit mode, back only stops editing; otherwise the activity handles
        // back in the usual way.
        if (dgv.isEditMode()) {
            dgv.stopEditMode();
        } else {
            super.onBackPressed();
        }
    }

    public void nothing(View view) {
    }

    /**
     * A static nested task, so it holds no implicit reference to the activity. It reads the static
     * alpath and writes the static alBlurPath. imageIndex starts at 0 for each instance, and
     * replaceScreen creates a new instance for every run.
     */
    public static class BlurImageCreator extends AsyncTask<Void, Void, Void> {
        int imageIndex = 0;
        Context context;
        File file;
        RelativeLayout pb;
        BlurResponse response;

        public BlurImageCreator(Context context, RelativeLayout pb, File file, BlurResponse response) {
            this.context = context;
            this.file = file;
            this.pb = pb;
            this.response = response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground: it shows the progress overlay and
            // empties alBlurPath so paths from an earlier run are not kept.
            pb.setVisibility(View.VISIBLE);
            alBlurPath.clear();
        }

        // Writes a video-sized JPEG of every selected image into the target folder
        @Override
        protected Void doInBackground(Void... voids) {
            // The count is taken once, before the loop starts.
            final int size = alpath.size();
            Bitmap bmpwhole = null, originalImage = null;
            for (int i = 0; i < size; i++) {
                // Reset on every pass so that a failed decode leaves null instead of the previous
                // image's frame, which is what the skip check below relies on.
                bmpwhole = null;
                // The first image is handled like the others, except that a failure is logged
                // through Helper.showLog and System.gc() is requested after recycling.
                if (i == 0) {
                    try {
                        // The file is compressed into a bitmap and resized to the video size. A
                        // center-cropped copy is then made, and convertSameSizeNew combines the
                        // two into the frame that gets written.
                        originalImage = Helper.resize(new Compressor(context).compressToBitmap(new File(alpath.get(i))), Constant.VIDEO_WIDTH, Constant.VIDEO_HEIGHT);
                        Bitmap blurredBitmap = SCOTT_ScalingUtilities.scaleCenterCrop(originalImage, Constant.VIDEO_WIDTH, Constant.VIDEO_HEIGHT);
                        bmpwhole = SCOTT_ScalingUtilities.convertSameSizeNew(context, originalImage, blurredBitmap, Constant.VIDEO_WIDTH, Constant.VIDEO_HEIGHT);
                        // The inputs are recycled once the combined frame exists, freeing their
                        // pixel memory before the next image is decoded.
                        blurredBitmap.recycle();
                        originalImage.recycle();
                        System.gc();
                    } catch (Exception e) {
                        Helper.showLog("PPP", e.toString());
                    }
                } else {
                    try {
                        originalImage = Helper.resize(new Compressor(context).compressToBitmap(new File(alpath.get(i))), Constant.VIDEO_WIDTH, Constant.VIDEO_HEIGHT);
                        Bitmap blurredBitmap = SCOTT_ScalingUtilities.scaleCenterCrop(originalImage, Constant.VIDEO_WIDTH, Constant.VIDEO_HEIGHT);
                        bmpwhole = SCOTT_ScalingUtilities.convertSameSizeNew(context, originalImage, blurredBitmap, Constant.VIDEO_WIDTH, Constant.VIDEO_HEIGHT);
                        blurredBitmap.recycle();
                        originalImage.recycle();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // An image that could not be decoded is skipped: it gets no frame and no path.
                if (bmpwhole == null)
                    continue;
                // Output names come from imageIndex, not i, so the files are image0.jpg,
                // image1.jpg and so on, matching the order of alpath at the time the task runs.
                // imageIndex rises once per image written.
                File temp = new File(file + "/image" + imageIndex + ".jpg");
                if (temp.exists())
                    temp.delete();
                try {
                    OutputStream os = new FileOutputStream(temp);
                    // Saved as JPEG at quality 50.
                    bmpwhole.compress(Bitmap.CompressFormat.JPEG, 50, os);
                    os.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A path is added for every decoded image, even when writing failed, so its order
                // matches the arranged order.
                alBlurPath.add(temp.getAbsolutePath());
                imageIndex++;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // onPostExecute runs on the UI thread, so the callback can change views and start
            // activities.
            response.onFinished();
        }

        /**
         * Called once, after every image has been handled.
         */
        public interface BlurResponse {
            void onFinished();
        }
    }
}
