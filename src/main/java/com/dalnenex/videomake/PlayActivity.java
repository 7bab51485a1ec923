/*
 * Previews a slideshow video, either rendering it first or playing a file given by path. When
 * Constant.from is 0, FFmpeg encodes the numbered JPEG frames in the temp folder into an mp4. If
 * an audio path is set, AudioMovieMaker then adds the track. The result is copied into the output
 * folder, the temp folder is wiped, and the copy is played. Otherwise the "path" intent extra is
 * played directly. vidoutpath is rewritten at each stage, the pause flag set by the lifecycle
 * decides whether a finished render also posts a notification, and a banner ad is shown when the
 * ad id exists.
 */
package com.dalnenex.videomake;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegLoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.dalnenex.videomake.util.AudioMovieMaker;
import com.dalnenex.videomake.util.Constant;
import com.dalnenex.videomake.util.Helper;
import com.dalnenex.videomake.util.Utils;

import java.io.File;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PlayActivity extends AppCompatActivity {

    AppCompatActivity activity;
    private AdView bannerAdView;

    private LinearLayout bannerContainer;

    /**
     * Set false in onCreate and onResume and true in onPause, onStop and onDestroy, so it is true
     * whenever the screen is not in the foreground.
     */
    boolean isActivityLeft;

    //FB AD
    int displayad = 2, whichAdFirst = 2;
    /**
     * Its empty click listener makes it consume taps on itself; it is shown or hidden by the
     * banner click-time check and by banner clicks.
     */
    private ImageView ImageOverlayadview;

    TextView header;
    LinearLayout lheader, lprog, lvideo, lboth, lsingle;
    ImageView ivback, ivmore;
    VideoView videoView;
    ProgressBar pbar;
    TextView tvloading;
    RelativeLayout relvv;
    ImageView ivdelete, ivshare, ivshares;
    /**
     * Length of the silent render in whole seconds: Helper.getDuration's value divided by 1000
     * with integer division, so 8500 becomes 8.
     */
    long vduration;
    /**
     * True between onPause and onResume. If a render finishes while the user is away, showVideo
     * posts a notification instead of relying on the screen being seen.
     */
    boolean pause;
    /**
     * vidoutpath holds the temp render path first, then the audio version's "2.mp4" path, then the
     * copied output file, or the intent's path in preview mode. share and delete act on whichever
     * value it holds last.
     */
    String vidoutpath, audioPath = "";
    Context context;
    File file;
    Bitmap frame;
    String ntitle, ntext;
    /**
     * from 0 means render a new video here; any other value means preview an existing file. fps
     * keeps 4 unless Constant.fps is nonzero.
     */
    int fps = 4, from = 0;


    public static final String mypreference = "myprefadmob";
    SharedPreferences sharedpreferences;

    /**
     * Ffmpeg library
     */
    FFmpeg ffmpeg;
    String[] commandJ;


    public static String folderpath;


    /**
     * Screen size in pixels, used by forUI to scale layout sizes against a 1920-pixel-high
     * reference.
     */
    int width, height;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the Calligraphy library can apply its custom fonts to this
        // screen's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
        sharedpreferences = getSharedPreferences(mypreference, Context.MODE_PRIVATE);

        isActivityLeft=false;
        activity = this;


        //FB BANNER LOADING
        displayad = sharedpreferences.getInt("displayad", 2);
        // Ad settings are read from the private "myprefadmob" file and default to 2 when absent.
        whichAdFirst = sharedpreferences.getInt("whichAdFirst", 2);
        bannerContainer = (LinearLayout) findViewById(R.id.banner_container);
        ImageOverlayadview = (ImageView) findViewById(R.id.Image_overlayadview);
        ImageOverlayadview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });


        if (displayad == 2) {
            showHideF();
        } else {
            showHideF();
        }


        context = this;
        lheader = (LinearLayout) findViewById(R.id.lheader);
        header = (TextView) findViewById(R.id.my_header_text);
        ivmore = (ImageView) findViewById(R.id.ivoption);
        ivback = (ImageView) findViewById(R.id.ivback);
        videoView = (VideoView) findViewById(R.id.videoView);
        pbar = (ProgressBar) findViewById(R.id.videopbar);
        tvloading = (TextView) findViewById(R.id.tv);
        lprog = (LinearLayout) findViewById(R.id.linearProg);
        lvideo = (LinearLayout) findViewById(R.id.linearVideo);
        ivdelete = (ImageView) findViewById(R.id.ivdelete);
        ivshare = (ImageView) findViewById(R.id.ivshare);
        ivshares = (ImageView) findViewById(R.id.ivshares);
        relvv = (RelativeLayout) findViewById(R.id.relvv);

        lboth = (LinearLayout) findViewById(R.id.lineards);
        lsingle = (LinearLayout) findViewById(R.id.linearsingle);

        // Must be read before forUI, which divides by these values to size the header and video
        // area.
        width = getResources().getDisplayMetrics().widthPixels;
        height = getResources().getDisplayMetrics().heightPixels;


        // forUI needs the views found above, and init needs the sized layout before it can show
        // progress or video.
        forUI();

        init();

    }



    private void forUI() {

        // Values are multiplied before dividing by 1920 to keep integer precision. On a
        // 1280-pixel-high screen the header becomes 210*1280/1920 = 140 pixels.
        lheader.getLayoutParams().height = 210 * height / 1920;
        lheader.setPadding(0, 0, 0, 25 * height / 1920);
        LinearLayout.LayoutParams params;
        // A 720-wide video gets a square preview box of width×width; any other width gets
        // 1200/1920 of the screen height, e.g. 1200 pixels on a 1920 screen.
        if (Constant.VIDEO_WIDTH == 720) {
            params = new LinearLayout.LayoutParams(width, width);
        } else {
            params = new LinearLayout.LayoutParams(width, 1200 * height / 1920);
        }
        params.setMargins(0, (20 * height / 1920), 0, 0);
        relvv.setLayoutParams(params);
        relvv.setPadding(0, (11 * height / 1920), 0, (11 * height / 1920));

    }

    private void init() {
        header.setText(R.string.preview);
        from = Constant.from;
        pause = false;
        // Creates the FFmpeg instance that execFFmpegBinary later uses, so this call must come
        // before generateVideo.
        loadFFmpeg();
        ntitle = context.getString(R.string.app_name);
        ntext = "Lyrical Video Created SuccessFully";
        if (Constant.fps != 0) {
            fps = Constant.fps;
        }
        // Both branches hide the options icon. Only the render path uses the single-button bar;
        // preview mode shows back plus the two-button bar.
        if (from == 0) {
            ivmore.setVisibility(View.INVISIBLE);
            lboth.setVisibility(View.GONE);
            lsingle.setVisibility(View.VISIBLE);
            generateVideo();
        } else {
            ivmore.setVisibility(View.INVISIBLE);
            ivback.setVisibility(View.VISIBLE);
            lboth.setVisibility(View.VISIBLE);
            lsingle.setVisibility(View.GONE);
            // In preview mode the path comes from the launching intent and nothing is rendered or
            // copied.
            vidoutpath = getIntent().getStringExtra("path");
            showVideo();
        }


    }

    private void generateVideo() {
        ivmore.setVisibility(View.INVISIBLE);
        // Swaps the video area for the progress area until showVideo swaps them back.
        lprog.setVisibility(View.VISIBLE);
        lvideo.setVisibility(View.GONE);
        tvloading.setText(R.string.createvid);
        pbar.setProgress(0);
        pbar.setMax(100);
        audioPath = Constant.audioPath;
        frame = Constant.frame;
        // Points at the same temp folder that executeOnlyVideo reads the image frames from.
        file = new File(Helper.getPath(context), "temp");
        // Progress milestones are fixed, not measured: 30 here, 45 when FFmpeg starts, 60 before
        // audio, 78 halfway through audio, and 100 at the end.
        pbar.setProgress(30);
        executeOnlyVideo();
    }


    private void showVideo() {
        Helper.showLog("CCC", "Video Making Finished");
        // Only a fresh render is copied out and cleaned up; a previewed file is played where it
        // is.
        if (from == 0) {
            // Copies the temp render to a new millisecond-named .mp4 in the output folder, then
            // wipes the temp folder; order matters because deleting first would lose the source.
            // On a failed copy the render's own path comes back and the temp folder is kept.
            vidoutpath = saveFileinFolder();
            // The prefix check confirms the copy landed in the output folder before the temp
            // sources are deleted.
            if (vidoutpath.startsWith(Helper.getOutputPath(context)))
                Helper.deleteFolder(new File(Helper.getPath(context)));
            if (pause) {
                showNotification(context, ntitle, ntext);
            }
        }

        lprog.setVisibility(View.GONE);
        lvideo.setVisibility(View.VISIBLE);
        // Playback starts on its own once the player is prepared, through the listener set next.
        videoView.setVideoURI(Uri.parse(vidoutpath));
        videoView.requestFocus();
        setListeners();
        MediaController mediaController = new MediaController(context);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            builder.detectFileUriExposure();
    }

    private void setListeners() {
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Starts as soon as the file is ready and starts again if the video size changes,
                // so the preview plays without a tap.
                mp.start();
                mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                        mp.start();
                    }
                });
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
            }
        });
    }

    public void share(View v) {
        // Shares whatever vidoutpath currently holds, as a file URI.
        Helper.shareVideo(context, Uri.parse("file://" + "/" + vidoutpath));
    }

    public void delete(View v) {
        // After a render this is the copied output file, so deleting it removes the saved video,
        // not the temp render.
        File file = new File(vidoutpath);
        if (!file.exists()) {
            Helper.show(context, "Sorry,Video not Exist");
            return;
        }
        boolean deleted = file.delete();
        if (deleted) {
            Helper.show(context, "Video Deleted");
            // On success the screen closes, because there is nothing left to play.
            finish();
        } else {
            Helper.show(context, "Error while deleting audio");
        }
    }

    public void option(View v) {
        // Makes another timestamped copy of the current vidoutpath, then wipes the temp folder
        // before going home.
        saveFileinFolder();
        Helper.deleteFolder(new File(Helper.getPath(context)));
        startActivity(new Intent(context, HomeActivity.class));
    }

    /**
     * Returns the new copy's absolute path on success, or the unchanged vidoutpath if any step
     * throws. showVideo relies on this to tell the two cases apart.
     */
    private String saveFileinFolder() {
        String muxedOutputFile = vidoutpath;
        try {

            File inputFile = new File(muxedOutputFile);
            // The name is the current time in milliseconds plus ".mp4", so each call writes a new
            // file rather than overwriting.
            File outputFile = new File(Helper.getOutputPath(context), System.currentTimeMillis() + ".mp4");
            muxedOutputFile = outputFile.getAbsolutePath();

            Helper.copyFile(inputFile, outputFile);

        } catch (Exception e) {
            Helper.showLog("EEE", e.toString());
            Helper.show(context, "Error while saving video");
            // Falls back to the source path so the caller still has a playable file.
            muxedOutputFile = vidoutpath;
        }
        return muxedOutputFile;

    }

    public void executeOnlyVideo() {
        String tempVideoPath = Helper.getPath(context);
        File mediaStorageDir = new File(tempVideoPath);
        // The silent render goes into the temp root as Constant.videoName plus ".mp4", beside the
        // temp frames folder.
        vidoutpath = tempVideoPath + "/" + Constant.videoName + ".mp4";
        // The %d pattern makes FFmpeg read the numbered image files in sequence as video frames.
        String filePath = new File(tempVideoPath, "temp").getAbsolutePath() + "/image%d.jpg";
        if (Constant.VIDEO_WIDTH == 720) {
            // -y overwrites an existing output, and -r 272/32 reads the images at 8.5 frames per
            // second, so 17 images give 2 seconds. yuv420p keeps the output widely playable. The
            // 720 branch keeps the frame size, while the else branch scales to 1080x1920.
            commandJ = new String[]{"-y", "-r", "272/32", "-i", filePath, "-vcodec", "libx264", "-pix_fmt", "yuv420p", "-preset", "ultrafast", vidoutpath};
        } else {
            commandJ = new String[]{"-y", "-r", "272/32", "-i", filePath, "-vcodec", "libx264", "-pix_fmt", "yuv420p", "-vf", "scale=1080:1920", "-preset", "ultrafast", vidoutpath};
        }

        execFFmpegBinary(commandJ);
    }

    /**
     * Executing ffmpeg binary
     */
    private void execFFmpegBinary(final String[] command) {

        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String s) {
                    Helper.showLog("TTT", "Error : " + s);
                    // Back to the editor, whose frames are kept, so Next can try again.
                    Helper.show(context, "Error while creating video");
                    finish();
                }

                @Override
                public void onSuccess(String s) {
                    // Without audio, the silent render is final and goes straight to showVideo.
                    // With audio, the duration is measured first so the audio step knows how long
                    // to run.
                    if (audioPath == null || TextUtils.isEmpty(audioPath)) {
                        pbar.setProgress(90);
                        tvloading.setText(R.string.vidlast);
                        pbar.setProgress(100);
                        ivmore.setVisibility(View.INVISIBLE);
                        showVideo();
                    } else {
                        pbar.setProgress(60);
                        tvloading.setText(R.string.attachaudio);
                        vduration = Helper.getDuration(context, vidoutpath) / 1000;
                        Helper.showLog("TTT", vduration + " duration");
                        executeWithAudio();
                    }
                }

                @Override
                public void onProgress(String s) {
                }

                @Override
                public void onStart() {
                    pbar.setProgress(45);
                }

                @Override
                public void onFinish() {
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // If an FFmpeg command is already running, this render is dropped and the screen
            // closes with a message, as on failure.
            e.printStackTrace();
            Helper.show(context, "Error while creating video");
            finish();
        }
    }

    public void executeWithAudio() {
        // The audio version gets its own "2.mp4" name, so later steps point at it instead of the
        // silent render.
        vidoutpath = "";
        vidoutpath = Helper.getPath(context) + "/" + Constant.videoName + "2.mp4";
        // One second is added to the measured length, so an 8-second render passes 9. Both
        // callbacks wrap their view updates in runOnUiThread so they run on the main thread
        // whichever thread calls back.
        new AudioMovieMaker(context, audioPath, vidoutpath, (vduration + 1), new AudioMovieMaker.VideoResponse() {
            @Override
            public void onFinished() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pbar.setProgress(100);
                        ivmore.setVisibility(View.INVISIBLE);
                        showVideo();
                    }
                });

            }

            @Override
            public void onHalfDone() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pbar.setProgress(78);
                        tvloading.setText(R.string.vidlast);
                    }
                });
            }
        }).execute();
    }

    /**
     * Loading ffmpeg binary
     */
    private void loadFFmpeg() {

        // getInstance is the library's access point to the FFmpeg instance.
        ffmpeg = FFmpeg.getInstance(context);
        try {
            ffmpeg.loadBinary(new FFmpegLoadBinaryResponseHandler() {

                @Override
                public void onStart() {
                }

                @Override
                public void onFailure() {
                    Helper.showLog("FFmpeg Load Failed");
                }

                @Override
                public void onSuccess() {
                    Helper.showLog("FFmpeg Load Successful");
                }

                @Override
                public void onFinish() {
                }
            });
        } catch (FFmpegNotSupportedException e) {
            // An unsupported device is only logged here; nothing stops generateVideo from running
            // afterwards.
            e.printStackTrace();
        }
    }

    public void back(View v) {
        // Clears pause first so a render that finishes during the exit does not also post a
        // notification.
        pause = false;
        onBackPressed();
    }

    void checkDisplayOverlayBannerFB() {
        // When Utils reports the click-time condition is met, the overlay hides; otherwise it
        // stays visible.
        if (new Utils(activity).checkTimeBf()) {
            ImageOverlayadview.setVisibility(View.GONE);
        } else {
            ImageOverlayadview.setVisibility(View.VISIBLE);
        }

    }

    //FB BANNER LOADING
    void showHideF() {
        // A null banner id hides the whole container, and no ad view is created.
        if (new Utils(activity).fbbanneradId() != null) {
            checkDisplayOverlayBannerFB();
            addBannerLoadingFB();
            bannerContainer.setVisibility(View.VISIBLE);

        } else {
            bannerContainer.setVisibility(View.GONE);
        }
    }

    private void addBannerLoadingFB() {
        // Any earlier ad view is destroyed and removed first, so repeated calls leave exactly one
        // banner in the container.
        if (bannerAdView != null) {
            bannerAdView.destroy();
            bannerAdView = null;
        }
        if (bannerContainer.getChildCount() > 0) {
            bannerContainer.removeAllViews();
        }

        bannerAdView = new AdView(activity, new Utils(activity).fbbanneradId(), AdSize.BANNER_HEIGHT_50);
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");

        // Add the ad view to your activity layout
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
                // A click shows the overlay and records the click time that checkTimeBf consults
                // on later screens.
                ImageOverlayadview.setVisibility(View.VISIBLE);
                new Utils(activity).setLastTimeBf();
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        bannerAdView.loadAd();
    }
    //FB BANNER ENDS

    @Override
    public void onPause() {
        super.onPause();
        isActivityLeft=true;
        // Marks the screen as left so a render that completes in the background triggers the
        // notification.
        pause = true;
        videoView.pause();

    }

    @Override
    public void onResume() {
        super.onResume();
        isActivityLeft = false;
        pause = false;
        videoView.resume();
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
        // Releases the banner's resources and drops the reference once the screen is gone.
        if (bannerAdView != null) {
            bannerAdView.destroy();
            bannerAdView = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Only from 1 returns to the previous screen; 0 or any other value opens HomeActivity, so
        // a fresh render never backs into the editor.
        if (from == 1) {
            super.onBackPressed();
            finish();
        } else {
            startActivity(new Intent(context, HomeActivity.class));
            finish();
        }
    }

    public void showNotification(Context context, String title, String body) {
        Intent intent = new Intent(context, HomeActivity.class);


        // Tapping the notification opens HomeActivity; request code and flags are both 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder notificationBuilder = null;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // From Android O a channel is required, and it is registered below before notify is
            // called.
            NotificationChannel notificationChannel = new NotificationChannel("notification_id", "notification", NotificationManager.IMPORTANCE_HIGH);

            notificationBuilder = new Notification.Builder(context, "notification_id")
                    .setSmallIcon(R.drawable.app_icon)
                    .setChannelId("notification_id")
                    .setContentIntent(pendingIntent)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setAutoCancel(true);
            notificationBuilder.build().flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        } else {
            notificationBuilder = new Notification.Builder(context)
                    .setSmallIcon(R.drawable.app_icon)
                    .setPriority(Notification.PRIORITY_HIGH)
                    .setContentIntent(pendingIntent)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setAutoCancel(true);
            notificationBuilder.build().flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.drawable.app_icon);
            notificationBuilder.setColor(context.getResources().getColor(R.color.black));
        } else {
            notificationBuilder.setSmallIcon(R.drawable.app_icon);
        }
        // Repeat notifications with the same id do not sound or vibrate again.
        notificationBuilder.setOnlyAlertOnce(true);


        if (notificationManager != null) {
            // The id comes from the current time cast to int, so successive renders post separate
            // notifications instead of replacing one.
            notificationManager.notify((int) System.currentTimeMillis(), notificationBuilder.build());
        }
    }

}
