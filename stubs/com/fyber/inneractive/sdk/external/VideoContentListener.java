// Stand-in for the Fyber InneractiveSDK: video content events.
package com.fyber.inneractive.sdk.external;

public interface VideoContentListener {
    void onProgress(int totalDuration, int position);

    void onCompleted();

    void onPlayerError();
}
