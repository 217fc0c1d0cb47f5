// Stand-in for the Facebook Audience Network SDK: the view that shows a native ad's icon.
package com.facebook.ads;

import android.content.Context;
import android.widget.ImageView;

public class AdIconView extends ImageView {
    public AdIconView(Context context) {
        super(context);
    }
}
