// Stand-in for the display.io SDK: ad request listener (failure, or the loaded interstitial).
package io.display.sdk.d;

public interface b_2 {
    void a();

    void a(io.display.sdk.a.a_2 interstitial);
}
