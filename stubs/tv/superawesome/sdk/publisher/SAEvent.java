/*
 * Stand-in for the SuperAwesome ad SDK's SAEvent (an ad service, not rebuilt).
 */
package tv.superawesome.sdk.publisher;

public enum SAEvent {
    adLoaded,
    adEmpty,
    adFailedToLoad,
    adShown,
    adFailedToShow,
    adClicked,
    adEnded,
    adClosed
}
