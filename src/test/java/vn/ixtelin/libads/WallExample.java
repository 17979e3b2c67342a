/*
 * Renders the wall for looking at instead of asserting. It opens the wall over the ads file named
 * by the "ads" system property, or the sample when that is unset, and waits for the images to
 * load. It then draws the window into a bitmap and writes it to target/wall.png. If an AlertDialog
 * is up, such as the retry prompt after a failed load, its message is printed too.
 */
package vn.ixtelin.libads;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import vn.ixtelin.libads.View.GuiActivity;

/**
 * The start: plays the game's part. Run with
 * mvn test -Dtest=WallExample -Dads=stubs/adserver/sample/ads.json
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallExample {

    @Test
    public void showWall() throws Exception {
        GameHost host = new GameHost(new File(System.getProperty("ads", GameHost.SAMPLE.getPath())));
        GuiActivity wall = host.openWall().get();
        // Picasso's icons arrive through the main looper.
        for (int i = 0; i < 20; i++) {
            // Twenty rounds, each giving 100 ms of looper time and 50 ms of real time, let
            // background downloads finish and post their results back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }

        View root = wall.getWindow().getDecorView();
        // Sized to the window as laid out, so the PNG matches the screen.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/wall.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The wall: " + png.getAbsolutePath());
        if (ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing())
            System.out.println("Dialog: " + shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
        host.close();
    }
}
