/*
 * Previews a slideshow of blurred images, one lyric line per image, over background audio, and
 * lets the user restyle and move the lyric text before frames are rendered for PlayActivity. Two
 * copies of the picture-and-lyric block exist: the visible one (ivmain, llyrics, tvlyrics,
 * tvlyrics2) is driven by a Handler during preview, and a hidden one (ivmainh, llyricsh,
 * tvlyricsh, tvlyrics2h) gets the same styling and is snapshotted. startCache chains an
 * ImageCreator, which captures a batch of bitmaps of the hidden block, with a FrameImageSaver,
 * which writes them as JPEGs into the temp folder, and repeats until count reaches
 * Constant.allowedImages. Any style change sets clicked, which makes the next startCache cancel
 * running tasks, discard saved frames and restart from zero. option() shows a progress overlay and
 * opens PlayActivity once finishedAllWork is set, either at once or from the last saver callback.
 */
package com.dalnenex.videomake;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.dalnenex.videomake.adapters.ListViewAdapter;
import com.dalnenex.videomake.color.AmbilWarnaDialog;
import com.dalnenex.videomake.imageUtil.SCOTT_ScalingUtilities;
import com.dalnenex.videomake.util.AudioMovieMaker;
import com.dalnenex.videomake.util.Constant;
import com.dalnenex.videomake.util.FirstMovieMaker;
import com.dalnenex.videomake.util.Helper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Timer;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class EditVideoActivity extends AppCompatActivity {
    /**
     * The activity itself, set in onCreate and passed to dialogs, tasks and helpers.
     */
    Context context;
    TextView header;
    LinearLayout lheader;
    ImageView ivmore;
    /**
     * Visible preview image; ivmainh is the hidden copy that the capture tasks draw from.
     */
    public static ImageView ivmain;
    public static ImageView ivmainh;
    /**
     * Current lyric text and background colours, handed to the colour dialog as its starting
     * value; init sets them to black and whitetrans.
     */
    int text_color, bg_color;
    Handler handler;
    /**
     * Position in alBlurPath and allyrics that the preview shows next; startPreview resets it to
     * 0.
     */
    int index;

    Runnable runnable;
    /**
     * animation and animation2 run on the visible lyric views, animation3 and animation4 on the
     * hidden ones; all four are reloaded together whenever the text changes side.
     */
    Animation animation, animation2, animation3, animation4;
    /**
     * Only its size is read here, as the number of preview steps; the images themselves are loaded
     * by index from blurFolder.
     */
    public static ArrayList<String> alBlurPath = new ArrayList<>();
    /**
     * Lyric text for each image, read by the same index as the image, so it needs at least as many
     * entries as alBlurPath.
     */
    public static ArrayList<String> allyrics = new ArrayList<>();
    LinearLayout llyrics, llyricsh;
    TextView tvlyrics, tvlyrics2;
    TextView tvlyricsh, tvlyrics2h;
    /**
     * Containers sized to the first blurred image in init; relcaptureh is the one rendered into
     * frame bitmaps.
     */
    public static RelativeLayout relcapture, relcaptureh;
    RelativeLayout relpbar;
    /**
     * Set by every font, colour or position change; tells startCache to cancel running tasks and
     * wipe the temp folder before capturing again.
     */
    Boolean clicked;
    RelativeLayout reliv;
    ImageView ivplay;
    public static View vblack;
    LinearLayout lpos, lbottom, l4btn;
    ImageView ivpos, ivfont, ivtc, ivbc, ivtl, ivtr, ivbl, ivbr;
    /**
     * Number of capture batches finished since the last reset; compared with
     * Constant.allowedImages.
     */
    int count;
    /**
     * Running frame number: where the next batch starts and, after a batch, one past its last
     * frame.
     */
    int image_count;
    public static int def = 0;
    /**
     * True once every batch has been saved; option() checks it to decide whether to open
     * PlayActivity immediately.
     */
    boolean finishedAllWork;
    ImageCreator icreator;
    FrameImageSaver fisaver;
    int framePos;

    //Audio
    MediaPlayer mp;
    String audioPath;
    FFmpeg ffmpeg;
    long vduration;
    Timer mTimer1;
    /**
     * Seconds each image stays on screen during preview (the delay is fps * 1000 ms) and copied to
     * Constant.fps before PlayActivity opens.
     */
    int fps = 4;
    /**
     * 1 while the preview runs and 0 after stopPreview; play() toggles on it.
     */
    int playing = 1;

    /**
     * Folder holding the blurred source images, named image0.jpg, image1.jpg and so on.
     */
    static File blurFolder;
    Typeface externalFont;
    View vspace, vspaceh;
    /**
     * Screen size in pixels; most view sizes are scaled from a 1080 x 1920 reference using these.
     */
    int width, height;
    /**
     * Measured size of relcapture after the first layout pass, used to fit the first image.
     */
    int relwidth, relheight;

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context with CalligraphyContextWrapper lets that library apply its
        // font settings to views inflated here.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_video);
        context = EditVideoActivity.this;

        lheader = (LinearLayout) findViewById(R.id.lheader);
        header = (TextView) findViewById(R.id.my_header_text);
        ivmore = (ImageView) findViewById(R.id.ivoption);
        ivmain = (ImageView) findViewById(R.id.ivedit);
        llyrics = (LinearLayout) findViewById(R.id.linearlyrics);
        tvlyrics = (TextView) findViewById(R.id.tvlyrics);
        tvlyrics2 = (TextView) findViewById(R.id.tvlyrics2);
        relcapture = (RelativeLayout) findViewById(R.id.relcapture);
        relpbar = (RelativeLayout) findViewById(R.id.relpbar);
        reliv = (RelativeLayout) findViewById(R.id.reliv);
        ivplay = (ImageView) findViewById(R.id.ivplay);
        vblack = findViewById(R.id.viewblack);
        lpos = (LinearLayout) findViewById(R.id.linearPos);
        lbottom = (LinearLayout) findViewById(R.id.linearbottom);
        l4btn = (LinearLayout) findViewById(R.id.linear4btn);
        ivpos = (ImageView) findViewById(R.id.ivtextpos);
        ivfont = (ImageView) findViewById(R.id.ivfont);
        ivtc = (ImageView) findViewById(R.id.ivtcolor);
        ivbc = (ImageView) findViewById(R.id.ivbcolor);
        ivtl = (ImageView) findViewById(R.id.ivtleft);
        ivtr = (ImageView) findViewById(R.id.ivtright);
        ivbl = (ImageView) findViewById(R.id.ivbleft);
        ivbr = (ImageView) findViewById(R.id.ivbright);

        vspace = findViewById(R.id.vspace);
        vspaceh = findViewById(R.id.vspaceh);

        //for hidden image lyrics
        ivmainh = (ImageView) findViewById(R.id.ivedithidden);
        llyricsh = (LinearLayout) findViewById(R.id.linearlyricshidden);
        tvlyricsh = (TextView) findViewById(R.id.tvlyricshidden);
        tvlyrics2h = (TextView) findViewById(R.id.tvlyrics2hidden);
        relcaptureh = (RelativeLayout) findViewById(R.id.relcaphidden);


        // Taken before forUI because every size it computes depends on them.
        width = this.getResources().getDisplayMetrics().widthPixels;
        height = this.getResources().getDisplayMetrics().heightPixels;

        // forUI has to run before init, because init posts a task that measures relcapture and
        // that measurement reflects the layout params set here.
        forUI();
        init();
    }

    /**
     * Sizes views in proportion to the screen against a 1080 x 1920 reference, using integer
     * arithmetic; on a 2340-pixel-tall screen the header becomes 210 * 2340 / 1920 = 255 pixels,
     * truncated from 255.9.
     */
    private void forUI() {
        ViewGroup.LayoutParams pheader = lheader.getLayoutParams();
        pheader.height = 210 * height / 1920;
        lheader.setPadding(0, 0, 0, 25 * height / 1920);

        LinearLayout.LayoutParams param;
        LinearLayout.LayoutParams param2;
        // For a 720-wide video the image area gets a height equal to the screen width, making it
        // square, and the bottom bar fills the rest; otherwise the image area takes the remaining
        // weight and the bottom bar wraps its content.
        if (Constant.VIDEO_WIDTH == 720) {
            param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width);
            param2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            param.weight = 1.0f;
            param2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        param.setMargins(0, 20 * height / 1920, 0, 0);
        reliv.setLayoutParams(param);
        reliv.setPadding(0, 11 * height / 1920, 0, 11 * height / 1920);
        lbottom.setLayoutParams(param2);

        RelativeLayout.LayoutParams pplay = new RelativeLayout.LayoutParams(126 * width / 1080, 126 * width / 1080);
        pplay.addRule(RelativeLayout.CENTER_IN_PARENT);
        ivplay.setLayoutParams(pplay);

        RelativeLayout.LayoutParams plll = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        plll.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        plll.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        llyrics.setLayoutParams(plll);
        // Both lyric containers are given the same LayoutParams object, so they start in the same
        // top-left spot with the same rules.
        llyricsh.setLayoutParams(plll);

        // The 100-unit right padding keeps top-left text clear of the right edge; the corner
        // methods mirror this padding for the other positions.
        llyrics.setPadding(0, 20 * height / 1920, 100 * width / 1080, 0);
        llyricsh.setPadding(0, 20 * height / 1920, 100 * width / 1080, 0);

        // One params object is shared by both spacer views, so the visible and hidden layouts keep
        // the same gap.
        LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(2 * width / 1080, 20 * height / 1920);
        vspace.setLayoutParams(lparam);
        vspaceh.setLayoutParams(lparam);

        tvlyrics2.setPadding(10 * width / 1080, 10 * width / 1080, 10 * width / 1080, 10 * width / 1080);
        tvlyrics2h.setPadding(10 * width / 1080, 10 * width / 1080, 10 * width / 1080, 10 * width / 1080);
        tvlyrics.setPadding(10 * width / 1080, 10 * width / 1080, 10 * width / 1080, 10 * width / 1080);
        tvlyricsh.setPadding(10 * width / 1080, 10 * width / 1080, 10 * width / 1080, 10 * width / 1080);

        l4btn.getLayoutParams().height = 170 * height / 1920;

        ViewGroup.LayoutParams plpos = lpos.getLayoutParams();
        plpos.height = 169 * height / 1920;

        // The four toolbar buttons share one params object; the corner buttons below are square,
        // both sides scaled from screen height.
        LinearLayout.LayoutParams pbtnpos = new LinearLayout.LayoutParams(159 * width / 1080, 92 * height / 1920);
        ivpos.setLayoutParams(pbtnpos);
        ivfont.setLayoutParams(pbtnpos);
        ivtc.setLayoutParams(pbtnpos);
        ivbc.setLayoutParams(pbtnpos);

        LinearLayout.LayoutParams pbtnposopt = new LinearLayout.LayoutParams(85 * height / 1920, 85 * height / 1920);
        ivtr.setLayoutParams(pbtnposopt);
        ivtl.setLayoutParams(pbtnposopt);
        ivbl.setLayoutParams(pbtnposopt);
        ivbr.setLayoutParams(pbtnposopt);
    }

    /**
     * Sets default colours, loads FFmpeg, takes the shared image and lyric lists, prepares the
     * audio, then defers sizing, preview and caching until relcapture has been laid out.
     */
    private void init() {
        header.setText(R.string.editvideo);
        loadFFmpeg();
        text_color = getResources().getColor(R.color.black);
        bg_color = getResources().getColor(R.color.whitetrans);
        clicked = false;
        finishedAllWork = false;

        // Plain reference assignments, so these fields point at the same lists as SwapActivity and
        // Constant rather than copies.
        alBlurPath = SwapActivity.alBlurPath;
        allyrics = Constant.allyrics;
        blurFolder = new File(Helper.getPath(context), "blur");

        animation = AnimationUtils.loadAnimation(context, R.anim.slide_from_left);
        animation2 = AnimationUtils.loadAnimation(context, R.anim.slide_from_left);
        animation3 = AnimationUtils.loadAnimation(context, R.anim.slide_from_left);
        animation4 = AnimationUtils.loadAnimation(context, R.anim.slide_from_left);

        // Highlights the top-left button, which matches the default lyric position that forUI set.
        changePos(0);
        index = 0;
        mp = new MediaPlayer();
        // The player is prepared synchronously from Constant.audioPath; if that path is null or
        // preparing fails, the error is only logged and mp stays unprepared.
        if (Constant.audioPath != null) {
            audioPath = Constant.audioPath;
            try {
                mp.reset();
                mp.setDataSource(audioPath);
                mp.prepare();
            } catch (Exception e) {
                Helper.showLog("EEE", e.toString());
            }
        }

        index = 0;
        // Posting to relcapture defers this until after layout, so getWidth and getHeight return
        // measured sizes instead of 0.
        relcapture.post(new Runnable() {
            @Override
            public void run() {
                relheight = relcapture.getHeight();
                relwidth = relcapture.getWidth();
                // The first blurred image is scaled by Helper.getBitmapResize to the measured
                // area, and both capture containers take its exact size, so snapshots of
                // relcaptureh have the image's proportions.
                Bitmap bitmap = Helper.getBitmapResize(context, BitmapFactory.decodeFile(blurFolder.getAbsolutePath() + "/image" + 0 + ".jpg"), relwidth, relheight);

                relcapture.getLayoutParams().width = bitmap.getWidth();
                relcapture.getLayoutParams().height = bitmap.getHeight();
                relcaptureh.getLayoutParams().width = bitmap.getWidth();
                relcaptureh.getLayoutParams().height = bitmap.getHeight();


                // The lyric block spans half the image height, so the top and bottom corner
                // choices each place it in one half.
                llyrics.getLayoutParams().height = bitmap.getHeight() / 2;
                llyricsh.getLayoutParams().height = bitmap.getHeight() / 2;
                // Preview and caching start only here, after the containers have their final size,
                // because captured bitmaps take the hidden view's current size.
                startPreview();
                setListeners();
            }
        });
    }

    /**
     * Resets the counters and starts the first batch at frame 0; clicked is false, so startCache
     * does not wipe the temp folder this time.
     */
    private void setListeners() {
        count = 0;
        image_count = 0;
        clicked = false;
        finishedAllWork = false;
        startCache(image_count);
    }

    /**
     * Schedules a repeating step on a Handler created on the calling (UI) thread: each step shows
     * image index with its lyric, starts the audio if it is not playing, advances index and
     * reposts itself after the delay, until index reaches the list size.
     */
    public void startPreview() {
        index = 0;
        // With fps = 4 this gives 4 * 1000 = 4000 ms between images.
        int delay = Math.round(fps * 1000);
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                if (index < alBlurPath.size()) {
                    // The step already runs on the UI thread, so runOnUiThread runs this block at
                    // once, and it reads index before the index++ below.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvlyrics.clearAnimation();
                            tvlyrics2.clearAnimation();
                            tvlyrics2.setText("");
                            tvlyrics2.setVisibility(View.GONE);
                            ivmain.setImageURI(Uri.parse(blurFolder.getAbsolutePath() + "/image" + index + ".jpg"));
                            // Throws if allyrics has fewer entries than alBlurPath, because the
                            // same index is used for both.
                            setLyrics(allyrics.get(index));
                            ivplay.setImageResource(R.drawable.btn_editpause);
                        }
                    });
                    // Audio starts on the first step and then keeps playing across images; it is
                    // not restarted per image.
                    if (!mp.isPlaying()) {
                        mp.start();
                    }
                    index++;
                    playing = 1;
                    handler.postDelayed(this, delay);
                } else {
                    // After the last image the index returns to 0 and stopPreview ends playback,
                    // so a new start begins from the first image.
                    index = 0;
                    stopPreview();
                }
            }
        };
        handler.postDelayed(runnable, 0);
    }

    /**
     * Does nothing until startPreview has created the handler and runnable. A stopped MediaPlayer
     * must be prepared again before start works, so the player is reset and reloaded from
     * Constant.audioPath to let the next preview begin from the start of the track.
     */
    public void stopPreview() {
        if (handler != null && runnable != null) {
            if (mp.isPlaying()) {
                mp.stop();
                if (Constant.audioPath != null) {
                    audioPath = Constant.audioPath;
                    try {
                        mp.reset();
                        mp.setDataSource(audioPath);
                        mp.prepare();
                    } catch (Exception e) {
                        Helper.showLog("EEE", e.toString());
                    }
                }
            }
            playing = 0;
            ivplay.setImageResource(R.drawable.btn_editplay);
            // removeCallbacksAndMessages(null) also drops any other pending posts on this handler,
            // not just this runnable.
            handler.removeCallbacks(runnable);
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Splits the lyric at its last period: up to and including it goes to tvlyrics and the rest to
     * tvlyrics2 with its own animation. "Hello. World" becomes "Hello." and " World"; "Hi." or
     * text without a period stays whole in tvlyrics. str must not be null.
     */
    private void setLyrics(String str) {
        if (str.contains(".")) {
            int ind = str.lastIndexOf(".") + 1;
            if (ind == str.length()) {
                tvlyrics.setText(str);
                tvlyrics2.setVisibility(View.GONE);
            } else {
                String s1 = str.substring(0, ind);
                String s2 = str.substring(ind, str.length());
                tvlyrics.setText(s1);
                tvlyrics2.setVisibility(View.VISIBLE);
                tvlyrics2.setText(s2);
                tvlyrics2.startAnimation(animation2);
            }
        } else {
            tvlyrics.setText(str);
            tvlyrics2.setVisibility(View.GONE);
        }

        tvlyrics.startAnimation(animation);

    }


    /**
     * Same split as setLyrics but on the hidden views with animation3 and animation4, so captured
     * frames show the same text layout as the preview.
     */
    private void setLyricsHidden(String str) {
        if (str.contains(".")) {
            int ind = str.lastIndexOf(".") + 1;
            if (ind == str.length()) {
                tvlyricsh.setText(str);
                tvlyrics2h.setVisibility(View.GONE);
            } else {
                String s1 = str.substring(0, ind);
                String s2 = str.substring(ind, str.length());
                tvlyricsh.setText(s1);
                tvlyrics2h.setVisibility(View.VISIBLE);
                tvlyrics2h.setText(s2);
                tvlyrics2h.startAnimation(animation4);

            }
        } else {
            tvlyricsh.setText(str);
            tvlyrics2h.setVisibility(View.GONE);
        }

        tvlyricsh.startAnimation(animation3);

    }

    /**
     * Toggles the preview according to the playing flag; the icon is set here and again inside the
     * preview methods.
     */
    public void play(View v) {
        if (playing == 1) {
            ivplay.setImageResource(R.drawable.btn_editplay);
            stopPreview();
        } else {
            ivplay.setImageResource(R.drawable.btn_editpause);
            startPreview();
        }
    }

    /**
     * Stopping here halts the audio and pending preview steps while the screen is not in front.
     */
    @Override
    protected void onPause() {
        stopPreview();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The preview's player is released with the screen.
        mp.release();
    }

    /**
     * Shows or hides the corner-position panel and tints its button to match.
     */
    public void position(View v) {
        if (lpos.getVisibility() == View.VISIBLE) {
            lpos.setVisibility(View.INVISIBLE);
            ivpos.setColorFilter(getResources().getColor(R.color.btn_unclick));
        } else {
            lpos.setVisibility(View.VISIBLE);
            ivpos.setColorFilter(getResources().getColor(R.color.colorPrimary));
        }
    }

    /**
     * Closes the position panel first so only one control is open at a time; the same applies to
     * the two colour handlers below.
     */
    public void font(View v) {
        closePos();
        font();
    }

    public void textcolor(View v) {
        closePos();
        selectColor(text_color, false);
    }

    public void bgcolor(View v) {
        closePos();
        selectColor(bg_color, true);
    }


    /**
     * Opens a dialog sized from the 900 x 1300 reference that lists Constant.font; picking an
     * entry loads assets/fonts/<name>.ttf into all four lyric views, stores the name in
     * Constant.fontname and restarts caching from frame 0, because frames saved so far used the
     * old font.
     */
    private void font() {
        LayoutInflater inflater2 = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout2 = inflater2.inflate(R.layout.font_dialog, null, false);
        final Dialog dialog = new Dialog(context, R.style.Theme_Transparent);
        dialog.setContentView(layout2);

        ListView spinList = (ListView) layout2.findViewById(R.id.spinlist);
        ImageView ivclose = (ImageView) layout2.findViewById(R.id.ivclose);
        LinearLayout lineartitle = (LinearLayout) layout2.findViewById(R.id.lineartitle);
        LinearLayout lineardialog = (LinearLayout) layout2.findViewById(R.id.lineardialog);
        TextView tvtitle = (TextView) layout2.findViewById(R.id.tvtitle);

        LinearLayout.LayoutParams layDialog = new LinearLayout.LayoutParams(900 * width / 1080, 1300 * height / 1920);
        layDialog.gravity = Gravity.CENTER;
        lineardialog.setLayoutParams(layDialog);


        LinearLayout.LayoutParams layTitle = new LinearLayout.LayoutParams(900 * width / 1080, 124 * height / 1920);
        lineartitle.setLayoutParams(layTitle);
        tvtitle.setPadding(40 * width / 1080, 0, 0, 0);

        LinearLayout.LayoutParams layclose = new LinearLayout.LayoutParams(50 * width / 1080, 50 * width / 1080);
        layclose.setMargins(0, 0, 40 * width / 1080, 0);
        ivclose.setLayoutParams(layclose);

        ListViewAdapter adapter = new ListViewAdapter(context, Constant.font);
        spinList.setAdapter(adapter);
        ivclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        spinList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Constant.fontname = Constant.font[position];
                // Typeface.createFromAsset throws if the asset is missing, so each name in
                // Constant.font needs a matching .ttf file under fonts/.
                externalFont = Typeface.createFromAsset(context.getAssets(), "fonts/" + Constant.fontname + ".ttf");
                tvlyrics.setTypeface(externalFont);
                tvlyrics2.setTypeface(externalFont);
                tvlyricsh.setTypeface(externalFont);
                tvlyrics2h.setTypeface(externalFont);
                clicked = true;
                startCache(0);
                dialog.dismiss();
            }
        });
        dialog.show();
        // The button stays tinted while the dialog is open, and the dismiss listener restores the
        // unclicked tint whichever way the dialog closes.
        ivfont.setColorFilter(getResources().getColor(R.color.colorPrimary));
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ivfont.setColorFilter(getResources().getColor(R.color.btn_unclick));
            }
        });
    }


    /**
     * Opens the colour picker starting at the given colour; bg chooses whether OK recolours the
     * lyric backgrounds or the text, on both visible and hidden views.
     */
    private void selectColor(int color, final boolean bg) {
        AmbilWarnaDialog dialog = new AmbilWarnaDialog(context, false, color, new AmbilWarnaDialog.OnAmbilWarnaListener() {
            @Override
            public void onCancel(AmbilWarnaDialog dialog) {
                dialog.getDialog().dismiss();
            }

            @Override
            public void onOk(AmbilWarnaDialog dialog, int color) {
                if (bg == true) {
                    // The background is forced opaque: for 0x80FF0000, toHexString gives
                    // "80ff0000", the first two characters are dropped to "FF0000", and
                    // "#ffFF0000" parses to opaque red. bg_color still keeps the colour as picked.
                    String str = "#ff" + Integer.toHexString(color).toUpperCase().substring(2);
                    tvlyrics.setBackgroundColor(Color.parseColor(str));
                    tvlyrics2.setBackgroundColor(Color.parseColor(str));
                    bg_color = color;
                    tvlyricsh.setBackgroundColor(Color.parseColor(str));
                    tvlyrics2h.setBackgroundColor(Color.parseColor(str));
                } else {
                    // Text colour is applied as picked, alpha included.
                    tvlyrics.setTextColor(color);
                    tvlyrics2.setTextColor(color);
                    text_color = color;
                    tvlyricsh.setTextColor(color);
                    tvlyrics2h.setTextColor(color);
                }
                // Every confirmed colour restarts caching, because frames already saved used the
                // previous colour.
                clicked = true;
                startCache(0);
                dialog.getDialog().dismiss();
            }
        });
        dialog.show();
        if (bg == true) {
            ivbc.setColorFilter(getResources().getColor(R.color.colorPrimary));
        } else {
            ivtc.setColorFilter(getResources().getColor(R.color.colorPrimary));
        }
        dialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (bg == true) {
                    ivbc.setColorFilter(getResources().getColor(R.color.btn_unclick));
                } else {
                    ivtc.setColorFilter(getResources().getColor(R.color.btn_unclick));
                }
            }
        });
    }

    /**
     * Places the lyric block at the top left, keeping its current height, and reloads left-slide
     * animations before restarting the preview so the first image uses them; caching then restarts
     * from frame 0 and the corner button highlight moves.
     */
    public void tleft(View v) {

        RelativeLayout.LayoutParams pparam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, llyrics.getLayoutParams().height);
        pparam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        pparam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        llyrics.setLayoutParams(pparam);
        llyrics.setHorizontalGravity(Gravity.START);
        llyrics.setVerticalGravity(Gravity.TOP);

        llyricsh.setLayoutParams(pparam);
        llyricsh.setHorizontalGravity(Gravity.START);
        llyricsh.setVerticalGravity(Gravity.TOP);

        llyrics.setPadding(0, 20 * height / 1920, 100 * width / 1080, 0);
        llyricsh.setPadding(0, 20 * height / 1920, 100 * width / 1080, 0);

        setDefaultAnimation();
        stopPreview();
        startPreview();

        clicked = true;
        startCache(0);
        changePos(0);
    }

    /**
     * Mirror of tleft for the top right: right alignment, padding on the left instead of the
     * right, and right-slide animations.
     */
    public void tright(View v) {
        RelativeLayout.LayoutParams pparam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, llyrics.getLayoutParams().height);
        pparam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        pparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        llyrics.setLayoutParams(pparam);
        llyrics.setHorizontalGravity(Gravity.END);
        llyrics.setVerticalGravity(Gravity.TOP);

        llyricsh.setLayoutParams(pparam);
        llyricsh.setHorizontalGravity(Gravity.END);
        llyricsh.setVerticalGravity(Gravity.TOP);

        llyrics.setPadding(100 * width / 1080, 20 * height / 1920, 0, 0);
        llyricsh.setPadding(100 * width / 1080, 20 * height / 1920, 0, 0);

        setRightAnimation();
        stopPreview();
        startPreview();

        clicked = true;
        startCache(0);
        changePos(1);
    }

    /**
     * Bottom-left variant: the block aligns to the parent bottom, and the vertical padding moves
     * to the bottom edge.
     */
    public void bleft(View v) {

        RelativeLayout.LayoutParams pparam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, llyrics.getLayoutParams().height);
        pparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        pparam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        llyrics.setLayoutParams(pparam);
        llyrics.setHorizontalGravity(Gravity.START);
        llyrics.setVerticalGravity(Gravity.BOTTOM);

        llyricsh.setLayoutParams(pparam);
        llyricsh.setHorizontalGravity(Gravity.START);
        llyricsh.setVerticalGravity(Gravity.BOTTOM);


        llyrics.setPadding(0, 0, 100 * width / 1080, 20 * height / 1920);
        llyricsh.setPadding(0, 0, 100 * width / 1080, 20 * height / 1920);

        setDefaultAnimation();

        stopPreview();
        startPreview();

        clicked = true;
        startCache(0);
        changePos(2);
    }

    /**
     * Bottom-right variant, combining bottom alignment with right-side alignment and right-slide
     * animations.
     */
    public void bright(View v) {
        RelativeLayout.LayoutParams pparam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, llyrics.getLayoutParams().height);
        pparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        pparam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        llyrics.setLayoutParams(pparam);
        llyrics.setHorizontalGravity(Gravity.END);
        llyrics.setVerticalGravity(Gravity.BOTTOM);

        llyricsh.setLayoutParams(pparam);
        llyricsh.setHorizontalGravity(Gravity.END);
        llyricsh.setVerticalGravity(Gravity.BOTTOM);

        llyrics.setPadding(100 * width / 1080, 0, 0, 20 * height / 1920);
        llyricsh.setPadding(100 * width / 1080, 0, 0, 20 * height / 1920);

        setRightAnimation();
        stopPreview();
        startPreview();

        clicked = true;
        startCache(0);
        changePos(3);
    }

    /**
     * Hides the position panel without toggling, unlike position(), and resets its button tint.
     */
    public void closePos() {
        lpos.setVisibility(View.INVISIBLE);
        ivpos.setColorFilter(getResources().getColor(R.color.btn_unclick));
    }

    /**
     * Highlights the chosen corner button in colorPrimary and turns the other three white: 0
     * top-left, 1 top-right, 2 bottom-left, 3 bottom-right; any other value leaves the tints
     * unchanged.
     */
    public void changePos(int i) {
        switch (i) {
            case 0:
                ivtl.setColorFilter(getResources().getColor(R.color.colorPrimary));
                ivtr.setColorFilter(getResources().getColor(R.color.white));
                ivbl.setColorFilter(getResources().getColor(R.color.white));
                ivbr.setColorFilter(getResources().getColor(R.color.white));
                break;
            case 1:
                ivtl.setColorFilter(getResources().getColor(R.color.white));
                ivtr.setColorFilter(getResources().getColor(R.color.colorPrimary));
                ivbl.setColorFilter(getResources().getColor(R.color.white));
                ivbr.setColorFilter(getResources().getColor(R.color.white));
                break;
            case 2:
                ivtl.setColorFilter(getResources().getColor(R.color.white));
                ivtr.setColorFilter(getResources().getColor(R.color.white));
                ivbl.setColorFilter(getResources().getColor(R.color.colorPrimary));
                ivbr.setColorFilter(getResources().getColor(R.color.white));
                break;
            case 3:
                ivtl.setColorFilter(getResources().getColor(R.color.white));
                ivtr.setColorFilter(getResources().getColor(R.color.white));
                ivbl.setColorFilter(getResources().getColor(R.color.white));
                ivbr.setColorFilter(getResources().getColor(R.color.colorPrimary));
                break;
            default:
                break;

        }

    }


    /**
     * Stops the preview and shows the dark overlay and progress bar; because relpbar has just been
     * made visible, the first branch runs and the four toolbar buttons are disabled.
     */
    public void option(View v) {

        stopPreview();

        vblack.setVisibility(View.VISIBLE);
        relpbar.setVisibility(View.VISIBLE);

        if (relpbar.getVisibility() == View.VISIBLE) {
            ivpos.setClickable(false);
            ivfont.setClickable(false);
            ivtc.setClickable(false);
            ivbc.setClickable(false);
        } else {
            ivpos.setClickable(true);
            ivfont.setClickable(true);
            ivtc.setClickable(true);
            ivbc.setClickable(true);
        }

        // If caching is already complete, PlayActivity opens now; otherwise the last saver
        // callback in startCache sees the visible progress bar and calls onImagesCreated itself.
        if (finishedAllWork == true) {
            onImagesCreated();
        }
    }

    // Captures frames in batches; after 8 batches the cache is complete.
    public void startCache(int index) {

        // After a style change, running tasks are cancelled and the temp folder is passed to
        // Helper.deleteFolder, so frames made with the old style are discarded and counting
        // restarts from batch 0.
        if(clicked == true) {
            if(icreator!=null){
                icreator.cancel(true);
            }
            if(fisaver!=null){
                fisaver.cancel(true);
            }
            File f = new File(Helper.getPath(context), "temp");
            f.mkdirs();

            Helper.deleteFolder(f);
            count = 0;
            image_count = 0;
            clicked = false;
            finishedAllWork = false;
            Helper.showLog("CCC", "All Reset...");
        }

        icreator = null;
        fisaver = null;

        // The temp folder is created again if needed before new frames are written into it.
        File f = new File(Helper.getPath(context), "temp");
        f.mkdirs();

        // One capture cycle: ImageCreator snapshots a batch starting at frame index, then
        // FrameImageSaver writes it; when saving ends, count goes up and the next batch starts at
        // the returned frame number. With 34 frames per batch, the first batch writes image0 to
        // image33 and the second starts at 34.
        icreator = new ImageCreator(context, index, new Response() {
            @Override
            public void onFinished(int icount, ArrayList<Bitmap> albitmap) {
                image_count = icount;
                fisaver = new FrameImageSaver(context, f, albitmap, image_count, new FrameImageSaver.Response() {
                    @Override
                    public void onFinished() {
                        Helper.showLog("CCC", image_count + " saved");
                        count++;
                        if(count < Constant.allowedImages){
                            startCache(image_count);
                        } else {
                            finishedAllWork = true;
                            // The overlay being visible means option() was already pressed, so the
                            // app moves on as soon as the last batch is saved.
                            if(relpbar.getVisibility() == View.VISIBLE){
                                onImagesCreated();
                            }
                        }
                    }
                });
                fisaver.execute();
            }
        });
        icreator.execute();
    }

    /**
     * Hands a finished batch back to startCache: the frame number after the batch and the captured
     * bitmaps.
     */
    private interface Response {
        void onFinished(int icount, ArrayList<Bitmap> albitmap);
    }

    /**
     * Inner (non-static) task, because it updates the activity's hidden views and calls
     * getBitmapFromView with the activity instance.
     */
    public class ImageCreator extends AsyncTask<Void, Void, Void> {
        Context context;
        int icount;
        int returncount;
        ArrayList<Bitmap> albitmap = new ArrayList<>();
        Response response;
        File f;

        public ImageCreator(Context context, int count, Response response) {
            this.context = context;
            this.response = response;
            this.icount = count;
            this.returncount = count;
            f = new File(Helper.getPath(context), "temp");
            f.mkdirs();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            albitmap.clear();
            tvlyricsh.clearAnimation();
            tvlyrics2h.clearAnimation();
            tvlyrics2h.setText("");
            tvlyrics2h.setVisibility(View.GONE);
            ivmainh.setImageURI(Uri.parse(blurFolder.getAbsolutePath() + "/image" + count + ".jpg"));
            setLyricsHidden(allyrics.get(count));
        }

        @Override
        protected Void doInBackground(Void... params) {
            int framesPerBatch = 34;
            for (int i = icount; i < icount + framesPerBatch; i++) {
                // After cancel(true) the remaining iterations add nothing, and returncount only
                // counts snapshots actually taken.
                if (!isCancelled()) {
                    returncount++;
                    albitmap.add(getBitmapFromView(EditVideoActivity.this, relcaptureh));
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            response.onFinished(returncount, albitmap);
        }
    }

    /**
     * Writes one batch to disk, numbering files from the batch's first frame; it is static and
     * gets everything through the constructor.
     */
    public static class FrameImageSaver extends AsyncTask<Void, Void, Void> {
        File f;
        Bitmap bm;
        Context context;
        int index = 0;
        ArrayList<Bitmap> albitmap;
        int imageCount;
        Response response;
        public FrameImageSaver(Context context, File folder, ArrayList<Bitmap> albitmap, int imageCount, Response response) {
            this.context = context;
            this.f = folder;
            this.response = response;
            // The 34 matches framesPerBatch in ImageCreator; with image_count = 68 this gives 34,
            // so files image34 to image67 are written. Changing one number without the other
            // shifts the file numbering.
            this.imageCount = imageCount - 34;
            this.albitmap = albitmap;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            for (int i = imageCount; i < imageCount + albitmap.size(); i++) {
                if (!isCancelled()) {
                    // index walks the bitmap list from 0 while i carries the file number, so list
                    // position and file name stay offset by the batch start.
                    bm = albitmap.get(index);
                    bm = Helper.resize(bm, Constant.VIDEO_WIDTH, Constant.VIDEO_HEIGHT);
                    bm = SCOTT_ScalingUtilities.scaleCenterCrop(bm, Constant.VIDEO_WIDTH, Constant.VIDEO_HEIGHT);

                    File fPath = new File(f + "/image" + i + ".jpg");
                    try {
                        if (fPath.exists()) {
                            fPath.delete();
                        }
                        FileOutputStream fOut = new FileOutputStream(fPath);
                        bm.compress(Bitmap.CompressFormat.JPEG, 50, fOut);
                        fOut.close();
                    } catch (Exception e) {
                        Helper.showLog("PPP", e.toString());
                    }
                    index++;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            response.onFinished();
        }

        public interface Response {
            void onFinished();
        }
    }

    /**
     * Like FrameImageSaver, but writes the whole list as image0 onward at JPEG quality 100 and
     * does not check for cancellation.
     */
    public static class FrameImageCreator extends AsyncTask<Void, Void, Void> {
        File f;
        Bitmap bm;
        Context context;
        ArrayList<Bitmap> albitmap;
        Response response;

        public FrameImageCreator(Context context, File folder, ArrayList<Bitmap> albitmap, Response response) {
            this.context = context;
            this.f = folder;
            this.albitmap = albitmap;
            this.response = response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            int length = albitmap.size();
            for (int i = 0; i < length; i++) {
                bm = albitmap.get(i);
                bm = Helper.resize(bm, Constant.VIDEO_WIDTH, Constant.VIDEO_HEIGHT);
                bm = SCOTT_ScalingUtilities.scaleCenterCrop(bm, Constant.VIDEO_WIDTH, Constant.VIDEO_HEIGHT);

                File fPath = new File(f + "/image" + i + ".jpg");
                try {
                    if (fPath.exists()) {
                        fPath.delete();
                    }
                    FileOutputStream fOut = new FileOutputStream(fPath);
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                    fOut.close();
                } catch (Exception e) {
                    Helper.showLog("PPP", e.toString());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            response.onFinished();
        }

        public interface Response {
            void onFinished();
        }
    }

    /**
     * Hides the overlay and progress bar, so the else branch runs and the toolbar buttons are
     * enabled again, then stores fps in Constant.fps and opens PlayActivity with Constant.from set
     * to 0 when fps is not zero.
     */
    private void onImagesCreated(){
        vblack.setVisibility(View.GONE);
        relpbar.setVisibility(View.GONE);
        if (relpbar.getVisibility() == View.VISIBLE) {
            ivpos.setClickable(false);
            ivfont.setClickable(false);
            ivtc.setClickable(false);
            ivbc.setClickable(false);
        } else {
            ivpos.setClickable(true);
            ivfont.setClickable(true);
            ivtc.setClickable(true);
            ivbc.setClickable(true);
        }
        Constant.fps = fps;
        if(Constant.fps != 0){
            Constant.from = 0;
            Intent intent = new Intent(context, PlayActivity.class);
            startActivity(intent);
        }
        else {
            Helper.show(context,"FPS can't be 0.");
        }
    }

    /**
     * Builds a horizontal slide from x1 to x2 lasting dur milliseconds that keeps its end position
     * after finishing.
     */
    public TranslateAnimation setAnimation(float x1, float x2, long dur) {
        TranslateAnimation animation = new TranslateAnimation(x1, x2, 0, 0);
        animation.setDuration(dur);
        animation.setFillAfter(true);
        return animation;
    }

    /**
     * Loads new instances each time, so views that are mid-animation keep their own objects.
     */
    public void setDefaultAnimation(){
        animation = AnimationUtils.loadAnimation(context, R.anim.slide_from_left);
        animation2 = AnimationUtils.loadAnimation(context, R.anim.slide_from_left);
        animation3 = AnimationUtils.loadAnimation(context, R.anim.slide_from_left);
        animation4 = AnimationUtils.loadAnimation(context, R.anim.slide_from_left);
    }

    public void setRightAnimation(){
        animation = AnimationUtils.loadAnimation(context, R.anim.slide_from_right);
        animation2 = AnimationUtils.loadAnimation(context, R.anim.slide_from_right);
        animation3 = AnimationUtils.loadAnimation(context, R.anim.slide_from_right);
        animation4 = AnimationUtils.loadAnimation(context, R.anim.slide_from_right);
    }

    /**
     * Runs an FFmpeg command on the instance loaded in loadFFmpeg. Success hides the overlay and
     * enables the buttons again; failure is only logged and the overlay stays up.
     */
    private void execFFmpegBinary(final String[] command) {
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String s) {
                    Helper.showLog("TTT", "Error : " + s);
                }

                @Override
                public void onSuccess(String s) {

                    vblack.setVisibility(View.GONE);
                    relpbar.setVisibility(View.GONE);
                    if (relpbar.getVisibility() == View.VISIBLE) {
                        ivpos.setClickable(false);
                        ivfont.setClickable(false);
                        ivtc.setClickable(false);
                        ivbc.setClickable(false);
                    } else {
                        ivpos.setClickable(true);
                        ivfont.setClickable(true);
                        ivtc.setClickable(true);
                        ivbc.setClickable(true);
                    }
                }

                @Override
                public void onProgress(String s) {
                }

                @Override
                public void onStart() {
                }

                @Override
                public void onFinish() {
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gets the shared FFmpeg instance and loads its binary asynchronously; the result is only
     * logged, and an unsupported device only prints the exception, leaving ffmpeg set but not
     * loaded.
     */
    private void loadFFmpeg() {
        ffmpeg = FFmpeg.getInstance(context);
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {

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
            e.printStackTrace();
        }
    }

    /**
     * Shows the progress bar and builds <videoName>.mp4 with FirstMovieMaker. When it finishes,
     * the UI work is moved to the main thread, the video length is read, and the audio pass
     * starts.
     */
    public void executeOnlyVideo() {

        String vidoutpath = Helper.getPath(context) + "/" + Constant.videoName + ".mp4";

        relpbar.setVisibility(View.VISIBLE);
        if (relpbar.getVisibility() == View.VISIBLE) {
            ivpos.setClickable(false);
            ivfont.setClickable(false);
            ivtc.setClickable(false);
            ivbc.setClickable(false);
        } else {
            ivpos.setClickable(true);
            ivfont.setClickable(true);
            ivtc.setClickable(true);
            ivbc.setClickable(true);
        }

        FirstMovieMaker maker = new FirstMovieMaker(context, vidoutpath, "0.2", new FirstMovieMaker.VideoResponse() {
            @Override
            public void onHalfDone() {
            }

            @Override
            public void onFinished() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        relpbar.setVisibility(View.GONE);
                        if (relpbar.getVisibility() == View.VISIBLE) {
                            ivpos.setClickable(false);
                            ivfont.setClickable(false);
                            ivtc.setClickable(false);
                            ivbc.setClickable(false);
                        } else {
                            ivpos.setClickable(true);
                            ivfont.setClickable(true);
                            ivtc.setClickable(true);
                            ivbc.setClickable(true);
                        }
                        // Helper.getDuration's value is divided by 1000 in long arithmetic, so a
                        // result of 12500 gives 12.
                        vduration = (Helper.getDuration(context, vidoutpath)) / 1000;
                        Helper.showLog("TTT", vduration + " duration");

                        executeWithAudio();
                    }
                });
            }
        });
        maker.execute();
    }

    /**
     * Builds <videoName>2.mp4 from audioPath and vduration, so vduration must already be set,
     * which executeOnlyVideo does before calling this.
     */
    public void executeWithAudio() {
        String outputPath = Helper.getPath(context) + "/" + Constant.videoName + "2.mp4";

        relpbar.setVisibility(View.VISIBLE);
        if (relpbar.getVisibility() == View.VISIBLE) {
            ivpos.setClickable(false);
            ivfont.setClickable(false);
            ivtc.setClickable(false);
            ivbc.setClickable(false);
        } else {
            ivpos.setClickable(true);
            ivfont.setClickable(true);
            ivtc.setClickable(true);
            ivbc.setClickable(true);
        }
        AudioMovieMaker movieMaker = new AudioMovieMaker(context, audioPath, outputPath, vduration, new AudioMovieMaker.VideoResponse() {
            @Override
            public void onHalfDone() {
            }

            @Override
            public void onFinished() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        relpbar.setVisibility(View.GONE);
                        if (relpbar.getVisibility() == View.VISIBLE) {
                            ivpos.setClickable(false);
                            ivfont.setClickable(false);
                            ivtc.setClickable(false);
                            ivbc.setClickable(false);
                        } else {
                            ivpos.setClickable(true);
                            ivfont.setClickable(true);
                            ivtc.setClickable(true);
                            ivbc.setClickable(true);
                        }
                        Helper.show(context, "Video Created");
                    }
                });
            }
        });
        movieMaker.execute();
    }

    public void back(View v) {
        // Stopping first ends audio and pending preview steps before the back handling below.
        stopPreview();
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        try {
            stopPreview();
            if(icreator!=null){
                icreator.cancel(true);
            }
            if(fisaver!=null){
                fisaver.cancel(true);
            }
            File f = new File(Helper.getPath(context), "temp");
            f.mkdirs();

            Helper.deleteFolder(f);
            count = 0;
            image_count = 0;
            clicked = false;
            finishedAllWork = false;
            Helper.showLog("CCC", "All Reset...");
        } catch (Exception e){
            e.printStackTrace();
        }
        super.onBackPressed();
        finish();
    }

    /**
     * Must be called off the UI thread, as ImageCreator does: the draw is posted to the UI thread
     * and the caller sleeps before returning the bitmap. The view needs a non-zero size, because
     * Bitmap.createBitmap throws for a width or height of 0.
     */
    public static Bitmap getBitmapFromView(final Activity context, final View view) {
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas c = new Canvas(b);

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.draw(c);
            }
        });

        // give the UI thread time to draw the view into the bitmap
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return b;
    }

    /**
     * Click handler with no effect.
     */
    public void nothing(View v) {
    }

}
