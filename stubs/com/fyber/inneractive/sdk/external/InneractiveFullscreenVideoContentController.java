// Stand-in for the Fyber InneractiveSDK: the video part of a fullscreen unit.
package com.fyber.inneractive.sdk.external;

/**
 * Plays no video, unlike the Fyber SDK: play reports full progress and completion at once.
 */
public class InneractiveFullscreenVideoContentController {
    static final int DURATION = 30;
    VideoContentListener eventsListener;
    boolean overlayOutside = true;

    public void setEventsListener(VideoContentListener listener) {
        eventsListener = listener;
    }

    public void setOverlayOutside(boolean overlayOutside) {
        this.overlayOutside = overlayOutside;
    }

    void play() {
        if (eventsListener != null) {
            eventsListener.onProgress(DURATION, DURATION);
            eventsListener.onCompleted();
        }
    }
}
