package app.consent;

import android.content.Context;
import android.content.IntentFilter;

public class ConsentRegistrar {

    private Context appContext;

    private ConsentReceiver receiver;

    public ConsentRegistrar(Context context) {
        this.appContext = context.getApplicationContext();
        receiver = new ConsentReceiver();
    }

    public void registerActions() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("fantasy.google.ad.agree");
            filter.addAction("fantasy.google.ad.disagree");

            filter.addAction("action.fantasy.agree");
            appContext.registerReceiver(receiver, filter);
        } catch (Exception e) {
        }
    }
}
