/*
 * Drives the Admob Lua function the way a game script would, then checks two things: the events it
 * dispatches, read through LuaTest's log(), and the AdView it puts into the activity's overlay.
 * The tests cover the interstitial and banner actions, the request flags and test devices, the
 * info given for each error code, and calls queued before the UI thread runs.
 */
package com.cydenia.doctorkids2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.junit.Test;

public class AdmobLuaFunctionTest extends LuaTest {

    /**
     * Banners are looked up by their position in the overlay, in load order. A destroyed banner
     * still counts there, so the load after a destroy is at index 1.
     */
    private AdView banner(int index) {
        return (AdView) activity.getOverlayView().getChildAt(index);
    }

    private int gravity(AdView banner) {
        return ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity;
    }

    @Test
    public void interstitialLoadsAndShows() {
        // answer takes the loaded flag that isLoaded passes it and records it as a status event.
        // It is passed as the sixth argument, the callback slot.
        lua("function answer(loaded) events[#events + 1] = {status = tostring(loaded)} end");
        // Before any load, isLoaded answers false and show_interstitial adds no event.
        lua("Admob('isLoaded', '', nil, nil, nil, answer) Admob('show_interstitial')");
        lua("Admob('load_interstitial', 'interstitial-id')");
        lua("Admob('isLoaded', '', nil, nil, nil, answer)");
        lua("Admob('show_interstitial')");
        // Trace: false from the first isLoaded, loaded from the load, true from the second
        // isLoaded, then opened and closed from the show.
        assertEquals("false loaded true opened closed", lua("return log()"));
        // events[1] is answer's own table, so events[2] is the first one from the bridge, the
        // loaded event.
        assertEquals("admob interstitial", lua("return events[2].provider .. ' ' .. events[2].type"));
    }

    @Test
    public void callsQueuedBeforeTheUiThreadRunsKeepTheirOwnAction() throws InterruptedException {
        // If queued calls read one shared action when they ran, both would act as show and no
        // loaded event would come. The log holds only loaded, because the show finds no ad yet.
        luaOffTheUiThread("Admob('load_interstitial', 'interstitial-id') Admob('show_interstitial')");
        assertEquals("loaded", lua("return log()"));
    }

    @Test
    public void bannerSitsInTheOverlayAndFollowsItsActions() {
        // After the id come 'test', two empty flags, no callback and the position 'bottom', which
        // gives bottom-centre gravity. The later load without a position gets top-centre.
        lua("Admob('load_banner', 'banner-id', 'test', '', '', nil, 'bottom')");
        AdView banner = banner(0);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, gravity(banner));
        assertEquals(View.VISIBLE, banner.getVisibility());
        lua("Admob('hide_banner')");
        assertEquals(View.GONE, banner.getVisibility());
        lua("Admob('show_banner')");
        assertEquals(View.VISIBLE, banner.getVisibility());
        lua("Admob('on_pause_banner')");
        assertEquals("paused", banner.getState());
        lua("Admob('on_resume_banner')");
        assertEquals("resumed", banner.getState());
        lua("Admob('destroy_banner')");
        assertEquals("destroyed", banner.getState());
        lua("Admob('load_banner', 'banner-id')");
        assertNotSame(banner, banner(1));
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, gravity(banner(1)));
        // Each load_banner sends one loaded event; hide, show, pause, resume and destroy send
        // none.
        assertEquals("loaded loaded", lua("return log()"));
        assertEquals("banner", lua("return events[1].type"));
    }

    @Test
    public void bannerHiddenBeforeItsLoadStaysHidden() {
        // hide_banner runs before the load answers, and the banner stays GONE once loaded, so a
        // finished load does not make it visible again.
        lua("Admob('load_banner', 'banner-id') Admob('hide_banner')");
        assertEquals("loaded", lua("return log()"));
        assertEquals(View.GONE, banner(0).getVisibility());
    }

    @Test
    public void requestCarriesTestDevicesAndTheExactFlags() {
        // 'test' asks for the test devices, 14 of them. The flags must match exactly:
        // 'child_directed' sets child-directed treatment and 'dff' adds is_designed_for_families
        // to the AdMob extras.
        lua("Admob('load_banner', 'banner-id', 'test', 'child_directed', 'dff')");
        AdRequest request = banner(0).getRequest();
        assertEquals(14, request.getTestDevices().size());
        assertTrue(request.isChildDirected());
        assertTrue(request.getNetworkExtrasBundle(AdMobAdapter.class).getBoolean("is_designed_for_families"));
        // Changing the case and adding a trailing space means neither flag matches, so the request
        // is not child-directed and has no extras bundle.
        lua("Admob('destroy_banner') Admob('load_banner', 'banner-id', 'test', 'Child_directed', 'dff ')");
        request = banner(1).getRequest();
        assertFalse(request.isChildDirected());
        assertNull(request.getNetworkExtrasBundle(AdMobAdapter.class));
    }

    @Test
    public void failedLoadsGiveTheInfoOfTheirErrorCode() {
        // Both loads have empty ids, so both fail, and the log shows Invalid request for each.
        lua("Admob('load_interstitial', '') Admob('load_banner', '')");
        // A fresh instance, not the registered one; its listeners' events still reach Lua's events
        // table, as the log shows.
        AdmobLuaFunction admob = new AdmobLuaFunction();
        // 99 is not a known code, so it gives an empty info and the log ends with 'noads:' twice.
        for (int code : new int[] {AdRequest.ERROR_CODE_INTERNAL_ERROR, AdRequest.ERROR_CODE_NETWORK_ERROR,
                AdRequest.ERROR_CODE_NO_FILL, 99}) {
            admob.new InterstitialListener().onAdFailedToLoad(code);
            admob.new BannerListener().onAdFailedToLoad(code);
        }
        assertEquals("noads:Invalid request noads:Invalid request noads:Internal error noads:Internal error"
                + " noads:Network Error noads:Network Error noads:No fill noads:No fill noads: noads:", lua("return log()"));
    }

    @Test
    public void isLoadedWithoutACallbackRunsNothing() {
        // A string in the callback slot is not called: isLoaded returns nothing, which tostring
        // turns into nil, and no event is sent.
        assertEquals("nil", lua("return Admob('isLoaded', '', nil, nil, nil, 'answer')"));
        assertEquals("", lua("return log()"));
    }
}
