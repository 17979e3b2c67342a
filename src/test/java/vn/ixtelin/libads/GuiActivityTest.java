/*
 * Drives the ad wall end to end under Robolectric: each test builds a GameHost around an ads file,
 * opens the wall as the game would, and checks the grid, the retry dialog, install rewards and
 * closing. Install rewards go through the shared preferences named by
 * UnityController.PACKAGE_NAME. A tapped install offer is stored there as "package-bonus-link"
 * under its package name until that package is found installed on a later resume or wall open. At
 * that point the install log is posted, a toast is shown and BonusInstalled is sent to the game.
 */
package vn.ixtelin.libads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vn.ixtelin.libads.GameHost.SAMPLE;
import static vn.ixtelin.libads.GameHost.grid;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

import vn.ixtelin.libads.Unity.UnityController;
import vn.ixtelin.libads.View.GuiActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuiActivityTest {

    /** The link holds a "-", as the stored "package-N-link" does between its parts. */
    private static final String FARM_LINK = "https://play.example/store/apps/details?id=vn.example.farm&hl=en-US";
    /**
     * The line as the server prints it: fields in name order, client_id empty as the run sends it,
     * and the link keeping its '-'.
     */
    private static final String INSTALL_LOG = "log /api/install-log/v1 {client_id=, game_id=libads-sample, link=" + FARM_LINK + "}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Set by each test, because each one needs its own ads file; tearDown closes whichever host
     * was set last.
     */
    private GameHost host;

    @After
    public void tearDown() {
        host.close();
    }

    /**
     * Pending install rewards, keyed by package name.
     */
    private static SharedPreferences pending() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(UnityController.PACKAGE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Registers the package with Robolectric's package manager, so the library's next check finds
     * it installed.
     */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Compares the row's video badge with an asset image by bitmap content, not by drawable
     * instance.
     */
    private void assertBadge(View row, String asset) throws Exception {
        BitmapDrawable badge = (BitmapDrawable) row.findViewById(GuiActivity.ID_IMG_BUTTON_VIDEO).getBackground();
        assertTrue(asset, badge.getBitmap().sameAs(BitmapFactory.decodeStream(host.game.getAssets().open(asset))));
    }

    @Test
    public void wallShowsEachGame() throws Exception {
        host = new GameHost(SAMPLE);
        GridView grid = grid(host.openWall().get());

        assertEquals(3, grid.getChildCount());
        // The bonus text is "+" followed by the amount. The third game's action is empty, so its
        // text is empty rather than "+0".
        String[][] shown = {{"Hero Quest", "+50"}, {"Happy Farm", "+30"}, {"Chess Master", ""}};
        for (int i = 0; i < shown.length; i++) {
            View row = grid.getChildAt(i);
            assertEquals(shown[i][0], ((TextView) row.findViewById(GuiActivity.ID_NAME_ITEM)).getText().toString());
            assertEquals(shown[i][1], ((TextView) row.findViewById(GuiActivity.ID_TXTVIEW_ICON)).getText().toString());
        }
        // Row 0 is a video offer and row 1 an install offer, and each shows its own badge asset.
        assertBadge(grid.getChildAt(0), "play_video_buton.png");
        assertBadge(grid.getChildAt(1), "taivideo.png");
        // A row that the grid recycles for a game of the other type shows that type's badge.
        assertBadge(grid.getAdapter().getView(0, grid.getChildAt(1), grid), "play_video_buton.png");
    }

    @Test
    public void failedLoadOffersRetry() throws Exception {
        // An unreachable server: No closes the wall.
        host = new GameHost(SAMPLE);
        // With the server stopped before the wall opens, the list request fails at connection.
        // This is the first failure path.
        host.server.stop();
        GuiActivity wall = host.openWall().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Error loading data. Do you want to retry?", shadowOf(dialog).getMessage());
        // No finishes the wall; idling the main looper lets the dialog's click handling run before
        // the check.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(wall.isFinishing());
        // Closed here because the second half needs a new host with its own server. Closing also
        // restores System.out, so the new host does not wrap the old capture.
        host.close();

        // "success": false: Yes asks again, and the list that comes then is shown.
        File ads = folder.newFile("ads.json");
        // The reply parses but reports "success": false. This is the second failure path.
        Files.write(ads.toPath(), "{\"success\": false}".getBytes());
        host = new GameHost(ads);
        wall = host.openWall().get();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Error loading data. Do you want to retry?", shadowOf(dialog).getMessage());
        // The server reads the ads file on every request, so replacing it before Yes makes the
        // retry get the full sample.
        Files.copy(SAMPLE.toPath(), ads.toPath(), StandardCopyOption.REPLACE_EXISTING);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The retry shows the loading dialog again, and waitForList idles until it is gone.
        GameHost.waitForList();
        assertEquals(3, grid(wall).getChildCount());
        assertFalse(wall.isFinishing());
    }

    @Test
    public void installOfferRewardsOnceInstalled() throws Exception {
        host = new GameHost(SAMPLE);
        ActivityController<GuiActivity> controller = host.openWall();
        GuiActivity wall = controller.get();
        GridView grid = grid(wall);

        // Tapping the install offer stores the pending reward and opens the store link.
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        // The format is package, then bonus, then the link, joined by '-'. The link itself may
        // hold more '-'.
        assertEquals("vn.example.farm-30-" + FARM_LINK, pending().getString("vn.example.farm", null));
        Intent store = shadowOf(wall).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(FARM_LINK, store.getDataString());

        install("vn.example.farm");
        // Pausing and resuming stands for coming back from the store. The resume check finds the
        // package installed and pays out.
        controller.pause().resume();
        // The log is posted from a background thread, so it is polled with a timeout rather than
        // read at once.
        assertEquals(INSTALL_LOG, host.server.logs.poll(10, TimeUnit.SECONDS));
        assertEquals("Congratulations! You received 30  Gold", ShadowToast.getTextOfLatestToast());
        assertTrue(host.printed.toString().contains("UnitySendMessage(YomeVN, BonusInstalled, 30)"));
        // The entry is removed once the reward is given, so the reward is paid once.
        assertFalse(pending().contains("vn.example.farm"));

        // Installed now: a tap only opens the link.
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        assertEquals(FARM_LINK, shadowOf(wall).getNextStartedActivity().getDataString());
        // The package is already installed, so the tap stores no new entry.
        assertTrue(pending().getAll().isEmpty());
        host.close();

        // An offer with an empty action has no bonus and gives 0.
        File ads = folder.newFile("ads.json");
        // One install offer whose action is empty, so the bonus stored for it is 0.
        Files.write(ads.toPath(), ("{\"success\": true, \"advertising\": [{\"icon\": \"http://ads.example/chess.png\", \"link\": \"https://play.example/chess\","
                + " \"name\": \"Chess\", \"link_video\": \"\", \"type\": \"cpi\", \"action\": \"\", \"package_name\": \"vn.example.chess\"}]}").getBytes());
        host = new GameHost(ads);
        controller = host.openWall();
        grid = grid(controller.get());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals("vn.example.chess-0-https://play.example/chess", pending().getString("vn.example.chess", null));
        install("vn.example.chess");
        controller.pause().resume();
        // The zero bonus is still sent to the game once the package is installed.
        assertTrue(host.printed.toString().contains("UnitySendMessage(YomeVN, BonusInstalled, 0)"));
    }

    @Test
    public void pendingRewardIsGivenWhenTheWallOpens() throws Exception {
        // Written before any wall exists, and committed so the entries are there when the wall
        // first reads them.
        pending().edit()
                .putString("vn.example.farm", "vn.example.farm-30-" + FARM_LINK)
                .putString("vn.example.chess", "vn.example.chess-20-https://play.example/chess")
                .commit();
        // Only farm is installed; chess stays pending.
        install("vn.example.farm");
        host = new GameHost(SAMPLE);
        host.openWall();

        // Opening the wall is enough to check pending entries. No resume is needed.
        assertEquals(INSTALL_LOG, host.server.logs.poll(10, TimeUnit.SECONDS));
        assertEquals("Congratulations! You received 30  Gold", ShadowToast.getTextOfLatestToast());
        assertTrue(host.printed.toString().contains("UnitySendMessage(YomeVN, BonusInstalled, 30)"));
        assertFalse(pending().contains("vn.example.farm"));
        // A package not installed yet keeps its entry and gives nothing.
        assertNotNull(pending().getString("vn.example.chess", null));
        assertFalse(host.printed.toString().contains("BonusInstalled, 20"));
    }

    @Test
    public void closeButtonAndBackCloseTheWall() throws Exception {
        host = new GameHost(SAMPLE);
        GuiActivity wall = host.openWall().get();
        ((ViewGroup) wall.findViewById(GuiActivity.ID_FRAME_LAYOUT)).getChildAt(1).performClick();
        assertTrue(wall.isFinishing());

        // A second wall opens from the same game after the first one has finished.
        wall = host.openWall().get();
        wall.onBackPressed();
        assertTrue(wall.isFinishing());
    }
}
