/*
 * Checks the sharing rules that need no live share: how the helper merges the server's texts with
 * local defaults for each network, how much room a tweet leaves for text, and how the share
 * builder names the parts it is missing. The helper is loaded from the test server and settled
 * before anything is read from it.
 */
package com.fenvono.api.soc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;

import com.fenvono.api.curl.HTTPHelper;
import com.fenvono.api.soc.exception.ShareRequiredException;
import com.fenvono.api.soc.twitter.TW;
import com.fenvono.footballers.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SocRulesTest extends AppTest {

    @Test
    public void helperParsesEachNetworkKeepingDefaultsForXAndAddsTagsTheTweetHasRoomFor() {
        // Defaults are set before loading; the FB link set later overrides the common link for
        // that network alone, while TW keeps the common one.
        SocAPIHelper helper = new SocAPIHelper(new HTTPHelper(RuntimeEnvironment.getApplication()), "type=1")
                .setDefaultLink("https://l").setDefaultMessage("M").setDefaultImage("https://i.png")
                .setDefaultLink(SocType.FB, "https://f");
        // Loading fetches from the test server, so the device must settle before isLoaded turns
        // true.
        helper.load(null);
        device.settle();
        assertTrue(helper.isLoaded());
        assertEquals("Who is this footballer?", helper.getMessage(SocType.FB));
        assertEquals("https://f", helper.getLink(SocType.FB));
        assertEquals("https://l", helper.getLink(SocType.TW));
        assertEquals("#footballers #quiz", helper.getTags(SocType.TW));
        // GP comes back with the default message "M" where no server text replaced it.
        assertEquals("M", helper.makeMessage(SocType.GP));

        // The builder gathers message with tags, link and image for one network, with the defaults
        // filling the gaps.
        SocBuilder vk = helper.getSocBuilder(SocType.VK);
        assertEquals("Угадай футболиста!\n#footballers", vk.getMessage());
        assertEquals("https://l", vk.getUrl());
        assertEquals("https://i.png", vk.getImage());

        // The tweet is the message with its tags on a new line.
        assertEquals("Who is this footballer? Help me!\n#footballers #quiz", helper.makeMessage(SocType.TW));
        String fits = new String(new char[74]).replace('\0', 'a');
        // A 74-character text still leaves room for the newline and the 18-character tags; one
        // more character and the tags are dropped whole.
        assertEquals(fits + "\n#footballers #quiz", helper.makeMessage(SocType.TW, fits));
        String tooLong = fits + "a";
        assertEquals(tooLong, helper.makeMessage(SocType.TW, tooLong));
        // FB keeps its own tag at that length, so the dropping applies to TW alone.
        assertEquals(tooLong + "\n#footballers", helper.makeMessage(SocType.FB, tooLong));

        // the defaults come back whole, as they were before the server's texts
        helper.create();
        assertEquals("M", helper.getMessage(SocType.FB));
        assertEquals("https://f", helper.getLink(SocType.FB));
    }

    @Test
    public void tweetLengthLeavesRoomForImageAndLink() {
        // With no link or image the result is 137, the 3 characters of "abc" below 140; a link and
        // an image take 47 more, giving 90.
        assertEquals(137, TW.calculateTweetLength(new SocBuilder(), "abc"));
        assertEquals(90, TW.calculateTweetLength(new SocBuilder().setUrl("u").setImage("i"), "abc"));
        // A bitmap and the builder's 4-character message give 113, which is 27 below 140.
        assertEquals(113, TW.calculateTweetLength(new SocBuilder().setMessage("abcd")
                .setBitmap(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))));
    }

    @Test
    public void shareBuilderNamesEachMissingElement() throws Exception {
        ShareBuilder share = new ShareBuilder();
        // An empty message and a null image count as missing, and the title is never built, so all
        // three flags are collected before the throw.
        share.buildShare();
        share.buildMessage("");
        share.buildUrl("https://l");
        share.buildImage((String) null);
        try {
            share.getShareElements();
            fail();
        } catch (ShareRequiredException e) {
            // The flags are joined in the order message, title, image.
            assertEquals(ShareBuilder.MESSAGE_REQUIRED + ShareBuilder.TITLE_REQUIRED + ShareBuilder.IMAGE_REQUIRED, e.getShareRequired());
        }
        share.buildMessage("m");
        share.buildTitle("t");
        share.buildImage("https://i.png");
        assertEquals("m", share.getShareElements().getMessage());
    }
}
