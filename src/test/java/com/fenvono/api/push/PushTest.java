package com.fenvono.api.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.fenvono.api.util.ObscuredSharedPreferences;
import com.fenvono.footballers.AppTest;
import com.fenvono.footballers.Menu;
import com.fenvono.footballers.R;
import com.fenvono.footballers.dialogs.MoneyDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PushTest extends AppTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** A GCM message as the game's server sends it. */
    private Intent message(String... extras) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "000000000000")
                .putExtra("package", app.getPackageName()).putExtra("ID", "3").putExtra("PID", "9").putExtra("SALT", "s1");
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return intent;
    }

    /** Delivers a GCM message to the app's listener service as Android does. */
    private void push(String... extras) {
        Robolectric.buildService(MyGcmListenerService.class, message(extras)).create().startCommand(0, 1);
        device.settle();
    }

    /** Installs an app whose activity views links of these schemes, e.g. the store or a browser. */
    private void install(String packageName, String... schemes) {
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = packageName;
        activity.name = packageName + ".View";
        activity.exported = true;
        shadowOf(app.getPackageManager()).addOrUpdateActivity(activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String scheme : schemes) filter.addDataScheme(scheme);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName(activity.packageName, activity.name), filter);
    }

    /** Sends a notification's PendingIntent as the system does on a tap or a swipe, and returns the activity it opened. */
    private Intent send(android.app.PendingIntent pending) throws Exception {
        pending.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        device.settle();
        return opened;
    }

    /** The push reports the server got, as "type pid salt". */
    private List<String> pushReports() {
        List<String> types = new ArrayList<>();
        for (Map<String, String> r : server.requests("push")) types.add(r.get("type") + " " + r.get("pid") + " " + r.get("salt"));
        return types;
    }

    @Test
    public void coinsPushShowsNotificationWithAppNameAndCreditsCoinsOnNextScreen() {
        push("title", "", "message", "Free coins!", "action", "1", "coins", "50");
        Notification n = shadowOf(notifications).getNotification(3);
        assertEquals("Footballers", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Free coins!", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.gamelike, n.getSmallIcon().getResId());
        Activity menu = device.launch();
        assertEquals("250", ((TextView) menu.findViewById(R.id.money)).getText().toString());
    }

    @Test
    public void dailyBonusPushOpensCoinsDialogThroughSplash() throws Exception {
        push("title", "Bonus", "message", "Take your coins", "action", "3");
        Intent opened = send(shadowOf(notifications).getNotification(3).contentIntent);
        assertTrue(opened.getBooleanExtra("ShowDailyBonus", false));
        Activity menu = device.launch(opened);
        device.waitFor(Duration.ofSeconds(2));
        assertTrue(menu instanceof Menu);
        assertTrue(((android.view.ViewGroup) menu.findViewById(R.id.dialog)).getChildAt(0) instanceof MoneyDialog);
    }

    @Test
    public void adsPushOpensStorePageOrUrlWhenAStoreOrBrowserIsThere() throws Exception {
        // with only a browser, the store's page opens in it
        install("com.android.browser", "https");
        push("title", "Quiz", "message", "Try it", "ads", "1", "url", "com.example.quiz");
        Intent opened = send(shadowOf(notifications).getNotification(3).contentIntent);
        assertEquals("https://play.google.com/store/apps/details?id=com.example.quiz&referrer=utm_source%3Dcom.fenvono.footballers%26utm_medium%3Dpush", opened.getDataString());

        install("com.android.vending", "market", "http");
        push("title", "Quiz", "message", "Try it", "ads", "1", "url", "com.example.quiz");
        opened = send(shadowOf(notifications).getNotification(3).contentIntent);
        assertEquals("market://details?id=com.example.quiz&referrer=utm_source%3Dcom.fenvono.footballers%26utm_medium%3Dpush", opened.getDataString());

        push("ID", "4", "title", "Site", "ads", "1", "url", "http://www.example.com/quiz", "gp_link", "false");
        assertEquals("http://www.example.com/quiz", send(shadowOf(notifications).getNotification(4).contentIntent).getDataString());
    }

    @Test
    public void imagePushShowsDownloadedLargeIcon() {
        push("title", "New", "message", "Look", "action", "3", "image", server.url() + "img/large.png");
        Notification n = shadowOf(notifications).getNotification(3);
        Bitmap large = ((BitmapDrawable) n.getLargeIcon().loadDrawable(app)).getBitmap();
        assertEquals(0xFF5CE6CF, large.getPixel(10, 10));
    }

    @Test
    public void aPushThatComesWhileTheImageOfAnotherDownloadsLeavesThatOneItsIds() throws Exception {
        MyGcmListenerService service = Robolectric.buildService(MyGcmListenerService.class).create().get();
        service.onMessageReceived("000000000000", message("title", "New", "action", "3", "image", server.url() + "img/large.png").getExtras());
        service.onMessageReceived("000000000000", message("ID", "4", "PID", "10", "SALT", "s2", "title", "Bonus", "action", "3").getExtras());
        device.settle();
        Notification n = shadowOf(notifications).getNotification(3);
        assertEquals("New", n.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(n.getLargeIcon());
        assertEquals("Bonus", shadowOf(notifications).getNotification(4).extras.getString(Notification.EXTRA_TITLE));
        send(n.deleteIntent);
        assertTrue(pushReports().toString(), pushReports().contains("7 9 s1"));
    }

    @Test
    public void noNotificationWhenPushIsOffOrForAnotherPackage() {
        push("package", "com.other.game", "title", "Other", "action", "3");
        assertEquals(0, shadowOf(notifications).size());
        assertTrue(pushReports().isEmpty());
        new ObscuredSharedPreferences(app, PreferenceManager.getDefaultSharedPreferences(app)).edit().putBoolean("PUSH", false).commit();
        push("title", "Off", "action", "3");
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void showingOpeningAndDeletingAreReportedWithPidAndSalt() throws Exception {
        push("title", "Bonus", "action", "3");
        assertEquals(List.of("5 9 s1"), pushReports());
        Notification n = shadowOf(notifications).getNotification(3);
        send(n.deleteIntent);
        assertEquals(List.of("5 9 s1", "7 9 s1"), pushReports());
        Intent opened = send(n.contentIntent);
        assertEquals(List.of("5 9 s1", "7 9 s1", "6 9 s1"), pushReports());
        assertEquals(new ComponentName(app, "com.fenvono.footballers.LoadActivity"), opened.getComponent());
    }

    @Test
    public void openingAnAdWithNoStoreOrBrowserOnlyReportsIt() throws Exception {
        push("title", "Quiz", "ads", "1", "url", "com.example.quiz");
        assertNull(send(shadowOf(notifications).getNotification(3).contentIntent));
        assertEquals(List.of("5 9 s1", "6 9 s1"), pushReports());
    }

    @Test
    public void screenStartRegistersTokenWithServer() {
        List<Intent> completed = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                completed.add(intent);
            }
        }, new IntentFilter(QuickstartPreferences.REGISTRATION_COMPLETE));
        device.launch();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), start.getComponent().getClassName());
        RegistrationIntentService service = Robolectric.buildIntentService(RegistrationIntentService.class, start).create().get();
        service.onHandleIntent(start);
        device.settle();
        String token = PreferenceManager.getDefaultSharedPreferences(app).getString("GameLikeAPI token", null);
        assertNotNull(token);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false));
        boolean sent = false;
        for (Map<String, String> r : server.requests("stats")) sent |= token.equals(r.get("push_token"));
        assertTrue(sent);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, completed.size());
    }
}
