/*
 * Shares one controller through instance(); the Activity given to setActivity is what onShowGui
 * uses to open GuiActivity and onShowMsg uses for a long toast, so it must be set before either
 * call.
 */
package vn.ixtelin.libads.Unity;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import vn.ixtelin.libads.View.GuiActivity;

public class UnityController {
	private Activity activity;
	private static UnityController instance;
	/**
	 * GuiActivity multiplies install bonuses by this and truncates to int, so a bonus of 33 with
	 * RATIO 1.5 gives 49.
	 */
	public static float RATIO = 1;
	public static String PACKAGE_NAME = "abc.bacs.acb.dm";
	
	public UnityController(){
		instance = this;
	}
	
	public static UnityController instance(){
		if(instance == null){
			instance = new UnityController();
		}
		return instance;
	}
	
	public void setActivity(Activity activity){
		this.activity = activity;
	}
	
	public String getNameObject(){
		return UtilsUnity.GAME_OBJECT;
	}

	public void onShowGui(){
		activity.startActivity(new Intent(activity, GuiActivity.class));
	}
	
	public void onShowMsg(String msg){
		Toast.makeText(activity.getBaseContext(), msg, Toast.LENGTH_LONG).show();
	}
}
