/*
 * Lists the app's bundled raw audio resources and, when one is tapped, loads its lyrics, copies
 * that audio into a fresh "audio" folder and opens EditVideoActivity. A tap stores the row in
 * index, sets whichActivitytoStart to 1 and calls showInterstitial. That method either shows a
 * loaded interstitial, whose dismissal later calls replaceScreen, or calls replaceScreen at once.
 * replaceScreen runs LyricsLoadTask, whose callback fills the static Constant fields before
 * copying the file and starting the next screen. The lifecycle methods keep isActivityLeft current
 * so an ad is shown only while this screen is in front, and onDestroy releases the banner and the
 * interstitial.
 */
package com.dalnenex.videomake;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.dalnenex.videomake.adapters.AudioRawAdapter;
import com.dalnenex.videomake.util.Constant;
import com.dalnenex.videomake.util.Helper;
import com.dalnenex.videomake.util.LyricsLoadTask;
import com.dalnenex.videomake.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AudioListActivity extends AppCompatActivity {

    TextView header;
    ListView lv;
    private AudioRawAdapter adapter;
    Context context;
    RelativeLayout pbar;
    ImageView ivmore;
    /**
     * Position of the last tapped row, kept here because replaceScreen is reached later from the
     * interstitial's dismiss callback, which has no position of its own.
     */
    int index;
    /**
     * Names of the R.raw fields; the copied file takes its name from alname.get(pos) but its bytes
     * from Constant.audioId[pos], so the two match only if both list the resources in the same
     * order.
     */
    ArrayList<String> alname = new ArrayList<String>();

    LinearLayout lheader;
    int width, height;

    int displayad = 2;

    int whichAdFirst = 2;
    /**
     * Stays 0 until a row is tapped; replaceScreen acts only when it is 1, so a dismissed ad
     * before any tap opens nothing.
     */
    int whichActivitytoStart = 0;

    private LinearLayout bannerContainer;

    /*** facebook***/
    private InterstitialAd interstitialAdFB;
    private AdView bannerAdView;
    private ImageView ImageOverlayadview;
    SharedPreferences sharedpreferences;
    public static final String mypreference = "myprefadmob";
    /**
     * True from onPause until onResume; showInterstitial skips the ad while it is true.
     */
    boolean isActivityLeft ;
    AppCompatActivity activity;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_list);

        sharedpreferences = getSharedPreferences(mypreference,
                Context.MODE_PRIVATE);
        isActivityLeft = false;
        activity = this;
        // 2 is used when the key has never been stored.
        displayad=sharedpreferences.getInt("displayad",2);
        whichAdFirst = sharedpreferences.getInt("whichAdFirst",2);
        bannerContainer = (LinearLayout) findViewById(R.id.banner_container);

        ImageOverlayadview = (ImageView) findViewById(R.id.Image_overlayadview);
        ImageOverlayadview.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

            }
        });
        // Sets up the banner and, when an interstitial id is configured, starts loading the
        // interstitial early so it may be ready by the first tap.
        if (displayad == 2) {
            showHideF();
            if (new Utils(activity).fbadId()!=null)
                loadInterstitialFB();
        } else {
            showHideF();
            if (new Utils(activity).fbadId()!=null)
                loadInterstitialFB();
        }

        context = AudioListActivity.this;

        lv = (ListView) findViewById(R.id.lvsongs);
        header = (TextView) findViewById(R.id.my_header_text);
        lheader = (LinearLayout) findViewById(R.id.lheader);
        pbar = (RelativeLayout) findViewById(R.id.relpbar);
        ivmore = (ImageView) findViewById(R.id.ivoption);
        // Screen size in pixels, used by init to scale the header from a 1920-pixel-tall layout.
        width = getResources().getDisplayMetrics().widthPixels;
        height = getResources().getDisplayMetrics().heightPixels;
        init();
    }

    private void init() {
        {
            ViewGroup.LayoutParams params = lheader.getLayoutParams();
            // For a height of 1280 this gives (1280*210)/1920 = 140 px, and the padding is
            // (1280*25)/1920 = 16 px; multiplying before dividing keeps integer precision.
            params.height = (height * 210) / 1920;
            lheader.setPadding(0, 0, 0, (height*25)/1920);//left,top,right,bottom
        }
        header.setText(R.string.audiolist);
        ivmore.setVisibility(View.INVISIBLE);
        alname.clear();
        // Reflection lists every raw resource, so a file added under res/raw gets a row with no
        // code change; Java does not promise an order for getFields.
        Field[]alnew=R.raw.class.getFields();
        for (Field f:alnew){
            alname.add(f.getName());
        }
        adapter = new AudioRawAdapter(context, alname);
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                index = position;
                whichActivitytoStart = 1;
                showInterstitial();
            }
        });
    }

    /**
     * For either value of whichAdFirst the ad is shown only when it exists, has loaded and the
     * screen is in front; otherwise replaceScreen runs at once, so a tap still leads somewhere
     * without an ad.
     */
    public void showInterstitial() {

        if (whichAdFirst == 1) {
            if (interstitialAdFB != null && interstitialAdFB.isAdLoaded() && !isActivityLeft) {
                interstitialAdFB.show();
            }else {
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

    /**
     * The audio folder under Helper.getPath is deleted and recreated, so only the latest selection
     * stays on disk, then the raw resource is streamed into name.mp3 in 1 KB chunks.
     * Constant.audioPath is set only after a full copy; on IOException it keeps its earlier value
     * and the exception reaches the caller.
     */
    private static void copyRAWtoSDCard(Context context,String name,int id) throws IOException {

        File path = new File(Helper.getPath(context), "audio");
        Helper.deleteFolder(path);
        path.mkdirs();
        File newFile = new File(path.getAbsolutePath(), name + ".mp3");

        // The output is opened first, so a folder that can't be written leaves no input open.
        FileOutputStream out = new FileOutputStream(newFile);
        InputStream in = context.getResources().openRawResource(id);

        byte[] buff = new byte[1024];
        int read = 0;

        try {
            // read returns -1 at the end of the stream, which the > 0 test stops on.
            while ((read = in.read(buff)) > 0) {
                out.write(buff, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
        Constant.audioPath = newFile.toString();
    }


    /**
     * Stops preview playback in the adapter before going back.
     */
    public void back(View view) {
        if (adapter != null)
            adapter.stopPlaying();
        onBackPressed();
    }

    /**
     * The overlay image is hidden only when Utils.checkTimeBf returns true; a banner click shows
     * it again and records the click time, so its visibility follows that stored time.
     */
    void checkDisplayOverlayBannerFB() {
        boolean b = new Utils(activity).checkTimeBf();
        if (b)
            ImageOverlayadview.setVisibility(View.GONE);
        else
            ImageOverlayadview.setVisibility(View.VISIBLE);
    }

    void showHideF() {

        // The banner container is shown only when a banner id is configured; otherwise it is
        // hidden and no banner is built.
        if (new Utils(activity).fbbanneradId()!=null) {
            checkDisplayOverlayBannerFB();
            addBannerLoadingFB();
            bannerContainer.setVisibility(View.VISIBLE);
        } else {
            bannerContainer.setVisibility(View.GONE);
        }
    }

    private void addBannerLoadingFB() {
        // The old banner is destroyed and the container emptied, so repeated calls leave exactly
        // one banner attached.
        if (bannerAdView != null) {
            bannerAdView.destroy();
            bannerAdView = null;
        }

        if (bannerContainer.getChildCount() > 0) {
            bannerContainer.removeAllViews();
        }
        // Instantiate an AdView view
        bannerAdView = new AdView(activity, new Utils(activity).fbbanneradId(), AdSize.BANNER_HEIGHT_50);
        AdSettings.addTestDevice("TEST_DEVICE_HASH");
        bannerContainer.addView(bannerAdView);
        bannerAdView.setAdListener(new AdListener() {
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
        });
        // Request an ad
        bannerAdView.loadAd();
    }

    void loadInterstitialFB() {
        // The ad this one replaces is destroyed first, so its listener no longer holds the activity.
        if (interstitialAdFB != null)
            interstitialAdFB.destroy();
        // Instantiate an InterstitialAd object.
        interstitialAdFB = new InterstitialAd(activity, new Utils(activity).fbadId());
        AdSettings.addTestDevice("TEST_DEVICE_HASH");
        interstitialAdFB.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Continues to the tapped row, then loads a new interstitial for the next tap if
                // an id is still configured.
                replaceScreen(index);
                if (new Utils(activity).fbadId()!=null)
                    loadInterstitialFB();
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
                // The click time is stored through Utils.
                new Utils(activity).setLastTimef();
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

        });

        interstitialAdFB.loadAd();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Marks the screen as left so a loaded ad is not shown over another screen.
        isActivityLeft = true;
    }

    @Override
    public void onResume(){
        super.onResume();
        isActivityLeft = false;
        ivmore.setVisibility(View.INVISIBLE);
    }

    protected void onStop() {
        super.onStop();
        isActivityLeft = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActivityLeft = true;
        // The banner and the interstitial are released here.
        if (bannerAdView != null) {
            bannerAdView.destroy();
            bannerAdView = null;
        }
        if (interstitialAdFB != null)
            interstitialAdFB.destroy();
    }

    /**
     * Does nothing unless a row was tapped. Stops preview playback, shows the progress bar and
     * runs LyricsLoadTask; its callback stores the lyric paths and the position in Constant,
     * copies the audio, hides the bar and opens EditVideoActivity, or on a copy failure hides the
     * bar and shows an error message.
     */
    private void replaceScreen(final int pos) {
        if (whichActivitytoStart == 1) {
            if (adapter != null)
                adapter.stopPlaying();

            LyricsLoadTask load = new LyricsLoadTask(context, alname.get(pos), new LyricsLoadTask.OnFinished() {
                @Override
                public void onFinished(ArrayList<String> paths) {
                    Constant.allyrics = paths;
                    Constant.selectedAudio = pos;
                    try {
                        copyRAWtoSDCard(context,alname.get(pos), Constant.audioId[pos]);
                        pbar.setVisibility(View.GONE);
                        startActivity(new Intent(context, EditVideoActivity.class));
                    } catch (IOException e) {
                            e.printStackTrace();
                            pbar.setVisibility(View.GONE);
                            Helper.show(context, "Error while saving audio");
                    }
                }
            });
            // Made visible before execute so it covers the loading time; both outcomes in the
            // callback hide it again.
            pbar.setVisibility(View.VISIBLE);
            load.execute();
        }
    }

    @Override
    public void onBackPressed() {
        if (adapter != null)
            adapter.stopPlaying();
        super.onBackPressed();
        // finish is called after super.onBackPressed to end this screen.
        finish();
    }

    /**
     * An empty click handler: a view routed here reacts to clicks with no effect.
     */
    public void nothing(View view) {
        //do nothing
    }
}
