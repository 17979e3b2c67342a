/*
 * Shows a promotional game video inside a panel built entirely in code, and rewards the viewer
 * once it plays to the end. onCreate builds the view tree: a main panel holding a header with
 * icon, name, stars and a close button, the video area, and a bottom bar with an install button.
 * Playback state lives in stopPosition, totalTime, mpPlayer and countDownTimer. onPause saves the
 * position and cancels the countdown, onResume seeks back and plays, and onPrepared restarts the
 * countdown for the remaining time. On completion a log is sent on a background thread and
 * BonusActivity replaces this screen.
 */
package vn.ixtelin.libads.View;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.VideoView;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import vn.ixtelin.libads.Controller.ThreadSendLog;
import vn.ixtelin.libads.Model.ItemInfor;
import vn.ixtelin.libads.Model.Utils;

/**
 * The screen expects to be started by GuiActivity with the item extra set, and it leaves either
 * back to GuiActivity or forward to BonusActivity.
 */
public class VideoActivity extends Activity {

    // GUI variable
    RelativeLayout layout;
    VideoView vidView;
    VideoView mVideoView;
    ImageView imgIconGame;
    Button btnClose, btnSound;
    TextView namegame, timedemo;

    /**
     * Its visibility doubles as the paused-by-user flag. When VISIBLE, the close button leaves the
     * screen, video taps are ignored, and onResume and onPrepared do not restart playback or the
     * countdown.
     */
    RelativeLayout layoutKeepVideo;
    TextView timeCountDown;
    Button btnKeepVideo;
    /**
     * Playback position in milliseconds, written by the close button and onPause. It is read by
     * onResume, the keep-watching button and createCountDown, which subtracts it from totalTime.
     */
    int stopPosition;

    // Identity variable
    public static final int ID_LAYOUT_TOP = 0;
    /**
     * Fixed view ids so RelativeLayout rules can point at siblings, for example the video area
     * placed BELOW the top bar and the keep-watching button placed BELOW its text.
     */
    public static final int ID_LAYOUT_VIDEO = 1;
    public static final int ID_LAYOUT_BOTTOM = 2;
    public static final int ID_TXT_TIME = 3;
    public static final int ID_BTN_SOUND = 4;
    public static final int ID_ICON_GAME = 5;
    public static final int ID_TXT_GAMENAME = 6;
    public static final int ID_TXT_KEEP_VIDEO = 7;

    // Normal variable
    ItemInfor gi;
    /**
     * True while sound is on. The sound button toggles it, and onPrepared reads it to reapply the
     * mute to each newly prepared player.
     */
    boolean isSound = true;
    Button btnDownload;
    AssetManager assetManager;
    private ProgressDialog progressDialog;
    Handler mHandler;

    /**
     * The game id from the manifest meta-data key "game_id", sent with the view log. It stays
     * empty when the package lookup fails.
     */
    private String GAME_ID = "";
    /**
     * Video duration in milliseconds, taken from the first prepared player. Zero means it is not
     * known yet.
     */
    long totalTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        assetManager = getAssets();
        mHandler = new Handler();

