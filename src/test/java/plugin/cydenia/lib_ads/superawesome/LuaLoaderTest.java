/*
 * Tests the SuperAwesome plugin that require loads through its LuaLoader class. Each test requires
 * it into the global sa and calls its functions, then checks three things: their return values,
 * the events read through log(), and the settings passed on to the SDK's interstitial and video
 * classes.
 */
package plugin.cydenia.lib_ads.superawesome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.cydenia.doctorkids2.LuaTest;

import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import tv.superawesome.sdk.publisher.SAInterstitialAd;
import tv.superawesome.sdk.publisher.SAVideoAd;

/** The SDK keeps its placements for the whole run, so each test has placement ids of its own. */
public class LuaLoaderTest extends LuaTest {

    @Before
    public void requirePlugin() {
        // JUnit runs the superclass's @Before first, so the activity and events table exist here.
        lua("sa = require 'plugin.cydenia.lib_ads.superawesome'");
    }

    @Test
    public void requireGivesTheLibraryTable() {
        // Counts only the function values in the returned table: 15.
        assertEquals("15", lua("local n = 0",
                "for _, f in pairs(sa) do if type(f) == 'function' then n = n + 1 end end",
                "return n"));
    }

    @Test
    public void loadsWaitForInit() {
        // Before init every load returns false and sends no event; after init the same id loads.
        assertEquals("false", lua("return sa.load_interstitial('21')"));
        assertEquals("false false", lua("return tostring(sa.load_video('22')) .. ' ' .. tostring(sa.load_skippable_video('23'))"));
        assertEquals("true", lua("return sa.init()"));
        assertEquals("true", lua("return sa.load_interstitial('21')"));
        assertEquals("loaded", lua("return log()"));
    }

    @Test
    public void settersReachBothAdKindsAndDebugModePrints() {
        // Each setter reaches both the interstitial and the video class, and false clears both.
        lua("sa.set_test_mode(true) sa.set_parental_gate_mode(true)");
        assertTrue(SAInterstitialAd.isEnabled("testMode") && SAVideoAd.isEnabled("testMode"));
        assertTrue(SAInterstitialAd.isEnabled("parentalGate") && SAVideoAd.isEnabled("parentalGate"));
        lua("sa.set_test_mode(false) sa.set_parental_gate_mode(false)");
        assertFalse(SAInterstitialAd.isEnabled("testMode") || SAVideoAd.isEnabled("testMode"));
        assertFalse(SAInterstitialAd.isEnabled("parentalGate") || SAVideoAd.isEnabled("parentalGate"));

        // System.out is swapped to capture what the plugin prints, and restored in finally even if
        // the Lua fails.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            // With debug mode off the first is_video_loaded prints nothing. After
            // SetDebugMode(true) the same call prints its name and then its result.
            lua("sa.is_video_loaded('31') sa.SetDebugMode(true) sa.is_video_loaded('31')");
        } finally {
            System.setOut(out);
        }
        assertEquals("plugin.superawesome 1.0.4: is_video_loaded\nplugin.superawesome 1.0.4: loaded: false\n",
                printed.toString());
    }

    @Test
    public void checkWebviewAnswersAndSendsAnEvent() {
        // With no WebView package installed, check_webview returns false and sends missing; once
        // the shadow package manager has com.google.android.webview it returns true and sends
        // exists.
        assertEquals("false", lua("return sa.check_webview()"));
        PackageInfo webview = new PackageInfo();
        webview.packageName = "com.google.android.webview";
        shadowOf(activity.getPackageManager()).installPackage(webview);
        assertEquals("true", lua("return sa.check_webview()"));
        assertEquals("missing exists", lua("return log()"));
        assertEquals("superawesome check_webview", lua("return events[1].provider .. ' ' .. events[1].action"));
    }

    @Test
    public void staticInterstitialLoadsAndShows() {
        lua("sa.init()");
        assertEquals("true", lua("return sa.load_interstitial('51')"));
        assertEquals("true", lua("return sa.is_interstitial_loaded('51')"));
        assertEquals("true", lua("return sa.show_interstitial('51')"));
        assertEquals("loaded displayed closed", lua("return log()"));
        // events[2] is the displayed event; it carries type, sub_type static and the placement id.
        assertEquals("interstitial static 51", lua("return events[2].type .. ' ' .. events[2].sub_type .. ' ' .. events[2].placement_id"));
        // Showing used the ad up, so a second show returns false.
        assertEquals("false", lua("return sa.show_interstitial('51')"));
    }

    @Test
    public void rewardedVideoLoadsAndPlaysToItsEnd() {
        lua("sa.init()");
        assertEquals("true", lua("return sa.load_video('61')"));
        assertEquals("true", lua("return sa.is_video_loaded('61')"));
        assertEquals("true", lua("return sa.show_video('61')"));
        // A rewarded video sends show_video_started and show_video_finished, where the skippable
        // one sends displayed and adEnded.
        assertEquals("loaded show_video_started show_video_finished closed", lua("return log()"));
        assertEquals("rewardedVideo video", lua("return events[3].type .. ' ' .. events[3].sub_type"));
        // Showing a rewarded video leaves the back button enabled on the video class.
        assertTrue(SAVideoAd.isEnabled("backButton"));
    }

    @Test
    public void skippableVideoLoadsAndPlays() {
        lua("sa.init()");
        assertEquals("true", lua("return sa.load_skippable_video('71')"));
        assertEquals("true", lua("return sa.is_skippable_video_loaded('71')"));
        assertEquals("true", lua("return sa.show_skippable_video('71')"));
        assertEquals("loaded displayed adEnded closed", lua("return log()"));
        assertEquals("interstitial video", lua("return events[3].type .. ' ' .. events[3].sub_type"));
    }

    @Test
    public void loadAnswersAlreadyLoadedNoadsAndBadIds() {
        lua("sa.init() sa.load_video('81')");
        // events is reset so only this round is logged. Loading 81 again answers loaded with info
        // already_loaded, and id 0 gets noads.
        lua("events = {} sa.load_video('81') sa.load_interstitial('0')");
        assertEquals("loaded:already_loaded noads", lua("return log()"));
        // A non-numeric id raises a Lua error, so pcall returns false.
        assertEquals("false", lua("return pcall(sa.load_interstitial, 'eighty')"));
    }

    @Test
    public void webviewCheckStopsLoadsWithoutWebview() {
        // With the check on and no WebView installed, load still returns true, but each load
        // answers noads with webview_failure and nothing is loaded.
        lua("sa.init() sa.set_webview_check(true)");
        assertEquals("true", lua("return sa.load_interstitial('91')"));
        lua("sa.load_video('92') sa.load_skippable_video('93')");
        assertEquals("noads:webview_failure noads:webview_failure noads:webview_failure", lua("return log()"));
        assertEquals("false", lua("return sa.is_interstitial_loaded('91')"));
    }
}
