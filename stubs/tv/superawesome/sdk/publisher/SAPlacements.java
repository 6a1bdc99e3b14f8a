/*
 * Part of the stand-in for the SuperAwesome ad SDK (an ad service, not rebuilt), not its API:
 * one ad kind's available placements, listener and settings. Loads and plays answer later on the
 * main looper.
 */
package tv.superawesome.sdk.publisher;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class SAPlacements {

    private final boolean video;
    private final Set<Integer> available = new HashSet<>();
    private final Map<String, Boolean> settings = new HashMap<>();
    SAInterface listener;

    SAPlacements(boolean video) {
        this.video = video;
    }

    void set(String setting, boolean enabled) {
        settings.put(setting, enabled);
    }

    boolean isEnabled(String setting) {
        return Boolean.TRUE.equals(settings.get(setting));
    }

    boolean hasAdAvailable(int placementId) {
        return available.contains(placementId);
    }

    /** A placement id above 0 becomes available; any other fails to load. */
    void load(final int placementId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (placementId > 0) {
                available.add(placementId);
                listener.onEvent(placementId, SAEvent.adLoaded);
            } else {
                listener.onEvent(placementId, SAEvent.adFailedToLoad);
            }
        });
    }

    /** An available ad is used up: shown, for a video played to its end, then closed. */
    void play(final int placementId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (available.remove(placementId)) {
                listener.onEvent(placementId, SAEvent.adShown);
                if (video) {
                    listener.onEvent(placementId, SAEvent.adEnded);
                }
                listener.onEvent(placementId, SAEvent.adClosed);
            } else {
                listener.onEvent(placementId, SAEvent.adFailedToShow);
            }
        });
    }
}