        ApplicationInfo ai = null;
        try {
            // Only NameNotFoundException is caught here. On that path GAME_ID keeps its empty
            // value and the screen carries on.
            ai = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            GAME_ID = ai.metaData.getString("game_id").toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Clears the shared reward so that it holds a value only after onCompletion sets it for
        // this video.
        Utils.RUBY = 0;
        totalTime = 0;

        // Get data from Gui Activity
        Intent intent = getIntent();
        // The launching intent must carry a bundle extra named "GuiActivity" whose "gameinfor"
        // entry is the item to show. That item supplies the icon, name, links and bonus.
        Bundle bundle = intent.getBundleExtra("GuiActivity");
        gi = (ItemInfor) bundle.get("gameinfor");

        // Find width and height of the screen
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        layout = new RelativeLayout(this);
        layout.setBackgroundColor(Color.argb(0xff, 0xff, 0xcd, 0xff));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setContentView(layout, layoutParams);

        // Main view
        int widthMain = width;
        // The main panel takes three quarters of the screen height, centred; for example, a height
        // of 1920 gives 1440.
        int heightMain = (int) (height * 0.75F);
        RelativeLayout layoutMain = new RelativeLayout(this);
        layoutMain.setBackgroundColor(Color.WHITE);
        RelativeLayout.LayoutParams layoutMainParam = new RelativeLayout.LayoutParams(widthMain, heightMain);
        layoutMainParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        layout.addView(layoutMain, layoutMainParam);

        // Top view
        int widthTop = widthMain;
        // The header is a sixth of the main panel; with 1440 that is 240. The icon is then 230
        // square and the close button 220 square.
        int heightTop = heightMain / 6;
        RelativeLayout layoutTop = new RelativeLayout(this);
        layoutTop.setId(ID_LAYOUT_TOP);
        RelativeLayout.LayoutParams layoutTopParam = new RelativeLayout.LayoutParams(widthTop, heightTop);
        layoutTopParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutMain.addView(layoutTop, layoutTopParam);

        // Image Icon
        imgIconGame = new ImageView(this);
        imgIconGame.setId(ID_ICON_GAME);
        // Picasso loads the icon from the item's URL into the view asynchronously, so the header
        // appears before the image does.
        FrameLayout.LayoutParams imgIconGameParams = new FrameLayout.LayoutParams(heightTop - 10, heightTop - 10, Gravity.CENTER_VERTICAL);
        Picasso.with(this).load(gi.getIconUrl()).into(imgIconGame);
        layoutTop.addView(imgIconGame, imgIconGameParams);

        LinearLayout layoutTopMain = new LinearLayout(this);
        layoutTopMain.setOrientation(LinearLayout.VERTICAL);
        LayoutParams layouttopMainParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layouttopMainParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layouttopMainParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutTop.addView(layoutTopMain, layouttopMainParams);

        LinearLayout layouttxtGameName = new LinearLayout(this);
        FrameLayout.LayoutParams layouttxtGameNameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        TextView txtGameName = new TextView(this);
        txtGameName.setSingleLine();
        txtGameName.setText(gi.getNameGame());
        txtGameName.setTextColor(Color.BLACK);
        txtGameName.setTextSize(20);
        txtGameName.setTypeface(null, Typeface.BOLD);
        txtGameName.setId(ID_TXT_GAMENAME);
        txtGameName.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams txtGameNameParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        txtGameNameParams.weight = 1;

        layouttxtGameName.addView(txtGameName, txtGameNameParams);
        layoutTopMain.addView(layouttxtGameName, layouttxtGameNameParams);

        LinearLayout layoutStar = new LinearLayout(this);
        layoutStar.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams layoutStarParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        // The rating row is fixed: four star1 images followed by one star2, each 50 px square,
        // whatever the item.
        ImageView[] imgStar = new ImageView[4];
        FrameLayout.LayoutParams imgStarParams = new FrameLayout.LayoutParams(50, 50);
        for (int i = 0; i < 4; i++) {
            imgStar[i] = new ImageView(this);
            imgStar[i].setBackgroundDrawable(getDrawableFromAssets("star1.png"));
            layoutStar.addView(imgStar[i], imgStarParams);
        }

        ImageView imgStar5 = new ImageView(this);
        imgStar5.setBackgroundDrawable(getDrawableFromAssets("star2.png"));
        layoutStar.addView(imgStar5, imgStarParams);

        layoutTopMain.addView(layoutStar, layoutStarParams);

        // Close Button
        Button btnClose = new Button(this);
        btnClose.setBackgroundDrawable(getDrawableFromAssets("x_buttonvideosunnet.png"));
        RelativeLayout.LayoutParams btnCloseParams = new RelativeLayout.LayoutParams(heightTop - 20, heightTop - 20);
        btnCloseParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        btnCloseParams.addRule(RelativeLayout.CENTER_VERTICAL);
        btnCloseParams.rightMargin = 10;

        layoutTop.addView(btnClose, btnCloseParams);

        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closing works in two stages. The first tap during playback saves the position,
                // pauses, dims the video, shows the keep-watching panel and stops the countdown. A
                // tap while that panel shows returns to GuiActivity. If the video is not playing
                // and the panel is hidden, for example while still loading, the tap does nothing.
                if (layoutKeepVideo.getVisibility() == View.VISIBLE) {
                    Intent intent = new Intent(VideoActivity.this, GuiActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    if (vidView.isPlaying()) {
                        if (vidView != null) {
                            layoutKeepVideo.setVisibility(View.VISIBLE);
                            vidView.setBackgroundColor(Color.argb(120, 60,
                                    60, 60));
                            stopPosition = vidView.getCurrentPosition();
                            vidView.pause();

                            // stop count down
                            destroyCountDown();
                        }
                    }
                }
            }
        });

        // Bottom view
        int widthBottom = widthMain;
        // The bottom bar is a seventh of the main panel; with 1440 that is 205.
        int heightBottom = heightMain / 7;
        RelativeLayout layoutBottom = new RelativeLayout(this);
        layoutBottom.setId(ID_LAYOUT_BOTTOM);
        RelativeLayout.LayoutParams layoutBottomParam = new RelativeLayout.LayoutParams(widthBottom, heightBottom);
        layoutBottomParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutMain.addView(layoutBottom, layoutBottomParam);

        // Install button
        Button btnOpenlink = new Button(this);
        btnOpenlink.setBackgroundDrawable(getDrawableFromAssets("download_button.png"));
        RelativeLayout.LayoutParams btnOpenlinkParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        btnOpenlinkParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutBottom.addView(btnOpenlink, btnOpenlinkParams);

        btnOpenlink.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the game link with ACTION_VIEW, so the system picks whichever app handles
                // that URI.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(gi.getLinkGame())));
            }
        });

        // VIDEO PLAYER PART
        int widthVideo = widthMain;
        // The video area takes what is left after the header (heightMain / 6) and the bottom bar.
        // With 1440 that is 1440 - 205 - 240 = 995.
        int heightVideo = heightMain - heightBottom - heightMain / 6;

        RelativeLayout layoutVideo = new RelativeLayout(this);
        layoutVideo.setId(ID_LAYOUT_VIDEO);
        layoutVideo.setBackgroundColor(Color.GRAY);
        RelativeLayout.LayoutParams layoutVideoParam = new RelativeLayout.LayoutParams(widthVideo, heightVideo);
        layoutVideoParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The video area is centred in the main panel, and the BELOW rule keeps it clear of the
        // header.
        layoutVideoParam.addRule(RelativeLayout.BELOW, ID_LAYOUT_TOP);
        layoutMain.addView(layoutVideo, layoutVideoParam);

        // Video view
        vidView = new VideoView(this);
        // Aligning to all four parent edges makes the VideoView fill the video area.
        RelativeLayout.LayoutParams vidViewParam = new RelativeLayout.LayoutParams(widthVideo, heightVideo);
        vidViewParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        vidViewParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        vidViewParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        vidViewParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        vidViewParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutVideo.addView(vidView, vidViewParam);

        // Get address of video
        String vidAddress = gi.getLinkVideo();
        Uri vidUri = Uri.parse(vidAddress);
        // VideoView keeps the start() request made below and begins playback once the stream is
        // prepared. That is also when onPreparedListener dismisses the loading dialog and starts
        // the countdown.
        vidView.setVideoURI(vidUri);
        vidView.setOnCompletionListener(completionListener);
        vidView.setOnPreparedListener(onPreparedListener);
        vidView.setOnErrorListener(errorListener);
        vidView.requestFocus();
        vidView.start();

        vidView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // This runs for touch events on the video while no keep-watching panel is shown
                // and opens the game link. Returning false leaves the event unconsumed.
                if (layoutKeepVideo.getVisibility() != View.VISIBLE) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(gi.getLinkGame()));
                    startActivity(intent);
                }
                return false;
            }
        });

        // Circle Time Text
        FrameLayout frame1Video = new FrameLayout(this);
        frame1Video.setBackgroundDrawable(getDrawableFromAssets("circletime.png"));
        RelativeLayout.LayoutParams frame1Videoparams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        frame1Videoparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        frame1Videoparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        frame1Videoparams.setMargins(10, 10, 10, 10);

        timeCountDown = new TextView(this);
        // The label shows "00" until the first countdown tick replaces it.
        timeCountDown.setText("00");
        timeCountDown.setId(ID_TXT_TIME);
        timeCountDown.setTextColor(Color.WHITE);
        timeCountDown.setTextSize(23);
        FrameLayout.LayoutParams txtTimeVideoParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        frame1Video.addView(timeCountDown, txtTimeVideoParams);

        layoutVideo.addView(frame1Video, frame1Videoparams);

        // Sound Button
        btnSound = new Button(this);
        btnSound.setId(ID_BTN_SOUND);
        // The sound button is 50 px square at the bottom left, opposite the time circle at the
        // bottom right.
        RelativeLayout.LayoutParams btnSoundParams = new RelativeLayout.LayoutParams(50, 50);
        btnSoundParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        btnSoundParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        btnSoundParams.setMargins(10, 10, 10, 10);

        layoutVideo.addView(btnSound, btnSoundParams);

        // KEEP VIDEO LAYOUT
        layoutKeepVideo = new RelativeLayout(this);

        RelativeLayout.LayoutParams layoutKeepVideoParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutKeepVideoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The panel starts hidden, so the first prepare starts the countdown and taps on the video
        // open the game link.
        layoutKeepVideo.setVisibility(View.GONE);
        layoutVideo.addView(layoutKeepVideo, layoutKeepVideoParams);

        TextView txtViewKeepVideo = new TextView(this);
        txtViewKeepVideo.setTextColor(Color.WHITE);
        txtViewKeepVideo.setId(ID_TXT_KEEP_VIDEO);
        txtViewKeepVideo.setText("Watch full video to get your reward!");
        txtViewKeepVideo.setTextSize(30);
        txtViewKeepVideo.setLines(2);
        txtViewKeepVideo.setTypeface(null, Typeface.BOLD);

        RelativeLayout.LayoutParams txtViewKeepVideoParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        txtViewKeepVideoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        layoutKeepVideo.addView(txtViewKeepVideo, txtViewKeepVideoParams);

        btnKeepVideo = new Button(this);
        btnKeepVideo.setBackgroundDrawable(getDrawableFromAssets("keep_waching_button.png"));

        RelativeLayout.LayoutParams btnKeepVideoParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        btnKeepVideoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        btnKeepVideoParams.addRule(RelativeLayout.BELOW, ID_TXT_KEEP_VIDEO);

        layoutKeepVideo.addView(btnKeepVideo, btnKeepVideoParams);

        btnKeepVideo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Resumes from the saved position. The dimming is cleared, a new countdown is
                // built from totalTime minus stopPosition, and the panel is hidden again so the
                // close button goes back to its first stage.
                if (!vidView.isPlaying() && vidView != null) {
                    vidView.setBackgroundColor(Color.TRANSPARENT);
                    vidView.seekTo(stopPosition);
                    vidView.start();

                    // start countdown
                    createCountDown();

                    layoutKeepVideo.setVisibility(View.GONE);
                }
            }
        });

        // The initial icon shows sound on, matching isSound starting as true.
        btnSound.setBackgroundDrawable(getDrawableFromAssets("volume_downvideo.png"));

        btnSound.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isSound) {
                    // The player is known only after onPrepared, so a tap before that changes just
                    // the icon and the flag, and onPrepared applies the mute.
                    if (mpPlayer != null) {
                        mpPlayer.setVolume(0.0f, 0.0f);
                    }
                    btnSound.setBackgroundDrawable(getDrawableFromAssets("mute.png"));
                    isSound = false;
                } else {
                    if (mpPlayer != null) {
                        mpPlayer.setVolume(1.0f, 1.0f);
                    }
                    btnSound.setBackgroundDrawable(getDrawableFromAssets("volume_downvideo.png"));
                    isSound = true;
                }
            }
        });
    }

    /**
     * Opens the named file from the app's assets and decodes it. It returns null when opening or
     * reading throws IOException, and the caller sets that result as the background as it is.
     */
    private Drawable getDrawableFromAssets(String file) {
        Drawable drawable = null;
        try {
            InputStream ims = assetManager.open(file);
            drawable = Drawable.createFromStream(ims, null);
            ims.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return drawable;
    }

    @Override
    public void onBackPressed() {
        // Back always starts GuiActivity explicitly and finishes this screen, instead of relying
        // only on the back stack.
        Intent intent = new Intent(VideoActivity.this, GuiActivity.class);

        startActivity(intent);
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The video surface is made on every start, and the player prepared on it dismisses this
        // dialog in onPrepared; a stop before that dismisses it too.
        progressDialog = ProgressDialog.show(this, "Notification", "Loading");
    }

    @Override
    protected void onStop() {
        // Dismisses the dialog shown in onStart in case the player never finished preparing while
        // the screen was visible.
        progressDialog.dismiss();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Cancels any running timer so its ticks stop writing to the label once the activity is
        // gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (vidView != null && layoutKeepVideo.getVisibility() != View.VISIBLE) {
            // Resumes from the position saved in onPause or by the close button; on the first
            // start stopPosition is 0. Behind the keep-watching panel its button resumes instead.
            vidView.seekTo(stopPosition);
            vidView.start();
        }
    }

    @Override
    protected void onPause() {
        // Saves the position before pausing so that onResume, which follows the next onStart,
        // seeks back to it. The countdown is cancelled as well, and onPrepared or the
        // keep-watching button builds a fresh one later.
        if (vidView != null) {
            stopPosition = vidView.getCurrentPosition();
            vidView.pause();
        }

        // Stop countdown
        destroyCountDown();

        super.onPause();
    }

    // Send API
    private void onSendVideoLog() {
        // Utils.isTest chooses the endpoint that receives the view log.
        String api;
        if (Utils.isTest) {
            api = "http://api.example:9091/api/view-video-log/v1";
        } else {
            api = "http://api.example:9091/api/view-video-log/v1";
        }
        // The log carries the game id, the video link and the device's ANDROID_ID. ThreadSendLog
        // runs on a new thread with the handler below, and nothing here waits for it.
        Map<String, String> params = new HashMap<String, String>();
        params.put("game_id", this.GAME_ID);
        params.put("link", gi.getLinkVideo());
        params.put("client_id", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        ThreadSendLog tsl = new ThreadSendLog(this, handler, api, params);
        Thread thread = new Thread(tsl);
        thread.start();
    }

    /**
     * When playback ends, the log thread is started, the reward is stored in Utils.RUBY,
     * BonusActivity is opened, and this screen finishes without waiting for the log.
     */
    MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            onSendVideoLog();
            // The action's bonus becomes the reward, for example "x-50" gives 50 and an empty
            // action 0.
            Utils.RUBY = gi.getBonus();
            startActivity(new Intent(VideoActivity.this, BonusActivity.class));
            finish();
        }
    };

    /**
     * Holds the player from the latest onPrepared and is null before the first one. The sound
     * button uses it to change the volume immediately.
     */
    MediaPlayer mpPlayer;
    MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {
            // This dismisses the dialog made in onStart, so onStart must run before the first
            // prepare finishes.
            progressDialog.dismiss();
            mpPlayer = mp;
            if (!isSound) {
                mp.setVolume(0.0f, 0.0f);
            }

            // The duration is taken only once. Later prepares, such as after returning from the
            // background, keep the first value, which the countdown arithmetic depends on.
            if (totalTime == 0) {
                // Get total time of video
                totalTime = mp.getDuration();
            }

            // Start count down, unless the keep-watching panel waits for its button
            if (layoutKeepVideo.getVisibility() != View.VISIBLE) {
                // Starts the countdown only when none exists, because createCountDown ignores the
                // call while a timer is set.
                createCountDown();
            }
        }
    };

    /**
     * Returning true marks the error as handled. VideoView then shows no dialog of its own and the
     * completion listener is not called, so no reward is given. The activity finishes when the
     * user presses OK in showDialogError.
     */
    MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            showDialogError();
            return true;
        }
    };

    /**
     * Starts BonusActivity with the amount under "ruby" inside an extra named "ruby_bonus_intent".
     * Unlike onCompletion, this leaves the current activity open.
     */
    private void sendRubyToBonusAtv(int ruby) {

        Bundle bd = new Bundle();
        bd.putInt("ruby", ruby);

        Intent intent = new Intent(this, BonusActivity.class);
        intent.putExtra("ruby_bonus_intent", bd);

        startActivity(intent);
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap. OK finishes this activity without
     * starting GuiActivity.
     */
    private void showDialogError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Error. Please try again!");
        builder.setTitle("Notification");
        builder.setCancelable(false);
        builder.setNegativeButton("OK", new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.show();
    }

    /**
     * Null whenever no countdown is running. createCountDown and destroyCountDown keep at most one
     * timer alive at a time.
     */
    CountDownTimer countDownTimer;

    private void createCountDown() {
        if (countDownTimer == null) {
            // Counts down the remaining playback time, ticking every second. For example, with
            // totalTime 30000 and stopPosition 12000 it runs for 18000 ms. If totalTime is still 0
            // the span is zero or negative and the timer ends at once.
            countDownTimer = new CountDownTimer(totalTime - stopPosition, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {

                    // Integer division truncates to whole seconds, so 17999 ms left shows "17".
                    timeCountDown.setText(millisUntilFinished / 1000 + "");
                }

                // Nothing happens when the timer ends. The label keeps its last tick value, and
                // the end of the video is handled by completionListener, not by this timer.
                @Override
                public void onFinish() {
                }
            };

            countDownTimer.start();
        }
    }

    /**
     * Clearing the reference after cancelling lets the next createCountDown build a new timer for
     * the time left from the then-current stopPosition.
     */
    private void destroyCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * The handler is created during field initialisation on the thread that builds the activity
     * and is passed to ThreadSendLog. Its handleMessage is empty, so any message it receives has
     * no effect.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };
}
