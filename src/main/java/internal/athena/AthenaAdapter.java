package internal.athena;

/**
 * The class AthenaNative registers in AdapterRegistry.adapterClasses under its simple name, so
 * that the registry tells that the SDK's own offers are set up.
 */
public final class AthenaAdapter {
    private AthenaAdapter() {
    }
}
