/*
 * Exposes one Lua-callable function, named "Admob", that lets the Corona runtime drive
 * interstitial and banner ads through a string action. invoke reads the positional Lua arguments
 * on the calling thread, then posts a Runnable to the activity's UI thread, where the action is
 * matched against fixed strings and the ad objects are created, shown, hidden or torn down. The
 * instance fields keep the current banner, the interstitial and the wanted banner visibility
 * between calls, so show_interstitial does nothing until a load_interstitial call has created an
 * interstitial. The two listener classes report ad lifecycle callbacks as "AdmobEvent" events made
 * of provider, type and status strings. Only "isLoaded" answers Lua directly, by calling a
 * supplied Lua function later on the runtime thread.
 */
package com.cydenia.doctorkids2;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.ansca.corona.CoronaRuntimeTaskDispatcher;
import com.cydenia.utils.BL_Events;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.LuaType;
import com.naef.jnlua.NamedJavaFunction;

import java.util.HashMap;
import java.util.Map;

public class AdmobLuaFunction implements NamedJavaFunction {

    /**
     * The banner in the overlay, or null before load_banner and after destroy_banner; while it is
     * non-null, load_banner reuses it instead of adding another view.
     */
    private AdView adView;
    /**
     * Each load_interstitial replaces this, so show_interstitial and isLoaded only ever see the
     * most recent request.
     */
    private InterstitialAd interstitial;
    /**
     * Set true when an interstitial request is issued and set false again by the loaded and failed
     * callbacks.
     */
    private boolean loading_ad = false;
    /**
     * Holds the last hide_banner or show_banner choice so that BannerListener.onAdLoaded can apply
     * it to a banner that finishes loading later; it starts true.
     */
    private boolean banner_visibility = true;

    @Override
    public String getName() {
        // This is the name Corona will use to invoke this function.
        return "Admob";
    }

    /**
     * Inner class, so it writes loading_ad on the enclosing instance; every event it sends has
     * type "interstitial", and "clicked" is reported when the user leaves the app from the ad.
     */
    public class InterstitialListener extends AdListener {

        /**
         * Maps four AdRequest error codes to text; any other code yields an empty string, which is
         * then sent as the "info" value.
         */
        private String getErrorReason(int errorCode) {
            String errorReason = "";
            switch(errorCode) {
                case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                    errorReason = "Internal error";
                    break;
                case AdRequest.ERROR_CODE_INVALID_REQUEST:
                    errorReason = "Invalid request";
                    break;
                case AdRequest.ERROR_CODE_NETWORK_ERROR:
                    errorReason = "Network Error";
                    break;
                case AdRequest.ERROR_CODE_NO_FILL:
                    errorReason = "No fill";
                    break;
            }
            return errorReason;
        }
        @Override
        public void onAdLoaded() {
            Map<String, String> params = new HashMap<>();
            params.put("provider", "admob");
            params.put("type", "interstitial");
            params.put("status", "loaded");
            BL_Events.sendRuntimeEvent("AdmobEvent", params);
            // Runs after the event is sent; a successful load and a failed load both end the
            // pending request.
            loading_ad = false;
        }
        @Override
        public void onAdFailedToLoad(int error) {
            Map<String, String> params = new HashMap<>();
            params.put("provider", "admob");
            params.put("type", "interstitial");
            params.put("status", "noads");
            params.put("info", getErrorReason(error));
            BL_Events.sendRuntimeEvent("AdmobEvent", params);
            loading_ad = false;
        }
        @Override
        public void onAdOpened() {
            Map<String, String> params = new HashMap<>();
            params.put("provider", "admob");
            params.put("type", "interstitial");
            params.put("status", "opened");
            BL_Events.sendRuntimeEvent("AdmobEvent", params);

        }
        @Override
        public void onAdClosed() {
            Map<String, String> params = new HashMap<>();
            params.put("provider", "admob");
            params.put("type", "interstitial");
            params.put("status", "closed");
            BL_Events.sendRuntimeEvent("AdmobEvent", params);

        }
        @Override
        public void onAdLeftApplication() {
            Map<String, String> params = new HashMap<>();
            params.put("provider", "admob");
            params.put("type", "interstitial");
            params.put("status", "clicked");
            BL_Events.sendRuntimeEvent("AdmobEvent", params);
        }
    }

