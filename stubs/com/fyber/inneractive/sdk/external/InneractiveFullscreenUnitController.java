// Stand-in for the Fyber InneractiveSDK: fullscreen unit; show plays impression, click, the video and dismiss.
package com.fyber.inneractive.sdk.external;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows no ad screen, unlike the Fyber SDK, which displays the ad in its own activity; show
 * instead posts one main-thread run that reports an impression and a click, finishes each added
 * video, then reports dismissal.
 */
public class InneractiveFullscreenUnitController extends InneractiveUnitController {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<InneractiveFullscreenVideoContentController> contentControllers = new ArrayList<>();
    private InneractiveFullscreenAdEventsListener eventsListener;

    public void setEventsListener(InneractiveFullscreenAdEventsListener listener) {
        eventsListener = listener;
    }

    public void addContentController(InneractiveFullscreenVideoContentController controller) {
        contentControllers.add(controller);
    }

    public void show(Context context) {
        final InneractiveAdSpot shown = spot;
        if (shown == null || !shown.isReady()) {
            if (eventsListener != null) {
                eventsListener.onAdEnteredErrorState(shown, new AdDisplayError("ad not ready"));
            }
            return;
        }
        shown.consume();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (eventsListener != null) {
                    eventsListener.onAdImpression(shown);
                    eventsListener.onAdClicked(shown);
                }
                for (InneractiveFullscreenVideoContentController controller : contentControllers) {
                    controller.play();
                }
                if (eventsListener != null) {
                    eventsListener.onAdDismissed(shown);
                }
            }
        });
    }
}
