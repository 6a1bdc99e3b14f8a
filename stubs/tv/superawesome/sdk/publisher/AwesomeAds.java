/*
 * Stand-in for the SuperAwesome ad SDK's AwesomeAds (an ad service, not rebuilt): init only
 * records its setting.
 */
package tv.superawesome.sdk.publisher;

import android.app.Application;

public class AwesomeAds {

    private static Application application;
    private static boolean loggingEnabled;

    public static void init(Application app, boolean logging) {
        application = app;
        loggingEnabled = logging;
    }
}
