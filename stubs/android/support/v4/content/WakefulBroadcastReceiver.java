// Stand-in for the Android support library's WakefulBroadcastReceiver: a plain BroadcastReceiver.
package android.support.v4.content;

import android.content.BroadcastReceiver;

/**
 * This holds no wake lock and lacks startWakefulService, unlike the support library.
 */
public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {
}
