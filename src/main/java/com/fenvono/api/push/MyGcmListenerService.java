/*
 * Receives GCM push bundles and drops any addressed to another package. For the rest it builds the
 * intent to open, which is either the app's launch intent carrying bonus or match extras, or a
 * store or web link for an ad. It applies coin and letter bonuses to obscured preferences and
 * always broadcasts a RECEIVE event to PushReceiver. When the payload calls for it, it posts a
 * notification whose tap and dismiss send OPEN and DELETE broadcasts. The fields ID, PID and SALT
 * are rewritten for each message and read by getReceiveIntent. Image downloads capture their own
 * copies because a newer message may overwrite the fields first.
 */
package com.fenvono.api.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.fenvono.api.DIT;
import com.fenvono.api.DownloadImageTask;
import com.fenvono.api.R;
import com.fenvono.api.util.ObscuredSharedPreferences;
import com.fenvono.api.util.Utils;
import com.google.android.gms.gcm.GcmListenerService;

public class MyGcmListenerService extends GcmListenerService {
    /**
     * Rebuilt at the start of each message so that sendNotification and showPush read the current
     * preferences.
     */
    private SharedPreferences SharedPrefs;

    /**
     * ID is both the notification id and the PendingIntent request code. PID and SALT travel to
     * PushReceiver, which ignores any broadcast with a PID of 0 or less or an empty SALT.
     */
    private int ID, PID;
    private String SALT;

    @Override
    public void onMessageReceived(String from, Bundle data) {
        SharedPrefs = new ObscuredSharedPreferences(this, PreferenceManager.getDefaultSharedPreferences(this));

        // An empty bundle is ignored entirely, with no broadcast and no notification.
        if (!data.isEmpty()) {
            sendNotification(data);
        }
    }

    /**
     * Nothing is shown when the PUSH preference is false. A missing preference counts as true.
     */
    private void showPush(int ID, int PID, String SALT, Intent sleepIntent, String Title, String Message, Bitmap LargeIcon, int Icon) {
        if (SharedPrefs.getBoolean("PUSH", true)) {
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // The request code ID keeps each notification's PendingIntents apart. The open and
            // delete intents share ID but have different actions, so they remain separate
            // PendingIntents.
            PendingIntent contentIntent = PendingIntent.getBroadcast(this, ID, getOpenIntent(sleepIntent, PID, SALT), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_CANCEL_CURRENT);
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            //ID allows you to update the notification later on.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                    .setAutoCancel(true)
                    .setContentTitle(Title)
                    .setSound(soundUri)
                    .setContentText(Message);

            if (LargeIcon != null) {
                mBuilder.setLargeIcon(LargeIcon);
            }

            // A zero or negative icon from the app metadata falls back to the bundled drawable.
            if(Icon <= 0) Icon = R.drawable.gamelike;
            if (Icon != 0) {
                mBuilder.setSmallIcon(Icon);
                mBuilder.setDeleteIntent(getDeleteIntent(sleepIntent, ID, PID, SALT));
                mBuilder.setContentIntent(contentIntent);
                // Posting under ID means a later push with the same ID replaces this notification.
                mNotificationManager.notify(ID, mBuilder.build());
            }
        }
    }

    /**
     * Builds the broadcast fired when the user dismisses the notification. PACKAGE lets
     * PushReceiver drop broadcasts meant for another package.
     */
    private PendingIntent getDeleteIntent(Intent intent, int ID, int PID, String SALT) {
        Intent put = new Intent(this, PushReceiver.class);
        put.setAction("com.fenvono.api.push.DELETE");
        put.putExtra("PID", PID);
        put.putExtra("SALT", SALT);
        put.putExtra("PACKAGE", getPackageName());
        put.putExtra(Intent.EXTRA_INTENT, intent);

        return PendingIntent.getBroadcast(this, ID, put, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_CANCEL_CURRENT);
    }
    /**
     * Reads the PID and SALT fields rather than parameters, so it must run after sendNotification
     * has set them for the current message.
     */
    private Intent getReceiveIntent(Intent intent) {
        Intent put = new Intent(this, PushReceiver.class);
        put.setAction("com.fenvono.api.push.RECEIVE");
        put.putExtra("PID", PID);
        put.putExtra("SALT", SALT);
        put.putExtra("PACKAGE", getPackageName());
        put.putExtra(Intent.EXTRA_INTENT, intent);

        return put;
    }
    /**
     * Wrapped as a broadcast PendingIntent in showPush. On tap, PushReceiver starts the
     * EXTRA_INTENT activity.
     */
    private Intent getOpenIntent(Intent intent, int PID, String SALT) {
        Intent put = new Intent(this, PushReceiver.class);
        put.setAction("com.fenvono.api.push.OPEN");
        put.putExtra("PID", PID);
        put.putExtra("SALT", SALT);
        put.putExtra("PACKAGE", getPackageName());
        put.putExtra(Intent.EXTRA_INTENT, intent);

        return put;
    }

