// Stand-in for the Android support library's AppCompatActivity: hands on to android.app.Activity.
package android.support.v7.app;

import android.app.Activity;

/**
 * This adds nothing to Activity, unlike the support library, which adds getSupportActionBar.
 */
public class AppCompatActivity extends Activity {
}
