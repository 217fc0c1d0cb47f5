// Stand-in for the display.io SDK: a placement, handing out ad loaders (the last one is kept for reuse).
package io.display.sdk;

public class h {
    private final String placementId;
    private b_2 lastLoader;

    h(String placementId) {
        this.placementId = placementId;
    }

    public boolean b() {
        return lastLoader != null;
    }

    public b_2 c() throws io.display.sdk.c.b_2 {
        if (lastLoader == null || lastLoader.used) {
            throw new io.display.sdk.c.b_2("no reusable loader for " + placementId);
        }
        return lastLoader;
    }

    public b_2 a() {
        lastLoader = new b_2(placementId);
        return lastLoader;
    }
}