    private void sendNotification(Bundle data) {
        Utils.dumpIntent(data, "push_match");

        String Title, Message, image, url, action;
        boolean ShowPush;
        int coins, level, match_id, liga, season;

        // A bundle without a package key gets the default, which won't match this app's package
        // name, so the message is dropped.
        String pack = Utils.getStringFromBundle(data, "package", "");
        if(!pack.equals(getPackageName())) return;

        ShowPush = false;

        // A non-numeric ID or PID makes parseInt throw, which ends handling before anything is
        // broadcast. A missing ID or PID becomes 1.
        ID = Integer.parseInt(Utils.getStringFromBundle(data, "ID", "1"));
        PID = Integer.parseInt(Utils.getStringFromBundle(data, "PID", "1"));
        SALT = Utils.getStringFromBundle(data, "SALT", "");

        String ads = Utils.getStringFromBundle(data, "ads", "");
        Title = Utils.getStringFromBundle(data, "title", "");
        Message = Utils.getStringFromBundle(data, "message", "");
        image = Utils.getStringFromBundle(data, "image", "");
        int BigIcon = 0;
        int smallIcon = 0;
        String appName = "";

        // Reads the icon, label and push_icon metadata of the target package, which is this app
        // itself. The icon and label are assigned before metaData is read, so they survive the
        // NullPointerException raised when there is no metadata. In that case smallIcon stays 0.
        try {
            PackageManager pm = getApplicationContext().getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(pack, PackageManager.GET_META_DATA);
            BigIcon = ai.icon;
            appName = (String) pm.getApplicationLabel(ai);
            Bundle value = ai.metaData;
            smallIcon = value.getInt("push_icon");
        } catch (PackageManager.NameNotFoundException | NullPointerException e) { }

        // The default target is the app's launch intent. Only the ad branch replaces it.
        Intent notificationIntent = getPackageManager().getLaunchIntentForPackage(pack);

        // An empty title falls back to the application label.
        if(Title.isEmpty()) Title = appName;
        // Any non-empty ads value selects the ad branch. With an empty url nothing is shown,
        // although the RECEIVE broadcast is still sent.
        if(!ads.isEmpty()) {
            url = Utils.getStringFromBundle(data, "url", "");
            if (!url.isEmpty()) {
                String GP = Utils.getStringFromBundle(data, "gp_link", "true");
                // Records the title, message, image and how the link was opened. PushReceiver
                // sends this text as the analytics event label.
                String lab = "Title='" + Title + "';Message='" + Message + "';Image='" + image + "';";
                if (GP.equals("true")) {
                    try {
                        notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + url + "&referrer=utm_source%3D" + getPackageName() + "%26utm_medium%3Dpush"));
                        if (notificationIntent.resolveActivity(getPackageManager()) == null) throw new ActivityNotFoundException();
                        lab += "Market link was open in application";
                    } catch (ActivityNotFoundException anfe) {
                        notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + url + "&referrer=utm_source%3D" + getPackageName() + "%26utm_medium%3Dpush"));
                        lab += "Market link was open in browser";
                    }
                } else {
                    // Any other gp_link value opens url exactly as given.
                    notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    lab += "URL was open in browser";
                }

                notificationIntent.putExtra("LABEL", lab);
                notificationIntent.putExtra("CATEGORY", "Advertisement: " + url);
                ShowPush = true;
            }
        } else {
            // Action codes other than 1 to 4, including the default 0, match no case. ShowPush
            // stays false for them, but the RECEIVE broadcast still goes out.
            action = Utils.getStringFromBundle(data, "action", "0");
            switch (Integer.parseInt(action)) {
                case 1:
                    // The coin count replaces any earlier stored bonus rather than adding to it.
                    // For example, pushes of 50 and then 30 leave CoinsBonus at 30.
                    coins = Integer.parseInt(Utils.getStringFromBundle(data, "coins", "0"));
                    if (coins > 0) {
                        SharedPrefs.edit().putInt("CoinsBonus", coins).apply();
                        notificationIntent.putExtra("CoinsBonus", true);
                        notificationIntent.putExtra("CATEGORY", "CoinsBonus");
                        notificationIntent.putExtra("LABEL", "Coins:+" + coins);
                        ShowPush = true;
                    }
                    break;
                case 2:
                    level = Integer.parseInt(Utils.getStringFromBundle(data, "level", "0"));
                    // The letter bonus applies only if the stored LEVEL, which defaults to 1,
                    // equals the pushed level. Otherwise the push is silent.
                    if(SharedPrefs.getInt("LEVEL", 1) == level) {
                        SharedPrefs.edit().putBoolean("LetterBonus", true).apply();
                        notificationIntent.putExtra("LetterBonus", true);
                        notificationIntent.putExtra("CATEGORY", "LetterBonus");
                        notificationIntent.putExtra("LABEL", "");
                        ShowPush = true;
                    }
                    break;
                case 3:
                    notificationIntent.putExtra("ShowDailyBonus", true);
                    notificationIntent.putExtra("CATEGORY", "DailyBonus");
                    notificationIntent.putExtra("LABEL", "");
                    ShowPush = true;
                    break;
                case 4://FAPI OPEN MATCH
                    match_id = Integer.parseInt(Utils.getStringFromBundle(data, "match_id", "0"));
                    liga = Integer.parseInt(Utils.getStringFromBundle(data, "liga", "0"));
                    season = Integer.parseInt(Utils.getStringFromBundle(data, "season", "0"));
                    notificationIntent.putExtra("OpenMatch", true);
                    notificationIntent.putExtra("match_id", match_id);
                    notificationIntent.putExtra("season", season);
                    notificationIntent.putExtra("liga", liga);
                    notificationIntent.putExtra("CATEGORY", "FAPI");
                    notificationIntent.putExtra("LABEL", Message);
                    // Each match has its own opt-out key. For example, liga 3, season 5 and match
                    // 17 check PUSH_3_5_17, which defaults to shown.
                    ShowPush = SharedPrefs.getBoolean("PUSH_" + liga + "_" + season + "_" + match_id, true);
                    break;
            }
        }
        // Sent for every message that passes the package check and number parsing, whether or not
        // it is shown. PushReceiver reads CATEGORY and LABEL from the wrapped intent for its
        // analytics event.
        sendBroadcast(getReceiveIntent(notificationIntent));
        if(ShowPush) {
            // Without an image URL, the large icon is this app's own icon decoded from its
            // resources.
            if(image.isEmpty()) {
                Bitmap LargeIcon = null;
                if(BigIcon != 0)
                    LargeIcon = BitmapFactory.decodeResource(getResources(), BigIcon);
                showPush(ID, PID, SALT, notificationIntent, Title, Message, LargeIcon, smallIcon);
            } else {
                // The download callback can only capture effectively final locals, so these copies
                // are made here. Message is assigned once, so it is captured directly.
                final Intent finalIntent = notificationIntent;
                final int finalIcon = smallIcon;
                final String finalTitle = Title;
                // this push's own ids: another push may come while the image downloads
                final int finalID = ID, finalPID = PID;
                final String finalSALT = SALT;
                DownloadImageTask dit = new DownloadImageTask(new DIT() {
                    @Override
                    public void getBitmap(Bitmap result) {
                        showPush(finalID, finalPID, finalSALT, finalIntent, finalTitle, Message, result, finalIcon);
                    }
                });
                // The notification is posted only when the download callback runs, using the
                // downloaded bitmap as the large icon.
                dit.execute(image);
            }
        }
    }
}
