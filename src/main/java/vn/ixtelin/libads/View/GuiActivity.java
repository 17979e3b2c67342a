/*
 * Shows a grid of promoted games fetched from an ad server and pays a bonus once the user installs
 * one. onCreate builds a banner with a close button above a GridView, reads the game_id manifest
 * meta-data and the device ANDROID_ID, and starts AsyncGetListGame to fill the list shared with
 * the adapter. Tapping a "cpm" item opens VideoActivity. Any other item opens its link, and a
 * package that is not installed yet is remembered in itemCheck and as a SharedPreferences entry.
 * onResume checks itemCheck and onCreate scans the saved entries; a confirmed install sends an
 * install log, shows a toast and sends a Unity reward message.
 */
package vn.ixtelin.libads.View;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import vn.ixtelin.libads.Controller.AdapterGridFrame;
import vn.ixtelin.libads.Controller.AsyncGetListGame;
import vn.ixtelin.libads.Controller.ThreadSendLog;
import vn.ixtelin.libads.Model.ItemInfor;
import vn.ixtelin.libads.Model.Utils;
import vn.ixtelin.libads.Unity.UnityController;
import vn.ixtelin.libads.Unity.UtilsUnity;

@SuppressWarnings("deprecation")
public class GuiActivity extends Activity {
	/**
	 * Number of grid columns: 3 by default and in portrait, 5 in landscape.
	 */
	private int columnsGridView = 3;
	public static final int MSG_SEND_LOG_DONE = 0;
	/**
	 * Id given to the banner so that the grid's BELOW rule can refer to it.
	 */
	public static final int ID_FRAME_LAYOUT = 1;
	public static final int ID_IMG_ICON_COIN = 2;
	public static final int ID_IMG_ITEM = 3;
	public static final int ID_TXTVIEW_ICON = 4;
	public static final int ID_NAME_ITEM = 5;
	public static final int ID_LAYOUT_CHILD_1 = 6;
	public static final int ID_LAYOUT_CHILD_2 = 7;
	public static final int ID_IMG_BUTTON_VIDEO = 8;
	public static final int ID_BANNER_TOP = 9;
	private Button btnClose;
	private GridView grid;
	private ArrayList<ItemInfor> list;
	private AssetManager myAssets;
	private String GAME_ID = "";
	private String client_id = "";
	private AdapterGridFrame adapter;
	/**
	 * Set only when the tapped non-"cpm" item is not yet installed; onResume reads both fields
	 * after the user comes back from the link.
	 */
	private ItemInfor itemCheck;
	private boolean isCheckInstalled;
	/**
	 * Passed to AdapterGridFrame. Only the portrait and landscape cases assign them, so any other
	 * orientation leaves both at 0.
	 */
	private int marginRuby, marginCoin;