    /**
     * Same event shape as the interstitial listener, with type "banner"; it also reads adView and
     * banner_visibility from the enclosing instance.
     */
    public class BannerListener extends AdListener {

        private String getErrorReason(int errorCode) {
            String errorReason = "";
            switch(errorCode) {
                case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                    errorReason = "Internal error";
                    break;
                case AdRequest.ERROR_CODE_INVALID_REQUEST:
                    errorReason = "Invalid request";
                    break;
                case AdRequest.ERROR_CODE_NETWORK_ERROR:
                    errorReason = "Network Error";
                    break;
                case AdRequest.ERROR_CODE_NO_FILL:
                    errorReason = "No fill";
                    break;
            }
            return errorReason;
        }

        @Override
        public void onAdLoaded() {
            Map<String, String> params = new HashMap<>();
            params.put("provider", "admob");
            params.put("type", "banner");
            params.put("status", "loaded");
            BL_Events.sendRuntimeEvent("AdmobEvent", params);
            // adView can be null here if destroy_banner ran before the ad arrived. The view is
            // first set GONE and then made VISIBLE only if banner_visibility is true, so a
            // hide_banner issued while the ad was loading keeps it hidden.
            if (adView != null){
                adView.setVisibility(View.GONE);
                if (banner_visibility)
                    adView.setVisibility(View.VISIBLE);
            }
        }
        @Override
        public void onAdFailedToLoad(int error) {
            Map<String, String> params = new HashMap<>();
            params.put("provider", "admob");
            params.put("type", "banner");
            params.put("status", "noads");
            params.put("info", getErrorReason(error));
            BL_Events.sendRuntimeEvent("AdmobEvent", params);
        }
        @Override
        public void onAdOpened() {
            Map<String, String> params = new HashMap<>();
            params.put("provider", "admob");
            params.put("type", "banner");
            params.put("status", "opened");
            BL_Events.sendRuntimeEvent("AdmobEvent", params);
        }
        @Override
        public void onAdClosed() {
            Map<String, String> params = new HashMap<>();
            params.put("provider", "admob");
            params.put("type", "banner");
            params.put("status", "closed");
            BL_Events.sendRuntimeEvent("AdmobEvent", params);
        }
        @Override
        public void onAdLeftApplication() {
            Map<String, String> params = new HashMap<>();
            params.put("provider", "admob");
            params.put("type", "banner");
            params.put("status", "clicked");
            BL_Events.sendRuntimeEvent("AdmobEvent", params);
        }
    }

