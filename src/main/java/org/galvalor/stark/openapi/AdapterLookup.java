package org.galvalor.stark.openapi;

import android.content.Context;
import android.text.TextUtils;

import app.registry.AdapterRegistry;

import org.galvalor.stark.core.BaseCustomNetWork;

/**
 * Finds a registered adapter by the tag a fallback strategy names it with.
 */
public class AdapterLookup {

    /**
     * The class name of the registered adapter whose getSourceParseTag() is tag, or null.
     */
    public static String getAdapterClassName(Context context, String tag) {
        if (TextUtils.isEmpty(tag)) {
            return null;
        }
        for (String className : AdapterRegistry.getClassNames()) {
            BaseCustomNetWork adapter = AdapterRegistry.getAdapter(className);
            if (adapter != null && tag.equals(adapter.getSourceParseTag())) {
                return className;
            }
        }
        return null;
    }
}
