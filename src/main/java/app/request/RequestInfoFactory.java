/*
 * Gathers device, app and SDK details for request payloads. buildRequestInfo assembles them into
 * one JSON string once and returns the cached copy on later calls. Most other getters read
 * StarkSdk's SdkConfig on every call and return "" or false when it is absent; the rest map
 * network or clock state to codes.
 */
package app.request;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import app.identity.DeviceIds;
import app.device.AdvertisingIds;
import app.device.CarrierUtils;
import app.device.CountryUtils;
import app.device.TimeUtils;
import app.device.VersionUtils;
import app.network.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.galvalor.stark.openapi.SdkConfig;
import org.galvalor.stark.openapi.StarkSdk;

public class RequestInfoFactory {

    /**
     * Holds the first JSON string built. Later calls return it unchanged even if the locale,
     * carrier or screen has changed since.
     */
    private static String cachedJson;

    /**
     * Synchronized so that concurrent first calls build the string only once. A null context
     * returns "" without caching, so a later call that has a context still builds.
     */
    public static synchronized String buildRequestInfo(Context context) {
        if (!TextUtils.isEmpty(cachedJson)) {
            return cachedJson;
        }

        if (context == null) {
            return "";
        }

        JSONObject object = new JSONObject();

        // putOpt skips null values, so a missing value such as a null advertising id simply leaves
        // its key out.
        try {
            object.putOpt("aaid", getAaid());
            object.putOpt("clientId", DeviceIds.getClientId(context));
            // The limit-ad-tracking flag is sent as the string "1" or "0".
            object.putOpt("isLimitadTracking", AdvertisingIds.limitAdTracking ? "1" : "0");
            object.putOpt("productTag", getProductTag(context));
            object.putOpt("osType", "1");
            object.putOpt("channelId", getChannelId());
            object.putOpt("versionCode", getVersionCode(context));
            // versionName comes from the SdkConfig version name through getTrackingTag, not from
            // the package info.
            object.putOpt("versionName", getTrackingTag());
            object.putOpt("sdk", Build.VERSION.SDK_INT);
            object.putOpt("adsdkversion", getAdSdkVersion(context));
            object.putOpt("packageName", getPackageName(context));
            object.putOpt("installSource", getInstallerPackage(context));
            object.putOpt("model", getModel());
            object.putOpt("manufacturer", getManufacturer());
            object.putOpt("screenWidth", getScreenWidth(context));
            object.putOpt("screenHeight", getScreenHeight(context));
            object.putOpt("screenDpi", getScreenDpi(context));
            object.putOpt("os", getOsVersion());
            object.putOpt("carrier", getCarrierName(context));
            object.putOpt("ccode", getCountryCodeOf(context));
            object.putOpt("locale", getDeviceLocale());
            object.putOpt("installTime", getInstallTime(context));
            object.putOpt("updateTime", getUpdateTime(context));
        } catch (JSONException ignored) {
        }

        // A JSONException stops filling at the failing key, but the partly filled object is still
        // cached.
        cachedJson = object.toString();
        return cachedJson;
    }

    public static String generateRequestId() {
        // Concatenating with "" yields the UUID's standard 36-character string.
        return "" + UUID.randomUUID();
    }

    public static String getTrackingId() {
        SdkConfig info = StarkSdk.getConfig();
        if (info == null) {
            return "";
        }
        return info.getTrackingId();
    }

    public static String getTrackingSource() {
        SdkConfig info = StarkSdk.getConfig();
        if (info == null) {
            return "";
        }
        return info.getTrackingSource();
    }

    public static String getTrackingTag() {
        SdkConfig info = StarkSdk.getConfig();
        if (info == null) {
            return "";
        }
        return info.getVersionName();
    }

    public static String getNetworkTypeCode(@NonNull Context context) {
        // "0" covers unknown types and any type not listed; for example, 4G maps to "3" and Wi-Fi
        // to "9".
        String type = "0";
        switch (NetworkUtils.getNetworkType(context)) {
            case NetworkUtils.TYPE_2G:
                type = "1";
                break;
            case NetworkUtils.TYPE_3G:
                type = "2";
                break;
            case NetworkUtils.TYPE_4G:
                type = "3";
                break;
            case NetworkUtils.TYPE_WIFI:
                type = "9";
                break;
            default:
                break;
        }
        return type;
    }

