package com.fenvono.api.soc;

import android.util.Log;

import com.fenvono.api.curl.HTTPHelper;
import com.fenvono.api.curl.HTTPListener;
import com.fenvono.api.json.JSON;
import com.fenvono.api.soc.twitter.TW;

/**
 * Class for getting default share messages from server
 */
public class SocAPIHelper {

    /**
     * Slots are FB=0, VK=1, TW=2, GP=3; every switch below and parseJson must keep this order.
     */
    private final int SOCTYPES_COUNT = 4;
    private final int API_VERSION = 1;
    private HTTPHelper HTTP;
    private SocArray[] socArray, defaultSocArray;
    private String postParams;
    private boolean loaded, debug;

    /**
     * SocAPIHelper constructor
     */
    public SocAPIHelper(HTTPHelper HTTP, String postParams) {
        // Both arrays start with empty strings, so the getters return "" before any load.
        this.postParams = postParams;
        this.HTTP = HTTP;
        this.loaded = false;
        defaultSocArray = new SocArray[SOCTYPES_COUNT];
        socArray = new SocArray[SOCTYPES_COUNT];
        for (int i = 0; i < SOCTYPES_COUNT; i++) {
            defaultSocArray[i] = new SocArray();
            socArray[i] = new SocArray();
        }
    }

    /**
     * Turn debug mode on
     *
     * @param debug param to pass (By default: debug = false)
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Need for building socAPIHelper
     *
     * @return builded socAPSocAPIHelper
     */
    public SocAPIHelper create() {
        // Every default setter calls this, so values loaded from the server are replaced by the
        // defaults and loaded becomes false.
        loadDefault(); // if we change default Soc params we need
        return this;    // load new default soc variables
    }

    /**
     * Set params to post to API
     *
     * @param postParams params to post to API
     * @return builded socAPSocAPIHelper
     */
    public SocAPIHelper setPostParams(String postParams) {
        this.postParams = postParams;
        return create();
    }

    /**
     * Set default soc message for all soctypes
     *
     * @param msg default soc message
     * @return builded socAPSocAPIHelper
     */
    public SocAPIHelper setDefaultMessage(String msg) {
        // Only changes the defaults; the values in use change through the create call below.
        for (int i = 0; i < SOCTYPES_COUNT; i++) {
            defaultSocArray[i].setMessage(msg);
        }
        return create();
    }

    /**
     * Set default image url for all soctypes
     *
     * @param image image url
     * @return builded socAPSocAPIHelper
     */
    public SocAPIHelper setDefaultImage(String image) {
        for (int i = 0; i < SOCTYPES_COUNT; i++) {
            defaultSocArray[i].setImage(image);
        }
        return create();
    }

    /**
     * Set default soc url link for all soctypes
     *
     * @param link soc url link
     * @return builded socAPSocAPIHelper
     */
    public SocAPIHelper setDefaultLink(String link) {
        for (int i = 0; i < SOCTYPES_COUNT; i++) {
            defaultSocArray[i].setLink(link);
        }
        return create();
    }

    /**
     * Set default soc tags for all soctypes
     *
     * @param tags soc tags
     * @return builded socAPSocAPIHelper
     */
    public SocAPIHelper setDefaultTags(String tags) {
        for (int i = 0; i < SOCTYPES_COUNT; i++) {
            defaultSocArray[i].setTags(tags);
        }
        return create();
    }

    /**
     * Set default message for special soctype
     *
     * @param type soctype
     * @param msg  default soc message
     * @return builded socAPSocAPIHelper
     */
    public SocAPIHelper setDefaultMessage(SocType type, String msg) {
        // A type not listed in the switch stays 0 and uses the FB slot.
        int number = 0;
        switch (type) {
            case FB:
                number = 0;
                break;
            case VK:
                number = 1;
                break;
            case TW:
                number = 2;
                break;
            case GP:
                number = 3;
                break;
        }
        defaultSocArray[number].setMessage(msg);
        return create();
    }

