/*
 * Exercises the social sharing API end to end through a launched app, with one callback that
 * records every outcome in a list so each test can assert the whole run of results at once. Tests
 * reach the API by enabling the SOCAPI plugin on a launched activity, then drive Google Plus,
 * Facebook, VK and Twitter shares, settling the device between steps so queued work finishes
 * before anything is checked. Sent intents are read back from the device's outside list, tracker
 * hits from the log, and uploads from the test server's recorded requests.
 */
package com.fenvono.api.soc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.TextView;

import com.facebook.share.widget.ShareDialog;
import com.fenvono.api.Plugins;
import com.fenvono.api.plugins.Soc;
import com.fenvono.api.soc.twitter.TW;
import com.fenvono.footballers.AppTest;
import com.fenvono.footballers.global.SocConfigHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class SocAPITest extends AppTest {
    /**
     * Holds one entry per callback, in arrival order; it belongs to the test instance, so each
     * test starts with it empty and asserts on its toString, such as "[success]".
     */
    private final List<String> results = new ArrayList<>();
    /**
     * Adds "success" for a finished share and the error's name otherwise, so one failed share
     * followed by one good share reads "[INTERNET_CONNECTION_FAILED, success]".
     */
    private final SocCallback callback = new SocCallback() {
        @Override
        public void onSuccess(String message) {
            results.add("success");
        }

        @Override
        public void onError(SocErrors socError) {
            results.add(socError.toString());
        }
    };

    /**
     * Casts the activity to the app's base activity and the plugin it returns to Soc, so a
     * ClassCastException follows if either is of another kind.
     */
    private SocAPI socApi(Activity activity) throws Exception {
        return ((Soc) ((com.fenvono.api.BaseActivity) activity).enablePlugin(Plugins.SOCAPI, SocConfigHelper.getInstance())).getAPI();
    }

    /**
     * Returns the newest intent the app sent outside itself; with none sent the index is -1 and
     * the get throws.
     */
    private Intent lastOutside() {
        return device.outside().get(device.outside().size() - 1);
    }

    /**
     * Cuts each Tracker log line down to "category action;" with the regex groups, so a line
     * holding "&ea=click" and then "&ec=sharing on GP," adds "sharing on GP click;". Lines the
     * pattern does not match are added whole.
     */
    private String hits() {
        StringBuilder all = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker"))
            all.append(item.msg.replaceAll(".*&ea=(\\w+).*&ec=([\\w ]+),.*", "$2 $1;"));
        return all.toString();
    }

    @Test
    public void shareChecksTheConnectionFirstShowsProgressAndTracksGooglePlusStartedForItsResult() throws Exception {
        Activity menu = device.launch();
        // Closes the dialog shown at launch, so the dialog list afterwards holds only what the
        // share opens.
        device.tap("cancel");
        SocAPI api = socApi(menu);
        ConnectivityManager cm = (ConnectivityManager) menu.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the live network info so the connection can be restored after the offline case.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        api.share(SocType.GP, callback, new SocBuilder().setMessage("m"));
        // The progress dialog is already up when share returns; the connection failure is only
        // delivered once the device settles.
        assertFalse("progress shown", device.dialogs().isEmpty());
        device.settle();
        assertEquals("[INTERNET_CONNECTION_FAILED]", results.toString());
        assertTrue("progress hidden", device.dialogs().isEmpty());

        // Back online, but no Google Plus activity exists yet, so the share fails with
        // APP_NOT_INSTALLED.
        shadowOf(cm).setActiveNetworkInfo(online);
        api.share(SocType.GP, callback, new SocBuilder().setMessage("m"));
        device.settle();
        assertEquals("[INTERNET_CONNECTION_FAILED, APP_NOT_INSTALLED]", results.toString());

        ComponentName plus = new ComponentName("com.google.android.apps.plus", "com.google.android.apps.plus.ShareActivity");
        // Registers an activity that accepts ACTION_SEND with text/plain, so the next share has a
        // target to resolve to.
        shadowOf(menu.getPackageManager()).addActivityIfNotPresent(plus);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(menu.getPackageManager()).addIntentFilterForActivity(plus, filter);
        api.share(SocType.GP, callback, new SocBuilder().setMessage("m").setUrl("https://l"));
        device.settle();
        // The message and the URL go into the text extra joined by a newline.
        assertEquals("m\nhttps://l", lastOutside().getStringExtra(Intent.EXTRA_TEXT));
        // Stands in for the Google Plus screen returning OK on the API's request code; success and
        // the hidden progress follow only from this result.
        shadowOf(menu).callOnActivityResult(SocAPI.GP_REQUEST_CODE, Activity.RESULT_OK, null);
        device.settle();
        assertEquals("[INTERNET_CONNECTION_FAILED, APP_NOT_INSTALLED, success]", results.toString());
        assertTrue("progress hidden", device.dialogs().isEmpty());
        // The hits hold two clicks for three shares, so one share logs no tracker hit; the other
        // two log a click and then error or success.
        assertEquals("sharing on GP click;sharing on GP error;sharing on GP click;sharing on GP success;", hits());
    }

    @Test
    public void coinsDialogFacebookSignsInPostsAndGivesItsBonusAndABitmapIsUploadedFirst() throws Exception {
        device.launch();
        device.tap("cancel");
        device.tap("start");
        Activity level = device.front();
        // the money button's android:onClick (its spoiler is inflated on the base context)
        ((com.fenvono.footballers.LevelActivity) level).dialogClick(level.findViewById(com.fenvono.footballers.R.id.money));
        // Settling lets the coins dialog opened by the money button appear, so its buttons can be
        // tapped.
        device.settle();
        // The facebook button opens the Facebook share dialog, whose intent carries the app's link
        // and title as extras.
        device.tap("facebook");
        Intent share = lastOutside();
        assertEquals(ShareDialog.ACTION, share.getAction());
        assertEquals("https://share.example/app", share.getStringExtra("link"));
        assertEquals("Footballers", share.getStringExtra("title"));
        // Stands in for a finished Facebook share with an empty result bundle; once settled, this
        // grants the 30-coin bonus.
        shadowOf(level).callOnActivityResult(ShareDialog.REQUEST_CODE, Activity.RESULT_OK,
                new Intent().putExtra("com.facebook.platform.protocol.RESULT_ARGS", new Bundle()));
        device.settle();
        assertEquals("+30 coins", ShadowToast.getTextOfLatestToast());
        // The balance reads 230, 30 above what it was before the bonus.
        assertEquals("230", ((TextView) level.findViewById(com.fenvono.footballers.R.id.money)).getText().toString());
        // This share had no bitmap, so nothing was uploaded.
        assertTrue(server.requests("upload").isEmpty());

        // A bitmap is first uploaded to the server; only then is the share sent, with its image
        // extra pointing at the stored file, which for the first upload is uploads/0.png.
        socApi(level).share(SocType.FB, callback, new SocBuilder().setUrl("https://l")
                .setBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        device.settle();
        assertEquals(1, server.requests("upload").size());
        assertEquals(server.url() + "uploads/0.png", lastOutside().getStringExtra("image"));
    }

    @Test
    public void vkWithOnlyAnImageUrlDownloadsItUploadsItAndPosts() throws Exception {
        // VK is given a remote image URL, which the API downloads and uploads before posting.
        SocAPI api = socApi(device.launch());
        api.share(SocType.VK, callback, new SocBuilder().setMessage("m").setUrl("https://l").setImage(server.url() + "img/ad7.png"));
        device.settle();
        assertEquals("[success]", results.toString());
        String post = ShadowLog.getLogsForTag("VKApiWall").get(0).msg;
        // The logged post attaches the uploaded photo, as "photo" followed by two numbers joined
        // by an underscore, and then the link.
        assertTrue(post, post.matches(".*message=m, attachments=photo\\d+_\\d+,https://l"));

        // with no picture at all, the link alone is attached
        api.share(SocType.VK, callback, new SocBuilder().setMessage("m").setUrl("https://l"));
        // Each share adds its own log line, so the second post is read at index 1.
        device.settle();
        assertEquals("[success, success]", results.toString());
        post = ShadowLog.getLogsForTag("VKApiWall").get(1).msg;
        assertTrue(post, post.matches(".*message=m, attachments=https://l"));
    }

    @Test
    public void aTweetWithoutALinkItCanOpenIsReportedAsAnError() throws Exception {
        // Without a link the tweet dialog has nothing to open and reports OTHER at once, with no
        // settle needed.
        new TW(socApi(device.launch())).shareDialog(callback, new SocBuilder().setMessage("m"));
        assertEquals("[OTHER]", results.toString());
    }
}
