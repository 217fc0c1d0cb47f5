package app.device;

/**
 * The advertising id and its limit-tracking flag, as last read on this device.
 */
public class AdvertisingIds {
    public static volatile String advertisingId = "";
    public static volatile boolean limitAdTracking;
}
