// Stand-in for the Facebook SDK's CallbackManager: results of the local sign-in need no forwarding.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            // This always returns false, where the SDK returns true for results it handles.
            return (requestCode, resultCode, data) -> false;
        }
    }
}
