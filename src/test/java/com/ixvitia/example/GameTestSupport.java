package com.ixvitia.example;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.ArrayList;
import java.util.List;

/** Starts the example's GameActivity and reads what its native side received. */
public abstract class GameTestSupport {
    protected ActivityController<GameActivity> controller;
    protected GameActivity game;

    protected void startGame() {
        NativeCallbacks.CALLS.clear();
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        game = controller.get();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The native calls since the last take; they are forgotten. */
    protected static List<String> take() {
        List<String> calls = new ArrayList<>(NativeCallbacks.CALLS);
        NativeCallbacks.CALLS.clear();
        return calls;
    }

    /** The intent that the game started for this request code, after no other. */
    protected Intent startedFor(int requestCode) {
        IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started.intent;
    }

    /** The request code of the resolution that the game started last, or -1 when none. */
    protected int lastResolution() {
        return shadowOf(game).getLastIntentSenderRequest() == null ? -1 : shadowOf(game).getLastIntentSenderRequest().requestCode;
    }
}
