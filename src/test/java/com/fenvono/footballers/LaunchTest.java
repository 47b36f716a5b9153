/*
 * Launches the app from its launcher against the test server and checks that the Menu ends up in
 * front, showing level 1 and the starting 200 coins.
 */
package com.fenvono.footballers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;

public class LaunchTest extends AppTest {
    @Test
    public void launcherShowsSplashThenMenuAtLevelOneWith200Coins() {
        Activity menu = device.launch();
        assertTrue(menu instanceof Menu);
        assertEquals("1", ((TextView) menu.findViewById(R.id.level)).getText().toString());
        assertEquals("200", ((TextView) menu.findViewById(R.id.money)).getText().toString());
    }
}
