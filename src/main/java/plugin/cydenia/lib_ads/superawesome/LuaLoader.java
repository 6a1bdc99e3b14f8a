/*
 * Connects Lua scripts to the SuperAwesome ad SDK for static interstitials, rewarded videos and
 * skippable videos. A call to invoke fills a Lua table with the named functions below. Each of
 * them works on the one LuaLoader instance and its shared fields. The three load functions return
 * false until init has set initialized. Loads and plays are posted to the UI thread, and their
 * outcomes reach the app later as "SuperawesomeEvent" runtime events sent by the two SDK
 * listeners. The video load functions record each placement's type in placements, which the video
 * listener uses to tag its events and to drop events for ids it does not know.
 */
package plugin.cydenia.lib_ads.superawesome;

import android.content.pm.PackageManager;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaLua;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.cydenia.utils.BL_Events;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.HashMap;
import java.util.Map;

import tv.superawesome.sdk.publisher.AwesomeAds;
import tv.superawesome.sdk.publisher.SAEvent;
import tv.superawesome.sdk.publisher.SAInterface;
import tv.superawesome.sdk.publisher.SAInterstitialAd;
import tv.superawesome.sdk.publisher.SAVideoAd;

/**
 * A single instance is both the Lua module loader and a Corona runtime listener; every Lua
 * function is an inner class, so they all read and write the same fields below.
 */
