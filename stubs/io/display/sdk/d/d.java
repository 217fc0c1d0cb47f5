// Stand-in for the display.io SDK: set-up listener (success, failure with a message).
package io.display.sdk.d;

public interface d {
    void a();

    void a(String message);
}
