// Stand-in for the offer click tools: a click is a deep link when an installed app can open its target.
package com.tools.athene;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class DeepLinkUtils {
    public static boolean isDeepLink(Context context, ClickResult result) {
        if (context == null || result == null || TextUtils.isEmpty(result.getUrl())) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(result.getUrl()));
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }
}