    public static String getTimestamp() {
        // A new formatter is made for each call because SimpleDateFormat instances are not
        // thread-safe. The result is 14 digits, from year down to second, in the default time
        // zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        return format.format(new Date());
    }

    public static String getTtlMinutes() {
        // The current time from TimeUtils, in minutes, as a decimal string.
        return TimeUtils.getTime(TimeUnit.MINUTES) + "";
    }

    public static boolean isLogEnabled() {
        SdkConfig info = StarkSdk.getConfig();
        if (info == null) {
            return false;
        }
        return info.isLogEnabled();
    }

    public static boolean isTestMode() {
        SdkConfig info = StarkSdk.getConfig();
        if (info == null) {
            return false;
        }
        return info.isTestMode();
    }

    public static String getCarrierCode() {
        SdkConfig info = StarkSdk.getConfig();
        if (info == null) {
            return "";
        }
        return info.getCarrierCode();
    }

    public static String getCountryCode() {
        SdkConfig info = StarkSdk.getConfig();
        if (info == null) {
            return "";
        }
        return info.getCountryCode();
    }

    public static String getLocale() {
        SdkConfig info = StarkSdk.getConfig();
        if (info == null) {
            return "";
        }
        return info.getLocale();
    }

    public static String getInstallTime() {
        SdkConfig info = StarkSdk.getConfig();
        if (info == null) {
            return "";
        }
        return info.getInstallTime();
    }

    public static String getAdSdkVersion(@NonNull Context mContext) {
        String versionName = "";
        try {
            // Any exception from the version lookup yields "". The context argument is not used.
            versionName = StarkSdk.getSdkVersion() + "";
        } catch (Exception e) {
        }
        return versionName;
    }

    public static String getContentType() {
        return "application/json";
    }

    public static String getSdkName() {
        return "StarkSDK";
    }

    private static String getAaid() {
        return AdvertisingIds.advertisingId;
    }

    private static String getVersionCode(@NonNull Context context) {
        return "" + VersionUtils.getVersionCode(context);
    }

    private static String getPackageName(@NonNull Context context) {
        return context.getPackageName();
    }

    private static String getInstallerPackage(@NonNull Context context) {
        String packageName = "";
        try {
            // An exception yields "". A null returned by the platform is passed through, and
            // putOpt then leaves installSource out.
            packageName = context.getPackageManager().getInstallerPackageName(getPackageName(context));
        } catch (Exception ignored) {
        }
        return packageName;
    }

    private static String getProductTag(Context context) {
        return StarkSdk.getProductTag(context);
    }

    private static String getChannelId() {
        SdkConfig info = StarkSdk.getConfig();
        if (info == null) {
            return "";
        }
        return info.getChannelId();
    }

    private static String getModel() {
        return Build.MODEL;
    }

    private static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    private static String getScreenWidth(@NonNull Context context) {
        // Width, height and density come from the given context's display metrics and are sent as
        // decimal strings.
        return "" + context.getResources().getDisplayMetrics().widthPixels;
    }

    private static String getScreenHeight(@NonNull Context context) {
        return "" + context.getResources().getDisplayMetrics().heightPixels;
    }

    private static String getScreenDpi(@NonNull Context context) {
        return "" + context.getResources().getDisplayMetrics().densityDpi;
    }

    private static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    private static String getCarrierName(@NonNull Context context) {
        return CarrierUtils.getCarrierName(context);
    }

    private static String getCountryCodeOf(@NonNull Context context) {
        return CountryUtils.getCountryCode(context);
    }

    private static String getDeviceLocale() {
        // Locale.toString gives forms such as "en_US", including any variant.
        return Locale.getDefault().toString();
    }

    private static String getInstallTime(@NonNull Context context) {
        return "" + VersionUtils.getInstallTime(context, context.getPackageName());
    }

    private static String getUpdateTime(@NonNull Context context) {
        return "" + VersionUtils.getUpdateTime(context, context.getPackageName());
    }

}
