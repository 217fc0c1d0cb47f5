// Stand-in for the offer click tools: the kind and target of one offer click.
package com.tools.athene;

public class ClickResult {
    private final int clickType;
    private final String url;

    public ClickResult(int clickType, String url) {
        this.clickType = clickType;
        this.url = url;
    }

    public int getClickType() {
        return clickType;
    }

    public String getUrl() {
        return url;
    }
}