    /**
     * Set default image url for special soctype
     *
     * @param type  soctype
     * @param image image url
     * @return builded socAPSocAPIHelper
     */
    public SocAPIHelper setDefaultImage(SocType type, String image) {
        int number = 0;
        switch (type) {
            case FB:
                number = 0;
                break;
            case VK:
                number = 1;
                break;
            case TW:
                number = 2;
                break;
            case GP:
                number = 3;
                break;
        }
        defaultSocArray[number].setImage(image);
        return create();
    }

    /**
     * Set soc url link for special soctype
     *
     * @param type soctype
     * @param link soc link
     * @return builded socAPSocAPIHelper
     */
    public SocAPIHelper setDefaultLink(SocType type, String link) {
        int number = 0;
        switch (type) {
            case FB:
                number = 0;
                break;
            case VK:
                number = 1;
                break;
            case TW:
                number = 2;
                break;
            case GP:
                number = 3;
                break;
        }
        defaultSocArray[number].setLink(link);
        return create();
    }

    /**
     * Set default soc tags for special soc type
     *
     * @param type soctype
     * @param tags soc tags
     * @return builded socAPSocAPIHelper
     */
    public SocAPIHelper setDefaultTags(SocType type, String tags) {
        int number = 0;
        switch (type) {
            case FB:
                number = 0;
                break;
            case VK:
                number = 1;
                break;
            case TW:
                number = 2;
                break;
            case GP:
                number = 3;
                break;
        }
        defaultSocArray[number].setTags(tags);
        return create();
    }

    /**
     * Return soc message for special soc type
     *
     * @param type soctype
     * @return soc message
     */
    public String getMessage(SocType type) {
        // Reads the current value (the server value or the default), not the default array.
        int number = 0;
        switch (type) {
            case FB:
                number = 0;
                break;
            case VK:
                number = 1;
                break;
            case TW:
                number = 2;
                break;
            case GP:
                number = 3;
                break;
        }
        return socArray[number].getMessage();
    }

    /**
     * Return image url for special soc type
     *
     * @param type soctype
     * @return image url
     */
    public String getImage(SocType type) {
        int number = 0;
        switch (type) {
            case FB:
                number = 0;
                break;
            case VK:
                number = 1;
                break;
            case TW:
                number = 2;
                break;
            case GP:
                number = 3;
                break;
        }
        return socArray[number].getImage();
    }

    /**
     * Return soc link for special soc type
     *
     * @param type soctype
     * @return soc link
     */
    public String getLink(SocType type) {
        int number = 0;
        switch (type) {
            case FB:
                number = 0;
                break;
            case VK:
                number = 1;
                break;
            case TW:
                number = 2;
                break;
            case GP:
                number = 3;
                break;
        }
        return socArray[number].getLink();
    }

    /**
     * Return soc tags for special soc type
     *
     * @param type soctype
     * @return soc tags
     */
    public String getTags(SocType type) {
        int number = 0;
        switch (type) {
            case FB:
                number = 0;
                break;
            case VK:
                number = 1;
                break;
            case TW:
                number = 2;
                break;
            case GP:
                number = 3;
                break;
        }
        return socArray[number].getTags();
    }

    /**
     * Return load status
     *
     * @return load status
     */
    public boolean isLoaded() {
        return loaded;
    }

    /**
     * onLoadFinished is called after a server response and also after a server error; in both
     * cases the defaults are loaded first.
     */
    public interface SocAPIHelperListener {
        public void onLoadFinished();

        public void onInetConnectionFailed();
    }

    /**
     * Copies each default field into a new entry, so editing defaults later does not change
     * current values until create runs again.
     */
    private void loadDefault() {
        for (int i = 0; i < SOCTYPES_COUNT; i++) {
            socArray[i] = new SocArray().setMessage(defaultSocArray[i].getMessage()).setImage(defaultSocArray[i].getImage())
                    .setLink(defaultSocArray[i].getLink()).setTags(defaultSocArray[i].getTags());
        }
        loaded = false;
    }

