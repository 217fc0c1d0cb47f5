/*
 * Turns consent broadcasts into AdConsent.setAgreed calls. For "fantasy.google.ad.agree", the data
 * id decides whether the status extra is followed or consent is only ever revoked.
 * "fantasy.google.ad.disagree" is accepted but ignored. "action.fantasy.agree" grants consent for
 * type "1" when the Europe flag is not set.
 */
package app.consent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import org.galvalor.stark.openapi.AdConsent;

public class ConsentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ("fantasy.google.ad.agree".equals(action)) {
                boolean isFromFantasy = intent.getBooleanExtra("extra_fantasy_guide", false);
                String dataId = intent.getStringExtra("extra_dataid");
                // The status defaults to 1, so when the extra is missing, the first pair of ids
                // counts as agreement.
                int status = intent.getIntExtra("extra_status", 1);
                if (!TextUtils.isEmpty(dataId)) {
                    // For these two ids, status 1 grants consent and any other value revokes it.
                    if ("MDS_2001".equals(dataId) || "MDS_2003".equals(dataId)) {
                        if (status == 1) {
                            AdConsent.setAgreed(context, true);
                        } else {
                            AdConsent.setAgreed(context, false);
                        }
                    } else if ("MDS_2002".equals(dataId) || "MDS_2004".equals(dataId)) {
                        // These ids can only revoke, and only when the guide flag is true;
                        // otherwise the stored consent is left unchanged.
                        if (isFromFantasy) {
                            AdConsent.setAgreed(context, false);
                        }
                    }
                }
            } else if ("fantasy.google.ad.disagree".equals(action)) {
                // A disagreement broadcast changes nothing here.
            } else if ("action.fantasy.agree".equals(action)) {
                String type = intent.getStringExtra("extra_type");
                boolean isEurope = intent.getBooleanExtra("extra_europe", false);
                if (!TextUtils.isEmpty(type) && TextUtils.equals("1", type)) {
                    // A missing extra_europe reads as false, so consent is granted. This action
                    // has no path that revokes.
                    if (!isEurope) {
                        AdConsent.setAgreed(context, true);
                    }
                }
            }
        }
    }
}
