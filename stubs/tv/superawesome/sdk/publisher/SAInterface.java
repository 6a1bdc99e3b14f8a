/*
 * Stand-in for the SuperAwesome ad SDK's SAInterface (an ad service, not rebuilt).
 */
package tv.superawesome.sdk.publisher;

public interface SAInterface {

    void onEvent(int placementId, SAEvent event);
}