    /**
     * Fills the soc entry from "message|image|link|tags", skipping "x" fields
     */
    private void arrayToSoc(int type, String[] array) {
        // split drops trailing empty strings, so "a|b|c|" has length 3 and the entry is skipped
        // entirely.
        if (array != null && array.length == 4) { // if we have needed soc elements
            // A field equal to "x" keeps its default value.
            if (!array[0].equals("x")) {
                // Turns a literal backslash followed by n into a newline, e.g. "Hi\\nall" becomes
                // two lines.
                socArray[type].setMessage(array[0].replaceAll("\\\\n", "\n"));
            }
            if (!array[1].equals("x")) {
                socArray[type].setImage(array[1].replaceAll("\\\\n", "\n"));
            }
            if (!array[2].equals("x")) {
                socArray[type].setLink(array[2].replaceAll("\\\\n", "\n"));
            }
            if (!array[3].equals("x")) {
                socArray[type].setTags(array[3].replaceAll("\\\\n", "\n"));
            }
            // Becomes true when any one entry parses, even if others are skipped.
            loaded = true;
        }
    }

    /**
     * The response must hold the keys FB, VK, TW and GP; each value is "message|image|link|tags".
     */
    private void parseJson(String value) {
        JSON json = new JSON(value);
        String[] array = json.getString("FB").split("\\|");
        arrayToSoc(0, array);
        array = json.getString("VK").split("\\|");
        arrayToSoc(1, array);
        array = json.getString("TW").split("\\|");
        arrayToSoc(2, array);
        array = json.getString("GP").split("\\|");
        arrayToSoc(3, array);
    }

    /**
     * Load messages with default messages, images, etc.
     */
    public void load(final SocAPIHelperListener lst) {
        // apiversion is always appended, so postParams must not end in a way that breaks the "&"
        // join.
        String params = postParams + "&apiversion=" + API_VERSION;   // and get all needed soc messages, images, etc.
        HTTP.helperFunc(new HTTPListener() {
            @Override
            public void onSuccess(String value) {
                if (debug) Log.d(SocAPI.LOGTAG, "Helper response: " + value);
                // Resets to defaults before parsing, so fields marked "x" or skipped entries fall
                // back to the defaults, not to older server values.
                loadDefault();  // then load default soc messages, etc.
                parseJson(value);
                if (lst != null) lst.onLoadFinished();
            }

            @Override
            public void onError(String message) {
                loadDefault();
                if (lst != null) lst.onLoadFinished();
            }

            @Override
            public void onInetConnectionFailed() {
                if (lst != null) lst.onInetConnectionFailed();
            }
        }, HTTP.getL(6), params, HTTP.getU(6));
    }

    public String makeMessage(SocType type) {
        return makeMessage(type, getMessage(type));
    }

    /**
     * Appends the tags on a new line; for TW they are added only if the length check on message
     * plus tags returns 0 or more.
     */
    public String makeMessage(SocType type, String message) {
        String returns = message, tags = getTags(type);
        if (!tags.isEmpty()) {
            if (type == SocType.TW) {
                String tempMessage = returns + "\n" + tags;
                // The check counts the link and image as well, since they are part of the tweet.
                int checkLength = TW.calculateTweetLength(new SocBuilder().setUrl(getLink(type)).setImage(getImage(type)), tempMessage);
                if (checkLength >= 0) {
                    returns += "\n" + tags;
                }
            } else {
                returns += "\n" + tags;
            }
        }
        return returns;
    }

    /**
     * Builds from current values; the title is left as "".
     */
    public SocBuilder getSocBuilder(SocType type) {
        return new SocBuilder().setMessage(makeMessage(type)).setUrl(getLink(type)).setImage(getImage(type));
    }
}