	/**
	 * Static and assigned in onCreate. Keys are package names, and values are strings of the form
	 * package-bonus-link.
	 */
	public static SharedPreferences preferences;
	/**
	 * Handed to ThreadSendLog. handleMessage has only a default branch, so every message it
	 * receives is ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			}
		};
	};

	private void onShowMsg(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	RelativeLayout layout;
	ApplicationInfo ai = null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Display display = getWindowManager().getDefaultDisplay();

		Point size = new Point();
		display.getSize(size);
		int width = size.x;
		int height = size.y;
		int widthTop = width;
		int heightTop;
		// The banner height is a fraction of the screen height: height/10 in portrait and height/7
		// in landscape, for example 1920/10 = 192 or 1080/7 = 154.
		heightTop = height / 10;

		int ot = getResources().getConfiguration().orientation;

		switch (ot) {

		case Configuration.ORIENTATION_PORTRAIT:
			columnsGridView = 3;
			marginRuby = 10;
			marginCoin = 35;
			heightTop = height / 10;
			break;

		case Configuration.ORIENTATION_LANDSCAPE:
			columnsGridView = 5;
			marginRuby = 5;
			marginCoin = 30;

			heightTop = height / 7;
			break;
		default:
			heightTop = height / 10;
			columnsGridView = 3;
		}

		// myAssets has to be set before the banner's getDrawableFromAssets call just below, which
		// reads it.
		myAssets = this.getAssets();
		RelativeLayout.LayoutParams layoutparent = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		layout = new RelativeLayout(this);
		layout.setBackgroundColor(Color.WHITE);
		layout.setLayoutParams(layoutparent);

		FrameLayout framelayout = new FrameLayout(this);
		framelayout
				.setBackgroundDrawable(getDrawableFromAssets("bannervideo.png"));
		FrameLayout.LayoutParams framelayoutparent = new FrameLayout.LayoutParams(
				widthTop, heightTop);

		framelayout.setLayoutParams(framelayoutparent);
		framelayout.setId(ID_FRAME_LAYOUT);

		ImageView imgView = new ImageView(this);
		imgView.setBackgroundDrawable(getDrawableFromAssets("bannervideo.png"));
		FrameLayout.LayoutParams imgViewParam = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		TextView txtView = new TextView(this);
		txtView.setText("PLAY GAMES and EARN");
		txtView.setTextColor(Color.BLACK);
		txtView.setTextSize(30);
		txtView.setTypeface(null, Typeface.BOLD);

		FrameLayout.LayoutParams txtViewParam = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		txtViewParam.gravity = Gravity.CENTER;
		framelayout.addView(txtView, txtViewParam);

		Button btnClose = new Button(this);
		btnClose.setBackgroundDrawable(getDrawableFromAssets("x_buttonvideosunnet.png"));
		FrameLayout.LayoutParams btnCloseParams = new FrameLayout.LayoutParams(
				heightTop - 10, heightTop - 10, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		btnCloseParams.setMargins(10, 10, 10, 10);
		framelayout.addView(btnClose, btnCloseParams);

		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GuiActivity.this.finish();
			}
		});

		layout.addView(framelayout);

		try {
			ai = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		grid = new GridView(this);
		grid.setHorizontalSpacing(10);
		grid.setNumColumns(columnsGridView);
		grid.setVerticalSpacing(20);
		grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		RelativeLayout.LayoutParams gridParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// Placing the grid below ID_FRAME_LAYOUT lets it fill the space left under the banner.
		gridParam.addRule(RelativeLayout.BELOW, ID_FRAME_LAYOUT);
		gridParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		layout.addView(grid, gridParam);
		setContentView(layout);

		// Must be assigned before checkListPackagename runs at the end of onCreate and before any
		// grid click saves an entry.
		preferences = getSharedPreferences(UnityController.PACKAGE_NAME, MODE_PRIVATE);

		// client_id is sent both with the list request and with every install log.
		client_id = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);
		try {
			ai = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
			// GAME_ID stays an empty string if the lookup throws NameNotFoundException.
			GAME_ID = ai.metaData.getString("game_id").toString();
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		list = new ArrayList<ItemInfor>();
		// The same list instance goes to the adapter, to AsyncGetListGame and to the click
		// listener, which looks up items by grid position.
		adapter = new AdapterGridFrame(this, 0, list, myAssets, marginRuby, marginCoin);

		// The base address is chosen by Utils.isTest. The query carries game_id, a fixed location
		// VN, os android, map 1 and client_id.
		StringBuilder strB = new StringBuilder();
		strB.append(Utils.isTest ? "http://adstest.example:9091"
				: "http://ads.example");
		strB.append("/api/get-advertising/v1?");
		strB.append("game_id=" + GAME_ID);
		strB.append("&location=VN");
		strB.append("&os=android");
		strB.append("&map=" + "1");
		strB.append("&client_id=" + client_id);
		final AsyncGetListGame asyncGetListGame = new AsyncGetListGame(
				GuiActivity.this, adapter, list, GuiActivity.this, strB);
		// The request runs asynchronously, so the grid can be shown while the list is still empty.
		asyncGetListGame.execute();

		grid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ItemInfor gi = list.get(position);
				// "cpm" items go to VideoActivity. The item travels as a Serializable under
				// "gameinfor", inside a Bundle stored under the extra "GuiActivity", and this
				// screen then finishes.
				if (gi.getType().trim().equals("cpm")) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("gameinfor", gi);
					Intent intent = new Intent(GuiActivity.this,
							VideoActivity.class);
					intent.putExtra("GuiActivity", bundle);
					startActivity(intent);
					GuiActivity.this.finish();
				} else {
					// itemCheck is non-null exactly when isCheckInstalled is true, that is, when
					// the package is not installed at the time of the tap.
					itemCheck = isPackageInstalled(gi.getPackageName(),
							GuiActivity.this.getBaseContext()) ? null : gi;
					isCheckInstalled = !isPackageInstalled(gi.getPackageName(),
							GuiActivity.this.getBaseContext());

					// Stored value format: package-ruby-link
					if (isCheckInstalled)
						savePackageName(
								gi.getPackageName(),
								gi.getPackageName()
										+ "-"
										+ itemCheck.getBonus()
										+ "-" + gi.getLinkGame());
					// The link is opened whether or not the package is installed; only a missing
					// package records anything for a later reward.
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(gi.getLinkGame()));
					startActivity(intent);
				}
			}
		});
		grid.setAdapter(adapter);

		// Pays for entries saved during earlier visits whose package has been installed since
		// then.
		checkListPackagename();

	}

	/**
	 * Removes the first saved entry whose text before the first "-" matches the package. Android
	 * package names cannot contain "-", so "pkg.game-50-link" yields "pkg.game".
	 */
	private void checkListResume(String strPackagename) {
		Map<String, ?> allEntries = preferences.getAll();
		for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
			String packagename = entry.getValue().toString().split("-")[0];
			if (packagename.equals(strPackagename)) {
				removeKey(entry.getKey());
				break;
			}
		}
	}

	/**
	 * The limit of 3 keeps any "-" inside the link: "pkg.game-50-a-b" splits into "pkg.game", "50"
	 * and "a-b". Entries with fewer than three parts are skipped.
	 */
	private void checkListPackagename() {
		Map<String, ?> allEntries = preferences.getAll();
		if (allEntries.size() < 1)
			return;
		for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
			String[] parts = entry.getValue().toString().split("-", 3);
			if (parts.length < 3)
				continue;
			String packagename = parts[0];
			String link = parts[2];
			String ruby = parts[1];
			if (isPackageInstalled(packagename, this)) {
				onSendInstallLog(link);
				// For example, a stored bonus of "50" with RATIO 1.5 sends 75, and "33" sends 49
				// because the cast truncates.
				int rubySend = (int) (Integer.parseInt(ruby) * UnityController.RATIO);
				System.out.println("_________vao chua"+entry.getKey());
				Toast.makeText(getBaseContext(),
						"Congratulations! You received "
								+ rubySend + " " + " Gold",
						Toast.LENGTH_LONG).show();
				UnityPlayer.UnitySendMessage(
						UtilsUnity.GAME_OBJECT,
						UtilsUnity.METHOD_BONUS_LINK_GAME,
						String.valueOf(rubySend));

				// Removing the entry after paying means each saved install is rewarded only once
				// through this path.
				removeKey(entry.getKey());
			}
		}
	}

	/**
	 * apply updates the in-memory preferences at once and writes to disk in the background.
	 */
	private void removeKey(String key) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(key);
		editor.apply();
	}

	/**
	 * If the package already has an entry, the first saved value is kept, so tapping the same item
	 * again does not overwrite it.
	 */
	private void savePackageName(String key, String value) {
		if (preferences.contains(key))
			return;
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(key, value);
		editor.apply();
	}

	/**
	 * Returns true when PackageManager finds the package and false when it throws
	 * NameNotFoundException.
	 */
	private boolean isPackageInstalled(String packagename, Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Sends game_id, the item link and client_id to the install-log endpoint, chosen by
	 * Utils.isTest, by running ThreadSendLog on a new thread so the UI thread is not blocked.
	 */
	private void onSendInstallLog(String link) {
		String api = Utils.isTest ? "http://adstest.example:9091/api/install-log/v1"
				: "http://ads.example/api/install-log/v1";
		Map<String, String> params = new HashMap<String, String>();
		params.put("game_id", GAME_ID);
		params.put("link", link);
		params.put("client_id", client_id);
		ThreadSendLog tsl = new ThreadSendLog(GuiActivity.this, handler, api,
				params);
		Thread thread = new Thread(tsl);
		thread.start();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Acts only after a tap on an uninstalled item. The flag is cleared first, so each tap is
		// checked only once. If the package is now present, the saved entry is removed so
		// checkListPackagename will not pay for it again. If it is still missing, the entry stays
		// for a later onCreate to check.
		if (isCheckInstalled && itemCheck != null) {
			isCheckInstalled = false;
			if (isPackageInstalled(itemCheck.getPackageName(), this)) {
				checkListResume(itemCheck.getPackageName());
				onSendInstallLog(itemCheck.getLinkGame());
				// For example, a bonus of 20 with RATIO 1 sends 20.
				int rubySend = (int) (itemCheck.getBonus() * UnityController.RATIO);
				Toast.makeText(
						getBaseContext(),
						"Congratulations! You received " + rubySend + " "
						+ " Gold", Toast.LENGTH_LONG).show();
				UnityPlayer.UnitySendMessage(
						UtilsUnity.GAME_OBJECT,
						UtilsUnity.METHOD_BONUS_LINK_GAME,
						String.valueOf(rubySend));

			}
			itemCheck = null;
		}
	}

	private Drawable getDrawableFromAssets(String file) {
		InputStream ims;
		Drawable drawable = null;
		try {
			ims = myAssets.open(file);
			drawable = Drawable.createFromStream(ims, null);
			ims.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return drawable;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, finish is called only when no install check is pending.
		if (!isCheckInstalled)
			finish();
	}

}
