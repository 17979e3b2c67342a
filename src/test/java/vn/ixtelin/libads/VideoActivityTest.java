/*
 * Tests the video offer screen. Each test opens the sample wall, taps a video offer and builds the
 * VideoActivity that the tap asked for. The tests then fire the player's prepared, completion and
 * error listeners by hand, passing a separately prepared MediaPlayer as the one the screen
 * controls. Rewards are read from Utils.RUBY after completion, and the view-video log is polled
 * from the server's queue.
 */
package vn.ixtelin.libads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import vn.ixtelin.libads.Model.Utils;
import vn.ixtelin.libads.View.BonusActivity;
import vn.ixtelin.libads.View.GuiActivity;
import vn.ixtelin.libads.View.VideoActivity;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    /**
     * The first sample game's video link and store link.
     */
    private static final String VIDEO = "http://ads.example/hero.mp4";
    private static final String HERO_LINK = "https://play.example/store/apps/details?id=vn.example.hero";

    private GameHost host;
    private ActivityController<VideoActivity> controller;
    private VideoActivity video;
    private VideoView player;
    /**
     * Handed to the screen through the listeners, so the screen's volume changes land on it and
     * are read back from its shadow.
     */
    private MediaPlayer mediaPlayer;

    @Before
    public void setUp() throws Exception {
        host = new GameHost(GameHost.SAMPLE);
        openVideo(0);
        // Gives the shadow media player 30000 ms of media for the video link, so that preparing it
        // succeeds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(30000, 0));
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource(VIDEO);
        mediaPlayer.prepare();
    }

    /** Taps a video offer on the wall and starts the screen it asks for. */
    private void openVideo(int position) throws Exception {
        GuiActivity wall = host.openWall().get();
        GridView grid = GameHost.grid(wall);
        grid.performItemClick(grid.getChildAt(position), position, 0);
        // Tapping a video offer closes the wall as it starts the video screen.
        assertTrue(wall.isFinishing());
        controller = Robolectric.buildActivity(VideoActivity.class, shadowOf(wall).getNextStartedActivity()).setup();
        video = controller.get();
        // The VideoView is the first child of the video layout.
        player = (VideoView) ((ViewGroup) video.findViewById(VideoActivity.ID_LAYOUT_VIDEO)).getChildAt(0);
    }

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Child 2 of the top bar is the close button. The first tap pauses and shows the keep-watching
     * panel; a second tap leaves the screen.
     */
    private void tapClose() {
        ((ViewGroup) video.findViewById(VideoActivity.ID_LAYOUT_TOP)).getChildAt(2).performClick();
    }

    @Test
    public void videoPlaysPausesAndLeavesWithoutReward() {
        assertTrue(GameHost.texts(video.getWindow().getDecorView()).contains("Hero Quest"));
        assertEquals(VIDEO, shadowOf(player).getVideoURIString());
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Prepared hides the loading dialog and starts the countdown.
        shadowOf(player).getOnPreparedListener().onPrepared(mediaPlayer);
        assertFalse(loading.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // 30 seconds of media minus the one second idled gives 29.
        assertEquals("29", ((TextView) video.findViewById(VideoActivity.ID_TXT_TIME)).getText().toString());

        // The install button opens the game's link.
        ((ViewGroup) video.findViewById(VideoActivity.ID_LAYOUT_BOTTOM)).getChildAt(0).performClick();
        Intent store = shadowOf(video).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(HERO_LINK, store.getDataString());

        // The sound button mutes and unmutes the player.
        View sound = video.findViewById(VideoActivity.ID_BTN_SOUND);
        sound.performClick();
        // Muting sets the volume to 0, and unmuting sets it back to 1.
        assertEquals(0f, shadowOf(mediaPlayer).getLeftVolume(), 0f);
        sound.performClick();
        assertEquals(1f, shadowOf(mediaPlayer).getLeftVolume(), 0f);

        // Close while playing pauses; keep watching resumes at the same place.
        player.seekTo(12000);
        tapClose();
        TextView keep = video.findViewById(VideoActivity.ID_TXT_KEEP_VIDEO);
        ViewGroup keepPanel = (ViewGroup) keep.getParent();
        assertEquals(View.VISIBLE, keepPanel.getVisibility());
        assertEquals("Watch full video to get your reward!", keep.getText().toString());
        assertFalse(player.isPlaying());
        // Leaving the app and coming back keeps the video paused behind the panel, with no
        // loading dialog left up.
        controller.pause().resume();
        assertFalse(player.isPlaying());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Moving the player to 0 shows that Keep watching seeks back to the stored 12000 rather
        // than going on from where the player now is.
        player.seekTo(0);
        keepPanel.getChildAt(1).performClick();
        assertTrue(player.isPlaying());
        assertEquals(12000, player.getCurrentPosition());
        assertEquals(View.GONE, keepPanel.getVisibility());

        // Close, then close again: back to the wall with no reward.
        tapClose();
        // The panel is already up, so this second tap leaves for the wall.
        tapClose();
        assertEquals(GuiActivity.class.getName(), shadowOf(video).getNextStartedActivity().getComponent().getClassName());
        assertTrue(video.isFinishing());
        // The video never completed, so no reward was set.
        assertEquals(0, Utils.RUBY);
    }

    @Test
    public void playerErrorClosesWithoutReward() {
        shadowOf(player).getOnErrorListener().onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Error. Please try again!", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(video.isFinishing());
        // The error path only finishes; it does not go back to the wall.
        assertNull(shadowOf(video).getNextStartedActivity());
        assertEquals(0, Utils.RUBY);
    }

    @Test
    public void watchedVideoIsLoggedAndRewarded() throws Exception {
        shadowOf(player).getOnPreparedListener().onPrepared(mediaPlayer);
        // Completion posts the view-video log and sets the reward before the bonus screen starts.
        shadowOf(player).getOnCompletionListener().onCompletion(mediaPlayer);
        assertEquals("log /api/view-video-log/v1 {client_id=, game_id=libads-sample, link=" + VIDEO + "}",
                host.server.logs.poll(10, TimeUnit.SECONDS));
        // 50 is the first game's bonus, the same "+50" the wall shows.
        assertEquals(50, Utils.RUBY);
        Intent next = shadowOf(video).getNextStartedActivity();
        assertEquals(BonusActivity.class.getName(), next.getComponent().getClassName());

        // The bonus screen shows the reward and tells the game; OK returns to the wall.
        BonusActivity bonus = Robolectric.buildActivity(BonusActivity.class, next).setup().get();
        View content = ((ViewGroup) bonus.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(GameHost.texts(content).containsAll(java.util.Arrays.asList("YOU EARNED: ", "50")));
        assertTrue(host.printed.toString().contains("UnitySendMessage(YomeVN, VideoCompleted, 50)"));
        ((ViewGroup) ((ViewGroup) content).getChildAt(0)).getChildAt(3).performClick();
        assertEquals(GuiActivity.class.getName(), shadowOf(bonus).getNextStartedActivity().getComponent().getClassName());
        assertTrue(bonus.isFinishing());

        // A game whose action is empty has no bonus: watching it gives 0.
        openVideo(2);
        shadowOf(player).getOnPreparedListener().onPrepared(mediaPlayer);
        shadowOf(player).getOnCompletionListener().onCompletion(mediaPlayer);
        assertEquals(0, Utils.RUBY);
        assertEquals(BonusActivity.class.getName(), shadowOf(video).getNextStartedActivity().getComponent().getClassName());
    }
}
