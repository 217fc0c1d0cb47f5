// Stand-in for the display.io SDK: ad loader listener (no fill, or the ad request).
package io.display.sdk.d;

public interface c_2 {
    void a();

    void a(io.display.sdk.a_2 request);
}
