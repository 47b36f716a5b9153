package com.fenvono.footballers.logic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RowTest {
    @Test
    public void answerLettersSkipTheLineBreakAndTheImageFollowsTheId() {
        // The fields are id, answer and a third value. The underscore in the answer is the line
        // break, so it is not a letter.
        Row row = new Row(new String[] {"8", "CRISTIANO_RONALDO", "-1"});
        assertEquals("CRISTIANORONALDO", String.join("", row.getLetters(Lang.default_lang)));
        assertEquals("CRISTIANO_RONALDO", row.getAnswer(Lang.default_lang));
        // The image name is built from the id, so id 8 gives brand_8.jpg.
        assertEquals("brand_8.jpg", row.getImage());
        assertEquals(8, row.getBrandID());
        // A null row, or one with only two fields, is flagged as an error and gives no letters and
        // no image.
        for (Row bad : new Row[] {new Row(null), new Row(new String[] {"1", "MESSI"})}) {
            assertTrue(bad.getError());
            assertNull(bad.getLetters(Lang.default_lang));
            assertNull(bad.getImage());
        }
    }

    @Test
    public void anEvenRowOfLettersSplitsInTwoHalves() {
        // 14 letters are split 7 and 7 around an underscore. An odd count, such as 3, is left
        // whole.
        assertEquals("ABCDEFG_HIJKLMN", Row.setStringToHalf(Row.getButtonsStringFromArray("ABCDEFGHIJKLMN".split(""))));
        assertEquals("ABC", Row.setStringToHalf("ABC"));
    }

    @Test
    public void savedArraysComeBackWithTheirBlanksAndAClearedOneIsShort() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        String[] slots = {"M", " ", "S", " ", "I"};
        // Blank slots (" ") come back in their places.
        Row.saveArray(prefs, "INS_ANSWER1", slots);
        assertArrayEquals(slots, Row.getSavedArray(prefs, "INS_ANSWER1"));
        // LevelActivity takes a saved array as present only when it is longer than 1 (letters: 2)
        Row.saveArray(prefs, "Letters1", new String[] {""});
        // One empty string comes back as an empty array, while a key never saved gives one
        // element.
        assertEquals(0, Row.getSavedArray(prefs, "Letters1").length);
        assertEquals(1, Row.getSavedArray(prefs, "never saved").length);
    }
}
