package vn.ixtelin.libads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import adserver.AdServer;
import vn.ixtelin.libads.Unity.UnityController;
import vn.ixtelin.libads.View.GuiActivity;

/**
 * Does the host's part under Robolectric: the game's activity, Android starting what it is asked
 * to, and the ad server stand-in that the proxy setting points the library's hosts at.
 */
public class GameHost {

    public static final File SAMPLE = new File("stubs/adserver/sample/ads.json");

    public final AdServer server;
    public final Activity game;
    /** What the run printed, UnityPlayer's messages among it. */
    public final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final PrintStream console = System.out;

    public GameHost(File adsFile) throws IOException {
        // Copies everything printed to the console and also into printed, so tests can search the
        // output.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                console.write(b);
                printed.write(b);
            }
        }, true));
        server = new AdServer(adsFile);
        // Only plain http requests use these properties. They must be set before the wall is
        // started, since that is when the list is requested.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Opens the wall as Unity does, starts it as Android would, and waits for its list. */
    public ActivityController<GuiActivity> openWall() throws InterruptedException {
        // onShowGui starts the wall from this activity, which is why the next intent is read from
        // game.
        UnityController.instance().setActivity(game);
        UnityController.instance().onShowGui();
        ActivityController<GuiActivity> wall = Robolectric.buildActivity(GuiActivity.class,
                shadowOf(game).getNextStartedActivity()).setup();
        waitForList();
        return wall;
    }

    /**
     * Restores System.out. Without it, later hosts would print into this buffer too.
     */
    public void close() {
        server.stop();
        System.setOut(console);
    }

    /** Idles the main looper in short steps until the wall's loading dialog is gone. */
    public static void waitForList() throws InterruptedException {
        // At most 200 rounds of 50 ms looper time and 20 ms real sleep, about 4 s of real time,
        // for the background request. The loop stops at once if the latest dialog is not a showing
        // ProgressDialog, such as the retry AlertDialog.
        for (int i = 0; i < 200 && loading(ShadowDialog.getLatestDialog()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        // Runs whatever was posted after the dialog went away.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static boolean loading(Dialog dialog) {
        return dialog instanceof ProgressDialog && dialog.isShowing();
    }

    /** The wall's grid of games. */
    public static GridView grid(GuiActivity wall) {
        // Relies on the grid being the second child of the frame layout's parent.
        return (GridView) ((ViewGroup) wall.findViewById(GuiActivity.ID_FRAME_LAYOUT).getParent()).getChildAt(1);
    }

    /** The texts that a view and those inside it show. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view instanceof TextView)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }
}
