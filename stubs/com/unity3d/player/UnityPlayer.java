// Stand-in for the Unity engine's player view: an empty FrameLayout; messages to Unity are only recorded.
package com.unity3d.player;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    /** Test hook: every UnitySendMessage call as {object, method, arg}. */
    public static final List<String[]> sentMessages = Collections.synchronizedList(new ArrayList<String[]>());

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String obj, String method, String arg) {
        sentMessages.add(new String[] { obj, method, arg });
    }

    public View getView() {
        return this;
    }

    public void pause() {}

    public void resume() {}

    public void quit() {}
}
