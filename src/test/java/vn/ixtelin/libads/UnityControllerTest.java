/*
 * Checks the game-facing calls of UnityController without the ad server. onShowGui starts
 * GuiActivity from the activity given to setActivity, the message target is named YomeVN, and
 * onShowMsg shows its text as a toast.
 */
package vn.ixtelin.libads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import vn.ixtelin.libads.Unity.UnityController;
import vn.ixtelin.libads.View.GuiActivity;

@RunWith(RobolectricTestRunner.class)
public class UnityControllerTest {

    @Test
    public void unityOpensTheWallAndShowsMessages() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        UnityController controller = UnityController.instance();
        // Comes first, since onShowGui starts the wall from this activity.
        controller.setActivity(game);

        controller.onShowGui();
        assertEquals(GuiActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        assertEquals("YomeVN", controller.getNameObject());

        controller.onShowMsg("Hello from the game");
        assertEquals("Hello from the game", ShadowToast.getTextOfLatestToast());
    }
}
