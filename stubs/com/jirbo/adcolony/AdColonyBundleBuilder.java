// Stand-in for AdColony's AdMob mediation AdColonyBundleBuilder: builds its (empty) network extras.
package com.jirbo.adcolony;

import android.os.Bundle;

public class AdColonyBundleBuilder {
    public static Bundle build() {
        return new Bundle();
    }
}
