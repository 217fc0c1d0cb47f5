/*
 * Carries the adapter class names, SDK config and load filter, fixed when build() runs and read
 * back through getters. Unset fields stay null, except the adapter list, which defaults to empty.
 */
package org.galvalor.stark.openapi;

import java.util.ArrayList;
import java.util.List;

/**
 * SDK set-up: the adapter class names, the SdkConfig and the load filter.
 */
public class AdRequestConfig {
    private final List<String> adapters;
    private final SdkConfig sdkConfig;
    private final AdLoaderFilter adLoaderFilter;

    private AdRequestConfig(AdRequestConfigBuilder builder) {
        adapters = builder.adapters;
        sdkConfig = builder.sdkConfig;
        adLoaderFilter = builder.adLoaderFilter;
    }

    public List<String> getAdapters() {
        return adapters;
    }

    public SdkConfig getSdkConfig() {
        return sdkConfig;
    }

    public AdLoaderFilter getAdLoaderFilter() {
        return adLoaderFilter;
    }

    public static class AdRequestConfigBuilder {
        private List<String> adapters = new ArrayList<>();
        private SdkConfig sdkConfig;
        private AdLoaderFilter adLoaderFilter;

        public AdRequestConfigBuilder setAdapters(List<String> adapters) {
            // Copies the list so later changes to the caller's list do not reach the config; null
            // becomes an empty list.
            this.adapters = adapters == null ? new ArrayList<String>() : new ArrayList<>(adapters);
            return this;
        }

        public AdRequestConfigBuilder setSdkConfig(SdkConfig sdkConfig) {
            this.sdkConfig = sdkConfig;
            return this;
        }

        public AdRequestConfigBuilder setAdLoaderFilter(AdLoaderFilter adLoaderFilter) {
            this.adLoaderFilter = adLoaderFilter;
            return this;
        }

        public AdRequestConfig build() {
            // Each build() makes a config from the builder's current fields; configs built from
            // the same builder share one adapter list object.
            return new AdRequestConfig(this);
        }
    }
}
