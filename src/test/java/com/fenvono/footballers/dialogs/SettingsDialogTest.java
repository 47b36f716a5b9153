/*
 * Checks the settings dialog opened from the Menu: its vibration, sound and push toggles and the
 * game reset. Each toggle is checked both on its switch and in the GameActivity's stored setting,
 * and reopening the dialog must show the stored values again.
 */
package com.fenvono.footballers.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;
import android.widget.TextView;

import com.fenvono.footballers.AppTest;
import com.fenvono.footballers.R;
import com.fenvono.footballers.global.GameActivity;

import org.junit.Test;

public class SettingsDialogTest extends AppTest {
    private GameActivity menu;

    private void open() {
        assertTrue(device.tap("settings"));
    }

    private boolean on(int id) {
        return ((CompoundButton) menu.findViewById(id)).isChecked();
    }

    private String text(int id) {
        return ((TextView) menu.findViewById(id)).getText().toString();
    }

    @Test
    public void togglesStoreTheirSettingsAndShowThemAgain() {
        menu = (GameActivity) device.launch();
        device.tap("cancel");
        open();
        // All three start on; one tap each turns the stored settings off.
        assertTrue(on(R.id.vibration) && on(R.id.sound) && on(R.id.push));
        device.tap("vibration");
        device.tap("sound");
        device.tap("push");
        assertFalse(menu.isVibroActive() || menu.isSoundActive() || menu.isPushActive());
        device.tap("close");
        open();
        // Reopened, the switches show the stored off states, and turning sound back on stores it
        // at once.
        assertFalse(on(R.id.vibration) || on(R.id.sound) || on(R.id.push));
        device.tap("sound");
        assertTrue(menu.isSoundActive());
    }

    @Test
    public void resetAsksThenYesPutsCoinsAndLevelBackAndNoKeepsThem() {
        menu = (GameActivity) device.launch();
        device.tap("cancel");
        // setMoney adds, so 200 becomes 700; with LEVEL1 3 and NOW_ID1 4 stored, onRefreshScreen
        // makes the Menu show level 4.
        menu.setMoney(500);
        menu.getSharedPrefs().edit().putInt("LEVEL1", 3).putInt("NOW_ID1", 4).commit();
        menu.onRefreshScreen();
        open();
        device.tap("reset");
        assertEquals(menu.getString(R.string.RESET_GAME_DIALOG), ((TextView) device.find("message")).getText().toString());
        // button2 refuses the reset, leaving 700 coins and level 4.
        device.tap("button2");
        assertEquals("700", text(R.id.money));
        assertEquals("4", text(R.id.level));
        device.tap("reset");
        // button1 accepts: coins back to 200, current footballer 0, level 1, and the dialog
        // closes.
        device.tap("button1");
        assertEquals(200, menu.getMoney());
        assertEquals(0, menu.getNowID(1));
        assertEquals("200", text(R.id.money));
        assertEquals("1", text(R.id.level));
        assertNull(menu.findViewById(R.id.dl_title));
    }
}
