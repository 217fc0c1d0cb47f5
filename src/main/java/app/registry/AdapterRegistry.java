/*
 * Keeps two static maps: a concurrent class map anyone may write, and an adapter map guarded by
 * the class lock and kept in registration order.
 */
package app.registry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.galvalor.stark.core.BaseCustomNetWork;

/**
 * The adapters StarkSdk.init created, by class name, and the helper classes adapters register
 * under their simple names.
 */
public class AdapterRegistry {

    public static final Map<String, Class<?>> adapterClasses = new ConcurrentHashMap<>();

    private static final Map<String, BaseCustomNetWork> adapters = new LinkedHashMap<>();

    public static synchronized void register(String className, BaseCustomNetWork adapter) {
        // Registering a class name again replaces its adapter but keeps its first position in the
        // order.
        adapters.put(className, adapter);
    }

    public static synchronized BaseCustomNetWork getAdapter(String className) {
        return className == null ? null : adapters.get(className);
    }

    public static synchronized List<String> getClassNames() {
        // A copy, so callers can iterate it while others register.
        return new ArrayList<>(adapters.keySet());
    }
}