public class LuaLoader implements JavaFunction, CoronaRuntimeListener {

private static final String PLUGIN_VERSION = "plugin.cydenia.lib_ads.superawesome 1.0.4";
private static final String TAG = "plugin.superawesome 1.0.4";

/**
 * Set by SetDebugMode; while false, print_debug writes nothing.
 */
private boolean debug_mode = false;
/**
 * Becomes true only when init's body finishes without an exception; load_interstitial, load_video
 * and load_skippable_video refuse to run until then.
 */
private boolean initialized = false;
/**
 * When true, each load runnable first calls check_webview_package and sends a noads event instead
 * of loading if the package is absent.
 */
private boolean webview_check_enabled = false;
/**
 * Maps a video placement id to "rewardedVideo" or "interstitial". Entries are added only when
 * absent, so the first load call wins: an id loaded first with load_video and later with
 * load_skippable_video stays "rewardedVideo". Interstitial placements are never added here.
 */
private HashMap<Integer, String> placements = new HashMap<>();
/**
 * A Lua registry reference, with -1 meaning none held; onExiting releases it and resets it to -1.
 */
private int fListener = -1;


/**
 * Prefixes the message with TAG and prints to standard output, but only while debug_mode is on.
 */
private void print_debug(String message) {
	if (debug_mode) {
		System.out.println(TAG + ": " + message);
	}
}


// ================= SDK Functions
/**
 * Constructor
 */
public LuaLoader() {
	// Set up this plugin to listen for Corona runtime events which be passed to methods
	// onLoaded(), onStarted(), onSuspended(), onResumed(), and onExiting().
	CoronaEnvironment.addRuntimeListener(this);
}


// ================= Lua Functions

@Override
public int invoke(LuaState L) {

	// The Lua key for each function is whatever its getName returns, so Lua sees exactly these
	// strings, including the differently styled "SetDebugMode".
	NamedJavaFunction[] luaFunctions = new NamedJavaFunction[] {
			new init(),
			new show_interstitial(),
			new load_interstitial(),
			new is_interstitial_loaded(),
			new load_skippable_video(),
			new show_skippable_video(),
			new is_skippable_video_loaded(),
			new load_video(),
			new show_video(),
			new is_video_loaded(),
			new SetDebugMode(),
			new set_test_mode(),
			new set_parental_gate_mode(),
			new check_webview(),
			new set_webview_check()
	};
	// The library name arrives as the first Lua argument. register puts the functions into that
	// module table and leaves the table on the stack, which the return value of 1 hands back to
	// the Lua caller.
	String libName = L.toString( 1 );
	L.register(libName, luaFunctions);

	return 1;
}

/**
 * The lifecycle hooks only log, except for onExiting, which also frees the Lua reference.
 */
@Override
public void onLoaded(CoronaRuntime runtime) {
	print_debug( "onLoaded" );
}

@Override
public void onStarted(CoronaRuntime runtime) {
	print_debug( "onStarted" );
}

@Override
public void onSuspended(CoronaRuntime runtime) {
	print_debug( "onSuspended" );
}

@Override
public void onResumed(CoronaRuntime runtime) {
	print_debug( "onResumed" );
}


@Override
public void onExiting(CoronaRuntime runtime) {
	print_debug( "onExiting" );
	// The reference is released against the exiting runtime's LuaState.
	CoronaLua.deleteRef( runtime.getLuaState(), fListener );
	fListener = -1;
}

/**
 * Returns true only when PackageManager finds the system WebView package. A missing package throws
 * NameNotFoundException, and a missing activity skips the lookup; both leave the result false. The
 * version name is read only so it can be logged.
 */
private boolean check_webview_package(){
	boolean exists = false;
	CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
	if (activity != null) {
		final PackageManager packageManager = activity.getApplicationContext().getPackageManager();
		try {
			String package_name = "com.google.android.webview";
			String version = packageManager.getPackageInfo(package_name, 0).versionName;
			exists = true;
			print_debug("found package " + package_name + " version: " + version);
		} catch (PackageManager.NameNotFoundException exception) {
			exception.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	} else {
		print_debug("no activity");
	}
	print_debug("package com.google.android.webview exists: " + exists);
	return exists;
}

/**
 * Reports the WebView check in two ways: as a "lib_ads_event" runtime event, which is a different
 * event name from the ad events, with status "exists" or "missing", and as a boolean returned to
 * Lua.
 */
private class check_webview implements NamedJavaFunction {

	@Override
	public String getName() {
		return "check_webview";
	}

	@Override
	public int invoke(LuaState L) {
		boolean exists = check_webview_package();
		Map<String, String> eventData = new HashMap<>();
		eventData.put("provider", "superawesome");
		eventData.put("action", "check_webview");
		eventData.put("status", exists ? "exists" : "missing");
		BL_Events.sendRuntimeEvent("lib_ads_event", eventData);
		L.pushBoolean(exists);
		return 1;
	}


}

private class set_webview_check implements NamedJavaFunction {

	@Override
	public String getName() {
		return "set_webview_check";
	}

	@Override
	public int invoke(LuaState L) {
		// The default of false means that calling with no argument turns the check off.
		webview_check_enabled = L.checkBoolean(1, false);
		return 0;
	}

}

private class set_parental_gate_mode implements NamedJavaFunction {

	@Override
	public String getName() {
		return "set_parental_gate_mode";
	}

	@Override
	public int invoke(LuaState L) {
		// Without a default, a non-boolean argument raises a Lua error. Both SDK ad classes are
		// switched together so interstitials and videos behave alike.
		boolean enabled = L.checkBoolean(1);
		print_debug("set parental gate mode: " + enabled);
		if (enabled){
			SAInterstitialAd.enableParentalGate();
			SAVideoAd.enableParentalGate();
		} else {
			SAInterstitialAd.disableParentalGate();
			SAVideoAd.disableParentalGate();
		}
		return 0;
	}

}

private class set_test_mode implements NamedJavaFunction {

	@Override
	public String getName() {
		return "set_test_mode";
	}

	@Override
	public int invoke(LuaState L) {
		// Like set_parental_gate_mode, this toggles test mode on the interstitial and video
		// classes together.
		boolean enabled = L.checkBoolean(1);
		print_debug("set test mode: " + enabled);
		if (enabled){
			SAInterstitialAd.enableTestMode();
			SAVideoAd.enableTestMode();
		} else {
			SAInterstitialAd.disableTestMode();
			SAVideoAd.disableTestMode();
		}
		return 0;
	}

}

private class SetDebugMode implements NamedJavaFunction {

	@Override
	public String getName() {
		return "SetDebugMode";
	}

	@Override
	public int invoke(LuaState L) {
		// Affects only this plugin's own logging, not the SDK.
		debug_mode = L.checkBoolean(1);
		return 0;
	}

}

/**
 * init installs this as the single SAVideoAd listener, so it serves both rewarded and skippable
 * placements and tells them apart by the type stored in placements. For example, a skippable
 * placement 123 that finishes arrives with type "interstitial", sub_type "video" and status
 * "adEnded", while a rewarded placement gets "show_video_finished".
 */
private class videoAdListener implements SAInterface {

	@Override
	public void onEvent(int placementId, SAEvent event) {

		// The int id is boxed for the lookup; an id that no video load function registered gives
		// null.
		final String type = placements.get(placementId);
		if (type == null) {
			return; // not our placement
		}

		Map<String, String> eventData = new HashMap<>();
		eventData.put("provider", "superawesome");
		eventData.put("type", type);
		eventData.put("sub_type", "video");
		eventData.put("placement_id", String.valueOf(placementId));

		// An event value with no matching case is still sent, just without a status key.
		switch (event) {
			case adLoaded:
				print_debug("video adLoaded");
				eventData.put("status", "loaded");
				break;

			case adEmpty:
				print_debug("video adEmpty");
				eventData.put("status", "noads");
				break;

			case adFailedToLoad:
				print_debug("video adFailedToLoad");
				eventData.put("status", "noads");
				break;

			case adShown:
				print_debug("video adShown");
				if(type.equals("rewardedVideo")) { // rewarded video
					eventData.put("status", "show_video_started");
				} else { // skippable video
					eventData.put("status", "displayed");
				}
				break;

			case adFailedToShow:
				print_debug("video adFailedToShow");
				if(type.equals("rewardedVideo")) { // rewarded video
					eventData.put("status", "show_video_error");
				} else { // skippable video
					eventData.put("status", "adFailedToShow");
				}
				break;

			case adClicked:
				print_debug("video adClicked");
				eventData.put("status", "clicked");
				break;

			case adEnded:
				print_debug("video adEnded");
				if(type.equals("rewardedVideo")) { // rewarded video
					eventData.put("status", "show_video_finished");
					// Restores the back button that show_video turned off, because that setting
					// applies to the whole SDK and would otherwise carry over to later plays.
					SAVideoAd.enableBackButton();
				} else { // skippable video
					eventData.put("status", "adEnded");
				}
				break;

			case adClosed:
				print_debug("video adClosed");
				eventData.put("status", "closed");
				break;
		}
		// Every ad event from both listeners and from the load functions uses this one event name.
		BL_Events.sendRuntimeEvent("SuperawesomeEvent", eventData);

	}

}

private class is_video_loaded implements NamedJavaFunction {

	@Override
	public String getName() {
		return "is_video_loaded";
	}

	@Override
	public int invoke(LuaState L) {
		print_debug("is_video_loaded");
		// The placement is passed as a string and parsed. A missing argument becomes "", and
		// parseInt then throws NumberFormatException.
		int placement = Integer.parseInt(L.checkString(1, ""));
		// Rewarded and skippable videos share SAVideoAd, so this and is_skippable_video_loaded
		// give the same answer for the same id.
		boolean loaded = SAVideoAd.hasAdAvailable(placement);
		print_debug("loaded: " + loaded);
		L.pushBoolean(loaded);
		return 1;
	}

}

private class show_video implements NamedJavaFunction {

	@Override
	public String getName() {
		return "show_video";
	}

	@Override
	public int invoke(LuaState L) {
		final int placement = Integer.parseInt(L.checkString(1, ""));
		print_debug("show_video: " + placement);
		final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
		if(activity == null) {
			print_debug("No activity");
			L.pushBoolean(false);
		} else {
			// Returning true means only that play was queued on the UI thread; whether the ad
			// appeared comes later as adShown or adFailedToShow.
			boolean loaded = SAVideoAd.hasAdAvailable(placement);
			if(loaded){
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							// Rewarded setup: back, close, close-at-end and the small click button
							// are all off, so the viewer cannot leave early. These are SDK-wide
							// settings that last until show_skippable_video or the adEnded handler
							// changes them.
							SAVideoAd.disableBackButton();
							SAVideoAd.disableCloseButton();
							SAVideoAd.disableCloseAtEnd();
							SAVideoAd.disableSmallClickButton();
							SAVideoAd.play(placement, activity);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				L.pushBoolean(true);
			} else {
				print_debug("rewardedVideo not loaded: " + placement);
				L.pushBoolean(false);
			}
		}
		return 1;
	}

}

private class load_video implements NamedJavaFunction {

	@Override
	public String getName() {
		return "load_video";
	}

	@Override
	public int invoke(LuaState L) {
		// Returns false before init, and does not touch placements in that case.
		if(!initialized){
			print_debug("not initialized");
			L.pushBoolean(false);
			return 1;
		}
		final int placement = Integer.parseInt(L.checkString(1, ""));
		print_debug("load_video: " + placement);
		// Registers the id so the video listener forwards its events with type "rewardedVideo".
		if (!placements.containsKey(placement)) {
			placements.put(placement, "rewardedVideo");
		}
		final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
		if(activity == null){
			print_debug("No activity");
			L.pushBoolean(false);
		} else {
			// An ad that is already available triggers no SDK load. Instead a "loaded" event goes
			// out at once, before this call returns, with info "already_loaded" and no
			// placement_id key.
			if (SAVideoAd.hasAdAvailable(placement)){
				print_debug("already loaded");
				// send loaded event
				Map<String, String> eventData = new HashMap<>();
				eventData.put("provider", "superawesome");
				eventData.put("type", "rewardedVideo");
				eventData.put("sub_type", "video");
				eventData.put("status", "loaded");
				eventData.put("info", "already_loaded");
				BL_Events.sendRuntimeEvent("SuperawesomeEvent", eventData);
			} else {
				// The WebView check and the SDK load both run later on the UI thread. A failed
				// check sends noads with info "webview_failure" and skips the load.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							if (webview_check_enabled && !check_webview_package()) {
								Map<String, String> eventData = new HashMap<>();
								eventData.put("provider", "superawesome");
								eventData.put("type", "rewardedVideo");
								eventData.put("sub_type", "video");
								eventData.put("status", "noads");
								eventData.put("info", "webview_failure");
								BL_Events.sendRuntimeEvent("SuperawesomeEvent", eventData);
								return;
							}
							SAVideoAd.load(placement, activity);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
			// True means the request was accepted; the real result arrives as an event.
			L.pushBoolean(true);
		}
		return 1;
	}

}

private class is_skippable_video_loaded implements NamedJavaFunction {

	@Override
	public String getName() {
		return "is_skippable_video_loaded";
	}

	@Override
	public int invoke(LuaState L) {
		print_debug("is_skippable_video_loaded");
		int placement = Integer.parseInt(L.checkString(1, ""));
		boolean loaded = SAVideoAd.hasAdAvailable(placement);
		print_debug("loaded: " + loaded);
		L.pushBoolean(loaded);
		return 1;
	}

}

private class show_skippable_video implements NamedJavaFunction {

	@Override
	public String getName() {
		return "show_skippable_video";
	}

	@Override
	public int invoke(LuaState L) {
		final int placement = Integer.parseInt(L.checkString(1, ""));
		print_debug("show_skippable_video: " + placement);
		final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
		if(activity == null) {
			print_debug("No activity");
			L.pushBoolean(false);
		} else {
			boolean loaded = SAVideoAd.hasAdAvailable(placement);
			if(loaded){
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							// Skippable setup differs from rewarded only in that the back and
							// close buttons are on.
							SAVideoAd.enableBackButton();
							SAVideoAd.enableCloseButton();
							SAVideoAd.disableCloseAtEnd();
							SAVideoAd.disableSmallClickButton();
							SAVideoAd.play(placement, activity);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				L.pushBoolean(true);
			} else {
				print_debug("skippable_video not loaded: " + placement);
				L.pushBoolean(false);
			}
		}
		return 1;
	}

}

private class load_skippable_video implements NamedJavaFunction {

	@Override
	public String getName() {
		return "load_skippable_video";
	}

	@Override
	public int invoke(LuaState L) {
		if(!initialized){
			print_debug("not initialized");
			L.pushBoolean(false);
			return 1;
		}
		final int placement = Integer.parseInt(L.checkString(1, ""));
		print_debug("load_skippable_video: " + placement);
		if (!placements.containsKey(placement)) {
			// Skippable videos are registered as "interstitial", so the video listener gives them
			// the interstitial statuses with sub_type "video".
			placements.put(placement, "interstitial");
		}
		final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
		if(activity == null){
			print_debug("No activity");
			L.pushBoolean(false);
		} else {
			// Availability is checked on SAVideoAd, the same pool that rewarded placements use.
			if (SAVideoAd.hasAdAvailable(placement)){
				print_debug("already loaded");
				// send loaded event
				Map<String, String> eventData = new HashMap<>();
				eventData.put("provider", "superawesome");
				eventData.put("type", "interstitial");
				eventData.put("sub_type", "video");
				eventData.put("status", "loaded");
				eventData.put("info", "already_loaded");
				BL_Events.sendRuntimeEvent("SuperawesomeEvent", eventData);
			} else {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							if (webview_check_enabled && !check_webview_package()) {
								Map<String, String> eventData = new HashMap<>();
								eventData.put("provider", "superawesome");
								eventData.put("type", "interstitial");
								eventData.put("sub_type", "video");
								eventData.put("status", "noads");
								eventData.put("info", "webview_failure");
								BL_Events.sendRuntimeEvent("SuperawesomeEvent", eventData);
								return;
							}
							SAVideoAd.load(placement, activity);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
			L.pushBoolean(true);
		}
		return 1;
	}

}

/**
 * Unlike the video listener, this one does not consult placements, so every interstitial event is
 * forwarded, tagged type "interstitial" and sub_type "static".
 */
private class interstitialAdListener implements SAInterface {

	@Override
	public void onEvent(int placementId, SAEvent event) {

		Map<String, String> eventData = new HashMap<>();
		eventData.put("provider", "superawesome");
		eventData.put("type", "interstitial");
		eventData.put("sub_type", "static");
		eventData.put("placement_id", String.valueOf(placementId));

		switch (event) {
			case adLoaded:
				print_debug("interstitial adLoaded");
				eventData.put("status", "loaded");
				break;

			case adEmpty:
				print_debug("interstitial adEmpty");
				eventData.put("status", "noads");
				break;

			case adFailedToLoad:
				print_debug("interstitial adFailedToLoad");
				eventData.put("status", "noads");
				break;

			case adShown:
				print_debug("interstitial adShown");
				eventData.put("status", "displayed");
				break;

			case adFailedToShow:
				print_debug("interstitial adFailedToShow");
				eventData.put("status", "adFailedToShow");
				break;

			case adClicked:
				print_debug("interstitial adClicked");
				eventData.put("status", "clicked");
				break;

			case adEnded:
				print_debug("interstitial adEnded");
				eventData.put("status", "adEnded");
				break;

			case adClosed:
				print_debug("interstitial adClosed");
				eventData.put("status", "closed");
				break;
		}
		BL_Events.sendRuntimeEvent("SuperawesomeEvent", eventData);

	}

}

private class is_interstitial_loaded implements NamedJavaFunction {

	@Override
	public String getName() {
		return "is_interstitial_loaded";
	}

	@Override
	public int invoke(LuaState L) {
		print_debug("is_interstitial_loaded");
		int placement = Integer.parseInt(L.checkString(1, ""));
		// Checks SAInterstitialAd, so a video placement id is not counted as loaded here.
		boolean loaded = SAInterstitialAd.hasAdAvailable(placement);
		print_debug("loaded: " + loaded);
		L.pushBoolean(loaded);
		return 1;
	}

}

private class show_interstitial implements NamedJavaFunction {

	@Override
	public String getName() {
		return "show_interstitial";
	}

	@Override
	public int invoke(LuaState L) {
		final int placement = Integer.parseInt(L.checkString(1, ""));
		print_debug("show_interstitial: " + placement);
		final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
		if(activity == null) {
			print_debug("No activity");
			L.pushBoolean(false);
		} else {
			boolean loaded = SAInterstitialAd.hasAdAvailable(placement);
			if(loaded){
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							// Uses the SDK-wide interstitial settings from init, where the back
							// button was enabled.
							SAInterstitialAd.play(placement, activity);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				L.pushBoolean(true);
			} else {
				print_debug("interstitial not loaded: " + placement);
				L.pushBoolean(false);
			}
		}

		return 1;
	}

}

private class load_interstitial implements NamedJavaFunction {

	@Override
	public String getName() {
		return "load_interstitial";
	}

	@Override
	public int invoke(LuaState L) {
		if(!initialized){
			print_debug("not initialized");
			L.pushBoolean(false);
			return 1;
		}
		final int placement = Integer.parseInt(L.checkString(1, ""));
		print_debug("load_interstitial: " + placement);
		// Unlike the video loaders, this never adds the id to placements, because the interstitial
		// listener needs no type lookup.
		final CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
		if(activity == null){
			print_debug("No activity");
			L.pushBoolean(false);
		} else {
			// The same "already_loaded" shortcut as the video loaders, tagged with sub_type
			// "static".
			if (SAInterstitialAd.hasAdAvailable(placement)){
				print_debug("already loaded");
				// send loaded event
				Map<String, String> eventData = new HashMap<>();
				eventData.put("provider", "superawesome");
				eventData.put("type", "interstitial");
				eventData.put("sub_type", "static");
				eventData.put("status", "loaded");
				eventData.put("info", "already_loaded");
				BL_Events.sendRuntimeEvent("SuperawesomeEvent", eventData);
			} else {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							// The same WebView gate as the video loaders, applied before the
							// interstitial load.
							if (webview_check_enabled && !check_webview_package()) {
								Map<String, String> eventData = new HashMap<>();
								eventData.put("provider", "superawesome");
								eventData.put("type", "interstitial");
								eventData.put("sub_type", "static");
								eventData.put("status", "noads");
								eventData.put("info", "webview_failure");
								BL_Events.sendRuntimeEvent("SuperawesomeEvent", eventData);
								return;
							}
							SAInterstitialAd.load(placement, activity);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
			L.pushBoolean(true);
		}
		return 1;
	}

}

private class init implements NamedJavaFunction {

	@Override
	public String getName() {
		return "init";
	}

	@Override
	public int invoke(LuaState L) {
		print_debug("init");
		try{
			// Without an activity, AwesomeAds.init is skipped, yet the listeners and configuration
			// below are still set and initialized still becomes true.
			CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
			if(activity == null){
				print_debug("No activity");
			} else {
				AwesomeAds.init(activity.getApplication(), false);
			}

			// Interstitial Ads
			SAInterstitialAd.setListener(new interstitialAdListener());
			// Both ad classes are put on the production configuration every time init runs.
			SAInterstitialAd.setConfigurationProduction();
			SAInterstitialAd.enableBackButton();

			// Video Ads
			SAVideoAd.setListener(new videoAdListener());
			SAVideoAd.setConfigurationProduction();

			// Reached only if every SDK call above succeeded. An exception leaves initialized
			// unchanged, and Lua receives false.
			initialized = true;

			L.pushBoolean(true);

		} catch (Exception e){
			L.pushBoolean(false);
			e.printStackTrace();
		}
		return 1;
	}

}


}
