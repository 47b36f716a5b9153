// Stand-in for the Android support library's LocalBroadcastManager: sends through the context, limited to the app's own package.
package android.support.v4.content;

import android.content.Context;
import android.content.Intent;

public class LocalBroadcastManager {
    private final Context context;

    private LocalBroadcastManager(Context context) {
        this.context = context;
    }

    public static LocalBroadcastManager getInstance(Context context) {
        return new LocalBroadcastManager(context.getApplicationContext() != null
                ? context.getApplicationContext() : context);
    }

    public boolean sendBroadcast(Intent intent) {
        Intent local = new Intent(intent);
        local.setPackage(context.getPackageName());
        // This goes out as a system broadcast, unlike the library's in-process delivery.
        context.sendBroadcast(local);
        return true;
    }
}
