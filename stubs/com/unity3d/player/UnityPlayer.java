package com.unity3d.player;

/**
 * Stand-in for Unity's own UnityPlayer, which the game that loads libads provides; Unity is not
 * rebuilt. It has only the call libads makes, and prints each message so a run shows what the
 * game was told.
 */
public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String method, String value) {
        // Only prints; Unity calls the method on the named object.
        System.out.println("UnitySendMessage(" + gameObject + ", " + method + ", " + value + ")");
    }
}
