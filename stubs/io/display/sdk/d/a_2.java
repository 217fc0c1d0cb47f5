// Stand-in for the display.io SDK: interstitial events (a shown, c clicked, d dismissed; b, e not sent here).
package io.display.sdk.d;

public interface a_2 {
    void a(io.display.sdk.a.a_2 interstitial);

    void b(io.display.sdk.a.a_2 interstitial);

    void c(io.display.sdk.a.a_2 interstitial);

    void d(io.display.sdk.a.a_2 interstitial);

    void e(io.display.sdk.a.a_2 interstitial);
}
