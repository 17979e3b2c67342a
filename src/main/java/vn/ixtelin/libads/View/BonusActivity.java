/*
 * Shows a reward screen built entirely in code: a centered panel with asset images, the amount
 * held in Utils.RUBY beside a coin icon, and a button. While the screen is created, that same
 * amount is sent to the Unity game object as the METHOD_VIDEO_COMPLETED message, unless
 * Utils.isTest is set. Both the button and the back key start GuiActivity and close this screen,
 * so the user always lands on the game list.
 */
package vn.ixtelin.libads.View;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.io.InputStream;

import vn.ixtelin.libads.Model.Utils;
import vn.ixtelin.libads.Unity.UtilsUnity;

public class BonusActivity extends Activity {
	RelativeLayout layout;
	TextView txtRuby;
	Button btnOk;
	AssetManager assetManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getDrawableFromAssets reads this field, so it has to be set before the first image below
		// is loaded.
		assetManager = getAssets();
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;
		// Divisor for the panel height: 3 in portrait, 6 in landscape, and 3 for any other
		// orientation value because this initial value is kept.
		int valueHeight = 3;
		int ot = getResources().getConfiguration().orientation;
		switch (ot) {
		case Configuration.ORIENTATION_PORTRAIT:
			valueHeight = 3;
			break;

		case Configuration.ORIENTATION_LANDSCAPE:
			valueHeight = 6;
			break;
		}

		layout = new RelativeLayout(this);
		// The root fills the window, and the panel below sits centered on top of it.
		layout.setBackgroundColor(Color.rgb(255, 205, 255));
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		LinearLayout layoutMain = new LinearLayout(this);
		layoutMain.setOrientation(LinearLayout.VERTICAL);
		layoutMain.setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		// If the asset cannot be opened, the helper returns null and the panel simply has no
		// background image.
		layoutMain.setBackgroundDrawable(getDrawableFromAssets("boxvideo.png"));

		// The panel width is about nine tenths of the screen, and its height is height minus
		// height/valueHeight. For example, 1080x1920 in portrait gives 972x1280, and 1920x1080 in
		// landscape gives 1728x900.
		RelativeLayout.LayoutParams layoutMainParams = new RelativeLayout.LayoutParams(
				width - width / 10, height - height / valueHeight);

		layoutMainParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		layout.addView(layoutMain, layoutMainParams);

		// The panel is already attached here, so the children added to layoutMain afterwards still
		// appear on screen.
		setContentView(layout, layoutParams);

		ImageView imgViewVideo = new ImageView(this);
		imgViewVideo.setBackgroundDrawable(getDrawableFromAssets("avatarvideo.png"));
		RelativeLayout.LayoutParams imgViewVideoParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		layoutMain.addView(imgViewVideo, imgViewVideoParams);

		TextView txtEarned = new TextView(this);
		txtEarned.setText("YOU EARNED: ");
		txtEarned.setGravity(Gravity.CENTER_HORIZONTAL);
		txtEarned.setTextColor(Color.BLACK);
		txtEarned.setTextSize(35);
		txtEarned.setTypeface(null, Typeface.BOLD);
		LinearLayout.LayoutParams txtEarnedParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		txtEarnedParams.setMargins(0, 20, 0, 20);
		layoutMain.addView(txtEarned, txtEarnedParams);

		LinearLayout layoutCoin = new LinearLayout(this);
		layoutCoin.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams layoutCoinParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutCoinParams.setMargins(0, 20, 0, 20);
		layoutMain.addView(layoutCoin, layoutCoinParams);

		TextView txtRuby = new TextView(this);
		// The amount is read from Utils.RUBY once, at creation, and is not refreshed while the
		// screen is open.
		txtRuby.setText(String.valueOf(Utils.RUBY));
		txtRuby.setTextColor(Color.BLACK);
		txtRuby.setTextSize(35);
		txtRuby.setTypeface(null, Typeface.BOLD);

		layoutCoin.addView(txtRuby);

		ImageView imgCoin = new ImageView(this);
		imgCoin.setBackgroundDrawable(getDrawableFromAssets("iconcoin.png"));
		LinearLayout.LayoutParams imgCoinParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The 10-pixel left margin separates the coin icon from the number in the horizontal row.
		imgCoinParams.setMargins(10, 0, 0, 0);
		layoutCoin.addView(imgCoin, imgCoinParams);

		Button btnOk = new Button(this);
		btnOk.setBackgroundDrawable(getDrawableFromAssets("buttondownload.png"));
		LinearLayout.LayoutParams btnOkParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		btnOkParams.setMargins(0, 20, 0, 20);
		layoutMain.addView(btnOk, btnOkParams);

		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// GuiActivity is started before this activity finishes, so the reward screen is
				// removed from the back stack and does not come back.
				BonusActivity.this.startActivity(new Intent(BonusActivity.this,
						GuiActivity.class));
				BonusActivity.this.finish();
			}
		});
		// This runs on each onCreate and sends the amount as a decimal string, the same value
		// shown in txtRuby.
		if (!Utils.isTest) {
			UnityPlayer.UnitySendMessage(UtilsUnity.GAME_OBJECT,
					UtilsUnity.METHOD_VIDEO_COMPLETED,
					String.valueOf(Utils.RUBY));
		}
	}

	/**
	 * Opens the named file from assets, decodes it into a Drawable and closes the stream. On an
	 * IOException it prints the stack trace and returns null, which callers pass straight to
	 * setBackgroundDrawable.
	 */
	private Drawable getDrawableFromAssets(String file) {
		InputStream ims;
		Drawable drawable = null;
		try {
			ims = assetManager.open(file);
			drawable = Drawable.createFromStream(ims, null);
			ims.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return drawable;
	}

	@Override
	public void onBackPressed() {
		// Like the OK button, this opens the game list before the default back handling runs.
		BonusActivity.this.startActivity(new Intent(BonusActivity.this, GuiActivity.class));
		BonusActivity.this.finish();
		super.onBackPressed();
	}

}
