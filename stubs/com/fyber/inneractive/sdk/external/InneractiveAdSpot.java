// Stand-in for the Fyber InneractiveSDK: one ad spot; a load fills it, or gives NO_FILL for an empty spot id.
package com.fyber.inneractive.sdk.external;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class InneractiveAdSpot {
    public interface RequestListener {
        void onInneractiveSuccessfulAdRequest(InneractiveAdSpot adSpot);

        void onInneractiveFailedAdRequest(InneractiveAdSpot adSpot, InneractiveErrorCode errorCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<InneractiveUnitController> controllers = new ArrayList<>();
    private RequestListener requestListener;
    private InneractiveUnitController selected;
    private boolean destroyed;

    InneractiveAdSpot() {
    }

    public void addUnitController(InneractiveUnitController controller) {
        controller.spot = this;
        controllers.add(controller);
    }

    public void setRequestListener(RequestListener listener) {
        requestListener = listener;
    }

    public void requestAd(final InneractiveAdRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || requestListener == null) {
                    return;
                }
                if (request.spotId == null || request.spotId.isEmpty() || controllers.isEmpty()) {
                    requestListener.onInneractiveFailedAdRequest(InneractiveAdSpot.this, InneractiveErrorCode.NO_FILL);
                    return;
                }
                // Always takes the first controller added, whatever the ad, while Fyber selects
                // the controller that matches the unit it returned.
                selected = controllers.get(0);
                requestListener.onInneractiveSuccessfulAdRequest(InneractiveAdSpot.this);
            }
        });
    }

    public boolean isReady() {
        return selected != null && !destroyed;
    }

    public InneractiveUnitController getSelectedUnitController() {
        return selected;
    }

    public void destroy() {
        destroyed = true;
        selected = null;
        requestListener = null;
    }

    void consume() {
        selected = null;
    }
}
