// Stand-in for Unity's host player: keeps each message the app sends to the Unity scene
// (game object, method, message) in a list that tests can read.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {

    public static final List<String[]> sentMessages = Collections.synchronizedList(new ArrayList<String[]>());

    public static void UnitySendMessage(String gameObject, String method, String message) {
        // Only recorded here, where Unity calls that method on the game object.
        sentMessages.add(new String[]{gameObject, method, message});
    }
}
