/*
 * Not an assertion test: it fails only if the script or something it calls throws. It builds the
 * activity with a script extra, lets posted work finish, then runs the pause, stop and destroy
 * steps so the runtime listeners get their suspend and exit calls.
 */
package com.cydenia.doctorkids2;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ansca.corona.CoronaActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The README's start command, the host's part: runs the app from its manifest on the Lua script
 * that -Dscript names (examples/main.lua by default), lets the main looper run until idle so that
 * UI work, ad answers and events arrive, then pauses and destroys the activity.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CoronaActivity.class)
                .putExtra("script", System.getProperty("script", "examples/main.lua"));
        ActivityController<CoronaActivity> app = Robolectric.buildActivity(CoronaActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // destroy calls onExiting and clears the environment's activity, so events sent afterwards
        // are dropped.
        app.pause().stop().destroy();
    }
}
