package org.galvalor.stark.openapi;

/**
 * What the app tells the SDK about itself, and where the servers are. No server address is
 * written here: the app's AdServerUrls gives them each time they are asked for.
 */
public class SdkConfig {

    public interface AdServerUrls {
        String getAdStrategyServerUrl();

        String getAdOfferServerUrl();
    }

    private String deviceId;
    private String versionName;
    private AdServerUrls serverUrls;
    private String channelId = "";
    private String carrierCode = "";
    private String countryCode = "";
    private String locale = "";
    private String installTime = "";
    private boolean logEnabled;
    private boolean testMode;

    public String getVersionName() {
        return versionName;
    }

    /**
     * The strategy server URL, where the strategy requests (api "5") go.
     */
    public String getTrackingId() {
        return serverUrls == null ? "" : serverUrls.getAdStrategyServerUrl();
    }

    /**
     * The offer server URL, where the offer requests (api "15") go.
     */
    public String getTrackingSource() {
        return serverUrls == null ? "" : serverUrls.getAdOfferServerUrl();
    }

    public String getChannelId() {
        return channelId;
    }

    public String getCarrierCode() {
        return carrierCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getLocale() {
        return locale;
    }

    /**
     * Sent with a strategy request as its optional fakeEIp.
     */
    public String getInstallTime() {
        return installTime;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public boolean isTestMode() {
        return testMode;
    }

    public static class SdkConfigBuilder {
        private final SdkConfig config = new SdkConfig();

        public SdkConfigBuilder setDeviceId(String deviceId) {
            config.deviceId = deviceId;
            return this;
        }

        public SdkConfigBuilder setVersionName(String versionName) {
            config.versionName = versionName;
            return this;
        }

        public SdkConfigBuilder setServerUrls(AdServerUrls serverUrls) {
            config.serverUrls = serverUrls;
            return this;
        }

        public SdkConfig build() {
            return config;
        }
    }
}
