package com.fenvono.api.soc.twitter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.net.URL;

/**
 * Tweet composer: opens the twitter web intent with text and link
 */
public class TWComposer {
    private static final String LOGTAG = "TWComposer";
    private static final String TWEET_URL = "https://twitter.com/intent/tweet";

    private TWComposer() {
    }

    public static class Builder {
        private Context context;
        private String text = "";
        private URL url;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder text(String text) {
            this.text = text == null ? "" : text;
            return this;
        }

        public Builder url(URL url) {
            this.url = url;
            return this;
        }

        // intent for the tweet page
        public Intent createIntent() {
            String link = TWEET_URL + "?text=" + Uri.encode(text);
            if (url != null)
                link += "&url=" + Uri.encode(url.toString());
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            if (!(context instanceof Activity))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intent;
        }

        public void show() {
            try {
                context.startActivity(createIntent());
            } catch (ActivityNotFoundException e) {
                Log.d(LOGTAG, "No activity to show tweet: " + e.getMessage());
            }
        }
    }
}