    /**
     * Builds a request with a fixed set of test device identifiers. Each flag is applied only on
     * an exact match with "child_directed" or "dff"; any other value, including invoke's default
     * "", leaves it off. The builder is returned, and the caller calls build().
     */
    private AdRequest.Builder newRequest(String child_directed, String dff) {
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("0A2B7F8B427CAD924E1FDB8E32293F61");
        adRequestBuilder.addTestDevice("44A55CF458201FA4CA6AAAF80E38E206");
        adRequestBuilder.addTestDevice("69A10ACD84E362CB5E9F4E0BCF090CAE");
        adRequestBuilder.addTestDevice("A33BDA0798ED95B01260168F31059198");
        adRequestBuilder.addTestDevice("D693940F7F02CDD54C3D471EDC99349B");
        adRequestBuilder.addTestDevice("645F35ECA9BF0FB6130676E47230C029");
        adRequestBuilder.addTestDevice("AA1FEA3FAC56CB646AA984625DA5E27E");
        adRequestBuilder.addTestDevice("E0AEC91D2CEC60E0DBF8AB7462642268");
        adRequestBuilder.addTestDevice("08A6F690B1695B011D80077C3129874E");
        adRequestBuilder.addTestDevice("E19F8019991A666957743E6B54562985");
        adRequestBuilder.addTestDevice("CDD9A5E3DFD9423111E7C5D3BBC22734");
        adRequestBuilder.addTestDevice("7E105BAB7C35BC988FE9BA25FF9EA415");
        adRequestBuilder.addTestDevice("C43A75D4637BEBDBC759B85173122D71");
        if (child_directed.equals("child_directed"))
            adRequestBuilder.tagForChildDirectedTreatment(true);

        // The bundle is attached for AdMobAdapter, so the family flag travels only as AdMob
        // network extras.
        if (dff.equals("dff")) {
            Bundle extras = new Bundle();
            extras.putBoolean("is_designed_for_families", true);

            adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        return adRequestBuilder;
    }

    /**
     * Always returns 0, so Lua gets no return values; results arrive later as AdmobEvent events or
     * through the isLoaded callback.
     */
    @Override
    public int invoke(LuaState L) {
        // Argument layout: 1 action, 2 ad unit id, 3 test mode, 4 child-directed flag, 5 family
        // flag, 6 callback function (isLoaded only), 7 banner position.
        final int CALLBACK_FUNCTION_INDEX = 6;

        int callback_function = 0;
        // Each call keeps its own arguments, so the UI-thread Runnable acts on this call's request.
        final String action, admob_id, test_mode, child_directed, dff, banner_position;
        // The two-argument checkString returns its default when an argument is absent. action has
        // no default, so a missing or non-string first argument throws here; the stack trace is
        // printed and the call returns before any ad work is posted.
        try {
            action = L.checkString(1);
            admob_id = L.checkString(2,"");
            test_mode = L.checkString(3,"production");
            child_directed = L.checkString(4,"");
            dff = L.checkString(5,"");
            banner_position = L.checkString(7,"");
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }

        final CoronaRuntimeTaskDispatcher dispatcher;

        // Only isLoaded needs a callback. The function at index 6 is copied to the top of the
        // stack, and ref stores it in the registry, which yields an int key that stays valid after
        // invoke returns. The dispatcher is built here, on the Lua thread, so the answer can be
        // queued back to the runtime later.
        if (action.equals("isLoaded")) {
            try {
                L.checkType(CALLBACK_FUNCTION_INDEX, LuaType.FUNCTION);
                L.pushValue(CALLBACK_FUNCTION_INDEX);
                callback_function = L.ref(LuaState.REGISTRYINDEX);
                dispatcher = new CoronaRuntimeTaskDispatcher(L);
            } catch (Exception ex) {
                ex.printStackTrace();
                return 0;
            }
        }else {
            dispatcher = null;
        }

        final int referenceKey = callback_function;

        CoronaActivity activity = CoronaEnvironment.getCoronaActivity();

        // All ad objects are touched only on the UI thread; invoke returns before this runs, so
        // every action completes asynchronously.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The activity is fetched again at run time; if it is null, the whole action is
                // skipped, and for isLoaded the Lua callback is then never called.
                final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
                if (activity != null) {
                    // Each load discards the previous interstitial and its listener. A show that
                    // arrives before the new ad has loaded does nothing, because isLoaded is still
                    // false.
                    if (action.equals("load_interstitial")) {
                        interstitial= new InterstitialAd(activity);
                        interstitial.setAdUnitId(admob_id);
                        InterstitialListener listener = new InterstitialListener();
                        interstitial.setAdListener(listener);

                        AdRequest.Builder adRequestBuilder = newRequest(child_directed, dff);
                        interstitial.loadAd(adRequestBuilder.build());
                        loading_ad = true;
                    }

                    // Silently does nothing when there is no interstitial or it has not loaded
                    // yet; Lua learns readiness from the "loaded" event or from isLoaded.
                    if (action.equals("show_interstitial")) {
                        if (interstitial != null) {
                            if (interstitial.isLoaded()) {
                                interstitial.show();
                            }
                        }
                    }
                    if (action.equals("isLoaded")) {
                        boolean loaded = false;
                        if (interstitial != null) {
                            loaded = interstitial.isLoaded();
                        }

                        if (dispatcher != null) {

                            // loaded is computed on the UI thread, and the task carries it to the
                            // Corona runtime thread.
                            final boolean loadedCopy = loaded; //otherwise not final value
                            CoronaRuntimeTask task = new CoronaRuntimeTask() {
                                @Override
                                public void executeUsing(CoronaRuntime runtime) {
                                    try {
                                        LuaState luaState = runtime.getLuaState();
                                        // Pushes the stored function and releases its registry
                                        // slot, so each callback fires only once, then calls it
                                        // with one boolean and no results. For example, an
                                        // isLoaded call made after a "loaded" event leads to
                                        // fn(true).
                                        luaState.rawGet(LuaState.REGISTRYINDEX, referenceKey);
                                        luaState.unref(LuaState.REGISTRYINDEX, referenceKey);
                                        luaState.pushBoolean(loadedCopy);
                                        luaState.call(1, 0);
                                    }catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            };
                            dispatcher.send(task);
                        }
                    }
                    if (action.equals("destroy_banner")) {
                        if (adView != null) {
                            adView.destroy();
                            // Cleared so that the next load_banner builds a new view and sends a
                            // new request.
                            adView = null;
                        }
                    }
                    // Passes pause and resume on to an existing banner; with no banner, both are
                    // no-ops.
                    if (action.equals("on_pause_banner")) {
                        if (adView != null) {
                            adView.pause();
                        }
                    }
                    if (action.equals("on_resume_banner")) {
                        if (adView != null) {
                            adView.resume();
                        }
                    }
                    if (action.equals("hide_banner")) {
                        // The flag is set even when there is no banner yet, so a banner loaded
                        // later starts out GONE.
                        banner_visibility = false;
                        if (adView != null) {
                            adView.setVisibility(View.GONE);
                        }
                    }
                    if (action.equals("show_banner")) {
                        banner_visibility = true;
                        if (adView != null) {
                            adView.setVisibility(View.VISIBLE);
                        }
                    }
                    // When a banner already exists, it is only made visible again: no new request
                    // is sent, and this call's ad unit id and position are ignored.
                    if (action.equals("load_banner")) {
                        banner_visibility = true;
                        if (adView != null) {
                            adView.setVisibility(View.VISIBLE);
                        } else {
                            adView = new AdView(activity);
                            adView.setAdSize(AdSize.SMART_BANNER);
                            adView.setAdUnitId(admob_id);
                            FrameLayout layout = activity.getOverlayView();
                            FrameLayout.LayoutParams adsParams;

                            // Any position other than exactly "bottom", including the default "",
                            // places the banner at the top centre.
                            if (banner_position.equals("bottom")) {
                                adsParams = new FrameLayout.LayoutParams(
                                        FrameLayout.LayoutParams.WRAP_CONTENT,
                                        FrameLayout.LayoutParams.WRAP_CONTENT,
                                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                            } else {
                                adsParams = new FrameLayout.LayoutParams(
                                        FrameLayout.LayoutParams.WRAP_CONTENT,
                                        FrameLayout.LayoutParams.WRAP_CONTENT,
                                        Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                            }
                            // The banner is added to Corona's overlay view before its request is
                            // sent.
                            layout.addView(adView, adsParams);
                            AdRequest.Builder adRequestBuilder = newRequest(child_directed, dff);
                            adView.loadAd(adRequestBuilder.build());

                            // The listener delivers the banner events and reapplies
                            // banner_visibility once an ad loads.
                            BannerListener listener = new BannerListener();
                            adView.setAdListener(listener);
                        }
                    }
                }
            }
        });
        return 0;
    }
}
