/*
 * Drives the Chartboost Lua function against the Chartboost stub: init, load, isLoaded, show and
 * the back button, the lifecycle actions, and calls made before init, with no ad, or off the UI
 * thread. Results come back both as return values and as events read through log().
 */
package com.cydenia.doctorkids2;

import static org.junit.Assert.assertEquals;

import com.chartboost.sdk.Chartboost;

import org.junit.Test;

/** The SDK keeps its cache for the whole run, so each test leaves no ad cached. */
public class ChartboostLuaFunctionTest extends LuaTest {

    @Test
    public void interstitialLoadsShowsAndClosesOnBack() {
        lua("Chartboost('init', 'app-id', 'app-signature')");
        // Unlike Admob's, this isLoaded returns a Lua boolean directly.
        assertEquals("false", lua("return Chartboost('isLoaded')"));
        lua("Chartboost('load')");
        assertEquals("true", lua("return Chartboost('isLoaded')"));
        lua("Chartboost('show')");
        // The back button closes the ad on screen and returns true; a second press finds none and
        // returns false.
        assertEquals("true", lua("return Chartboost('x', 'back_button')"));
        assertEquals("false", lua("return Chartboost('x', 'back_button')"));
        // Only one closed event is logged, although the stub reports both a close and a dismiss.
        assertEquals("loaded opened closed", lua("return log()"));
        assertEquals("chartboost", lua("return events[1].provider"));
    }

    @Test
    public void lifecycleReachesTheSdkOnlyAfterInit() {
        // Sets the stub's state directly. Pause and destroy before init leave it at resumed, so
        // they do not reach the SDK.
        Chartboost.onResume(activity);
        lua("Chartboost('on_pause') Chartboost('destroy')");
        assertEquals("resumed", Chartboost.getState());
        lua("Chartboost('init', 'app-id', 'app-signature')");
        assertEquals("started", Chartboost.getState());
        lua("Chartboost('on_pause')");
        assertEquals("paused", Chartboost.getState());
        lua("Chartboost('init', 'app-id', 'app-signature')");
        // A second init leaves the state at paused, so the SDK is started only by the first init.
        assertEquals("paused", Chartboost.getState());
        lua("Chartboost('on_resume')");
        assertEquals("resumed", Chartboost.getState());
        lua("Chartboost('destroy')");
        assertEquals("destroyed", Chartboost.getState());
    }

    @Test
    public void nothingBeforeInitNorWithoutAnAd() {
        assertEquals("false", lua("return Chartboost('isLoaded')"));
        // Before init the back button action returns no values at all, not false.
        assertEquals("0", lua("return select('#', Chartboost('x', 'back_button'))"));
        // load and show before init add no events. An init with an empty app id then makes load
        // fail with noads.
        lua("Chartboost('load') Chartboost('show')");
        lua("Chartboost('init', '', 'app-signature') Chartboost('show')");
        lua("Chartboost('load')");
        assertEquals("noads", lua("return log()"));
        // The failed load leaves nothing cached.
        assertEquals("false", lua("return Chartboost('isLoaded')"));
    }

    @Test
    public void callsQueuedBeforeTheUiThreadRunsKeepTheirOwnAction() throws InterruptedException {
        // Both calls are queued before the UI thread runs; a single noads shows that load acted
        // after its own init.
        luaOffTheUiThread("Chartboost('init', '', 'app-signature') Chartboost('load')");
        assertEquals("noads", lua("return log()"));
    }
}
