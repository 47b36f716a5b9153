/*
 * Holds one puzzle row from the brands table, as the _id, answer and color columns in WHAT_SELECT
 * order, and derives its image file name, background color and answer letters. A row built from a
 * null array or one of the wrong length is flagged as an error, and each getter then returns 0 or
 * null instead of reading it. Static helpers turn string arrays into "#"-joined text kept in
 * SharedPreferences and read it back.
 */
package com.fenvono.footballers.logic;

import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.HashMap;

/**
* Row for game footballers
*/
public class Row {
    private String[] self;
    private HashMap<Lang, String> answer = new HashMap<Lang, String>();
    private boolean error = false;

    public static final String[] WHAT_SELECT = {"_id", "answer", "color"};

    public Row(String[] array) {
        generateRow(array);
    }

    private void generateRow(String[] array) {
        // Exactly three values are required, matching WHAT_SELECT; anything else sets error and
        // leaves self null.
        if (array == null || array.length != WHAT_SELECT.length) {
            error = true;
        } else {
            self = array;

            for (String key : WHAT_SELECT) {
                int i = Arrays.asList(WHAT_SELECT).indexOf(key);
                String value = array[i];
                // A column named like answer_xx would map to Lang xx; the plain "answer" column
                // has no suffix, so it is stored under default_lang.
                if (key.contains("answer")) {
                    String[] tmp_array = key.split("_");
                    if (tmp_array.length > 1) {
                        answer.put(Lang.valueOf(tmp_array[1]), value);
                    } else {
                        answer.put(Lang.default_lang, value);
                    }
                }

            }
        }
    }

    public int getBrandID() {
        // Column 0 is parsed as an int, so a non-numeric id throws NumberFormatException.
        return error ? 0 : Integer.parseInt(self[0]);
    }

    public int getBgColor() {
        return error ? 0 : Integer.parseInt(self[2]);
    }

    public String getAnswer(Lang lang) {
        return error ? null : answer.get(lang);
    }

    public String getImage() {
        // e.g. brand id 12 gives "brand_12.jpg".
        return error ? null : "brand_" + getBrandID() + ".jpg";
    }

    public String[] getLetters(Lang lang) {
        String[] array;
        if (error) {
            array = null;
        } else {
            // The "(?!^)" split yields one string per character; underscores and spaces are
            // dropped, so "REAL MADRID" gives 10 letters.
            String[] tmp = getAnswer(lang).split("(?!^)");
            array = new String[0];
            for (String str : tmp) {
                if (str.equals("_") || str.equals(" ")) continue;
                array = addToArray(array, str);
            }
        }
        return array;
    }

    public boolean getError() {
        return error;
    }

    public static String getStringFromArray(String[] array) {
        StringBuilder sb = new StringBuilder();
        for (String str : array) {
            // Every element gets a trailing "#", e.g. {"A","B"} becomes "A#B#".
            sb.append(str).append("#");
        }
        return sb.toString();
    }

    public static String getButtonsStringFromArray(String[] array) {
        StringBuilder sb = new StringBuilder();
        for (String str : array) {
            sb.append(str).append("");
        }
        return sb.toString();
    }

    public static String setStringToHalf(String str) {
        // Odd lengths are returned unchanged; even ones get "_" after the first half, e.g. "ABCD"
        // becomes "AB_CD".
        if (str.length() % 2 > 0) {
            return str;
        } else {
            int half = str.length() / 2;
            String[] array = str.split("(?!^)");
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < array.length; i++) {
                if (i == half - 1) {
                    sb.append(array[i]).append("_");
                } else {
                    sb.append(array[i]).append("");
                }
            }
            return sb.toString();
        }
    }

    public static void saveArray(SharedPreferences prefs, String sharedPrefsKey, String[] array) {
        prefs.edit().putString(sharedPrefsKey, getStringFromArray(array)).apply();
    }

    public static String[] getSavedArray(SharedPreferences prefs, String sharedPrefsKey) {
        // String.split drops the trailing empty piece, so "A#B#" reads back as {"A","B"}; a
        // missing key yields a one-element array holding "".
        return prefs.getString(sharedPrefsKey, "").split("#");
    }
    
    private String[] addToArray(String[] array, String add) {
        String[] return_array = new String[array.length+1];
        for (int i = 0; i< array.length; i++) {
            return_array[i] = array[i];
        }
        return_array[array.length] = add;
        return return_array;
    }
}
