/*
 * Writes every value kind through the obscuring wrapper and checks that the raw store holds none
 * of them in plain form. Reading through a second wrapper over the same raw preferences then gives
 * the values back unchanged, so they come from the stored data alone. Keys that are absent,
 * written plainly or stored as another kind fall back to the caller's default.
 */
package com.fenvono.api.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ObscuredSharedPreferencesTest {
    @Test
    public void valuesAreStoredObscuredAndReadBackUnchanged() {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences raw = app.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // commit writes synchronously, so the raw store holds every value before it is scanned.
        new ObscuredSharedPreferences(app, raw).edit().putInt("MONEY", 167).putLong("DailyBonusTimer", 86400000L)
                .putBoolean("SOUND", false).putFloat("F", 1.5f).putString("Letters1", "MESSI")
                .putStringSet("S", new HashSet<>(Arrays.asList("a", "b"))).commit();
        for (Map.Entry<String, ?> e : raw.getAll().entrySet()) {
            // Each raw value is matched against every written value in plain text, the set
            // included as "[a, b]".
            assertFalse(e.getKey(), String.valueOf(e.getValue()).matches(".*(167|86400000|false|1\\.5|MESSI|\\[a, b\\]).*"));
        }
        // A new wrapper keeps no state from the writing one.
        SharedPreferences prefs = new ObscuredSharedPreferences(app, raw);
        assertEquals(167, prefs.getInt("MONEY", 0));
        assertEquals(86400000L, prefs.getLong("DailyBonusTimer", 0L));
        assertFalse(prefs.getBoolean("SOUND", true));
        assertEquals(1.5f, prefs.getFloat("F", 0f), 0f);
        assertEquals("MESSI", prefs.getString("Letters1", ""));
        assertEquals(new HashSet<>(Arrays.asList("a", "b")), prefs.getStringSet("S", null));
        // getAll returns the decoded value, not the raw one.
        assertEquals("MESSI", prefs.getAll().get("Letters1"));
        // absent, plainly stored or of another kind: the default
        raw.edit().putInt("PLAIN", 5).putString("TEXT", "5").commit();
        // An int written plainly cannot be read through the wrapper, so the default 9 comes back.
        assertEquals(9, prefs.getInt("PLAIN", 9));
        assertEquals(9, prefs.getInt("TEXT", 9));
        // A key stored as a string, asked for as an int, also gives the default.
        assertEquals(9, prefs.getInt("Letters1", 9));
        assertTrue(prefs.getBoolean("NONE", true));
    }
}
