// Stand-in for the display.io SDK: its checked exception.
package io.display.sdk.c;

public class b_2 extends Exception {
    public b_2(String message) {
        super(message);
    }
}
