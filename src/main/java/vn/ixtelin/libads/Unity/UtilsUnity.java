/*
 * Unity game object name and method names that the activities pass to UnityPlayer.UnitySendMessage
 * when reporting rewards.
 */
package vn.ixtelin.libads.Unity;

public class UtilsUnity {
	public static final String GAME_OBJECT = "YomeVN";
	public static final String METHOD_VIDEO_COMPLETED = "VideoCompleted";
	public static final String METHOD_VIDEO_ERROR = "VideoLoadError";
	public static final String METHOD_BONUS_LINK_GAME = "BonusInstalled";
}
