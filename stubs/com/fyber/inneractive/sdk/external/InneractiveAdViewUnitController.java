// Stand-in for the Fyber InneractiveSDK: banner view unit; bound, its view calls impression when shown and click when clicked.
package com.fyber.inneractive.sdk.external;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class InneractiveAdViewUnitController extends InneractiveUnitController {
    private InneractiveAdViewEventsListener eventsListener;

    public void setEventsListener(InneractiveAdViewEventsListener listener) {
        eventsListener = listener;
    }

    public void bindView(ViewGroup container) {
        final InneractiveAdSpot shown = spot;
        // Adds an empty frame where Fyber would render the ad's content, and the impression and
        // click come only from this frame.
        FrameLayout adView = new FrameLayout(container.getContext()) {
            @Override
            protected void onAttachedToWindow() {
                super.onAttachedToWindow();
                if (eventsListener != null) {
                    eventsListener.onAdImpression(shown);
                }
            }
        };
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventsListener != null) {
                    eventsListener.onAdClicked(shown);
                }
            }
        });
        container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
