/*
 * Exercises the ask-friends dialog opened from a level: sharing to Facebook, Twitter, VK on a
 * Russian device and Instagram, and the coins each gives. Outgoing shares are read from the
 * intents the device recorded as leaving the app, and results come back through the level's
 * onActivityResult or its resume. The Russian tests set both the resource qualifier and the JVM
 * default locale, restoring the locale in finally because it is shared by the whole run.
 */
package com.fenvono.footballers.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.facebook.share.widget.ShareDialog;
import com.fenvono.footballers.AppTest;
import com.fenvono.footballers.LevelActivity;
import com.fenvono.footballers.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class SnApiDialogTest extends AppTest {

    /**
     * Launches, passes cancel, opens the level and taps snapiask, returning the level in front.
     */
    private Activity askFriends() {
        device.launch();
        device.tap("cancel");
        device.tap("start");
        device.tap("snapiask");
        return device.front();
    }

    private String text(String id) {
        // Returns null when the view is absent, so a hidden bonus or button can be checked with
        // assertNull.
        return device.find(id) == null ? null : ((TextView) device.find(id)).getText().toString();
    }

    private Intent lastOutside() {
        List<Intent> outside = device.outside();
        return outside.get(outside.size() - 1);
    }

    private void answerFacebook(Activity level, Bundle resultArgs) {
        // Delivers a Facebook share result with these result args, null for the failure case,
        // through the level's onActivityResult.
        shadowOf(level).callOnActivityResult(ShareDialog.REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("com.facebook.platform.protocol.RESULT_ARGS", resultArgs));
        device.settle();
    }

    @Test
    public void facebookShareCarriesTheLevelAndGivesItsBonusOnceFailureShowsError() {
        Activity level = askFriends();
        // Bonuses are 20 for Facebook and 15 each for Twitter and Instagram; VK is not offered
        // outside Russian.
        assertEquals("+ 20", text("fbCoins"));
        assertEquals("+ 15", text("twCoins"));
        assertEquals("+ 15", text("inCoins"));
        assertNull("VK only on a Russian device", device.find("vk"));

        device.tap("facebook");
        // The share carries the link, title, a description with the letter count and the letters,
        // and the picture's URL.
        Intent share = lastOutside();
        assertEquals(ShareDialog.ACTION, share.getAction());
        assertEquals("https://share.example/app", share.getStringExtra("link"));
        assertEquals("Who is this footballer?\n#footballers", share.getStringExtra("title"));
        assertTrue(share.getStringExtra("description"), share.getStringExtra("description").matches("Guess the footballer: \\d letters from [A-Z ]+"));
        assertTrue(share.getStringExtra("image").matches("https://assets\\.example/.*/brands2/brand_\\d\\.jpg"));

        device.back();
        // A result with no args counts as a failure: an error toast and no coins.
        answerFacebook(level, null);
        assertEquals("Could not share. Please try again later.", ShadowToast.getTextOfLatestToast());
        device.tap("facebook");
        // A completed share gives the 20 coins once and hides the bonus; another only says Done!
        // and money stays 220.
        assertTrue(device.done());
        assertEquals("+20 coins", ShadowToast.getTextOfLatestToast());
        assertEquals("220", text("money"));
        assertNull(text("fbCoins"));

        device.tap("facebook");
        assertTrue(device.done());
        assertEquals("Done!", ShadowToast.getTextOfLatestToast());
        assertEquals("220", text("money"));
    }

    @Test
    public void tweetOpensWithMessageLettersAndLinkAndReturningReportsSuccessOnce() throws Exception {
        Activity level = askFriends();
        device.tap("twitter");
        Uri tweet = lastOutside().getData();
        assertEquals("twitter.com", tweet.getHost());
        // The tweet text holds the question, the hashtags and the letter hint, and url points at
        // the app's store page.
        assertTrue(tweet.getQueryParameter("text"), tweet.getQueryParameter("text").matches("Who is this footballer\\? Help me!\n#footballers #quiz\nGuess the footballer: \\d letters from [A-Z ]+"));
        assertEquals("https://play.google.com/store/apps/details?id=com.fenvono.footballers", tweet.getQueryParameter("url"));

        // Returning from Twitter gives its 15 coins; a further resume shows no new toast, so
        // success is reported once.
        device.back();
        assertEquals("+15 coins", ShadowToast.getTextOfLatestToast());
        assertEquals("215", text("money"));
        int toasts = ShadowToast.shownToastCount();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(level);
        device.settle();
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertNull(text("twCoins"));

        // a solved level offers Twitter's bonus again
        device.tap("close");
        java.util.Set<Integer> used = new java.util.HashSet<>();
        // Places the answer through letter buttons, marking each used id so a repeated letter
        // takes a different button.
        for (String letter : brandAnswer(level)) {
            for (int id = 50; ; id++) {
                if (!used.contains(id) && letter.equals(text(String.valueOf(id)))) {
                    used.add(id);
                    device.tap(String.valueOf(id));
                    break;
                }
            }
        }
        device.tap("nextBut");
        device.tap("snapiask");
        assertEquals("+ 15", text("twCoins"));
    }

    private String[] brandAnswer(Activity level) throws Exception {
        // Reads the level's private answer field by reflection.
        java.lang.reflect.Field answer = level.getClass().getDeclaredField("answer");
        answer.setAccessible(true);
        return (String[]) answer.get(level);
    }

    @Test
    @Config(qualifiers = "ru")
    public void vkOnRussianDeviceSignsInUploadsThePictureAndPostsToTheWall() {
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("ru"));
        try {
            askFriends();
            assertEquals("+ 20", text("vkCoins"));
            // VK signs in, uploads the picture and posts once, giving 20 coins; the logged wall
            // post holds the Russian message, a photo attachment and a store link.
            device.tap("vk");
            assertEquals("+20 coins", ShadowToast.getTextOfLatestToast());
            List<ShadowLog.LogItem> posts = ShadowLog.getLogsForTag("VKApiWall");
            assertEquals(1, posts.size());
            assertTrue(posts.get(0).msg, posts.get(0).msg.matches("(?s).*message=Угадай футболиста!\n#footballers, "
                    + "attachments=photo\\d+_\\d+,https://play\\.google\\.com/\\S+"));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    @Config(qualifiers = "ru")
    public void askFriendsOnARussianDeviceOpensBeforeTheSharePictureIsMade() {
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("ru"));
        try {
            device.launch();
            device.tap("cancel");
            // the level's letters and its share picture wait for its window, which is not shown yet
            LevelActivity level = Robolectric.buildActivity(LevelActivity.class).create().start().resume().get();
            // dialogClick is called directly on a level that was never shown, and the SnApiDialog
            // still opens.
            level.dialogClick(level.findViewById(R.id.snapiask));
            assertTrue(((ViewGroup) level.findViewById(R.id.dialog)).getChildAt(0) instanceof SnApiDialog);
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void instagramGetsTheSquarePictureThroughTheFileProviderOrSaysNotInstalled() throws Exception {
        Activity level = askFriends();
        device.tap("instagram");
        // With no activity to take the share, a toast says Instagram is not installed.
        assertEquals("Instagram is not installed", ShadowToast.getTextOfLatestToast());

        ComponentName instagram = new ComponentName("com.instagram.android", "com.instagram.share.ShareHandlerActivity");
        shadowOf(level.getPackageManager()).addActivityIfNotPresent(instagram);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(level.getPackageManager()).addIntentFilterForActivity(instagram, filter);
        device.tap("instagram");
        Intent share = lastOutside();
        assertEquals(instagram, share.getComponent());
        // The picture goes out as a FileProvider content URI for images/shareImage.png under the
        // cache directory.
        assertEquals("content://com.fenvono.footballers.fileprovider/images/shareImage.png",
                share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        Bitmap picture = BitmapFactory.decodeFile(new File(level.getCacheDir(), "images/shareImage.png").getPath());
        // The saved picture is square and 1 to 614 pixels wide, and the share gives 15 coins.
        assertEquals(picture.getWidth(), picture.getHeight());
        assertTrue(picture.getWidth() > 0 && picture.getWidth() <= 614);
        assertEquals("+15 coins", ShadowToast.getTextOfLatestToast());
    }
}
