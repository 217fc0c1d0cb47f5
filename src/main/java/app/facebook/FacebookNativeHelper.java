package app.facebook;

/**
 * The class FacebookNative registers in AdapterRegistry.adapterClasses under its simple name, so
 * that the registry tells that Facebook native ads are set up.
 */
public final class FacebookNativeHelper {
    private FacebookNativeHelper() {
    }
}
