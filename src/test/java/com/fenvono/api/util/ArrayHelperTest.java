/*
 * Pins down the array helpers' rules: one-based positions with 0 meaning absent, removal of the
 * first match only, appending at the end, shuffles that return the same items while leaving the
 * argument alone, and how Utils.getWhere joins ids.
 */
package com.fenvono.api.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;

public class ArrayHelperTest {
    @Test
    public void positionsAreOneBasedAndDeletionTakesTheFirstMatchOnly() {
        String[] letters = {"K", "A", "K", "A"};
        // The first "A" sits at index 1 and is reported as 2, since positions are one based; 0
        // means no match.
        assertEquals(2, ArrayHelper.findPos(letters, "A"));
        assertEquals(0, ArrayHelper.findPos(letters, "Z"));
        assertTrue(ArrayHelper.find(letters, "K"));
        assertFalse(ArrayHelper.find(letters, "Z"));
        // Only the first "A" goes, so four items become three.
        assertArrayEquals(new String[] {"K", "K", "A"}, ArrayHelper.delFromArray(letters, "A"));
        // With no match the result equals the input.
        assertArrayEquals(letters, ArrayHelper.delFromArray(letters, "Z"));
        assertArrayEquals(new int[] {50, 52}, ArrayHelper.delFromArray(new int[] {50, 51, 52}, 51));
        assertArrayEquals(new String[] {"K", "A", "K", "A", "S"}, ArrayHelper.addToArray(letters, "S"));
    }

    @Test
    public void shuffleKeepsTheItemsAndLeavesTheArgument() {
        // Splitting on "" gives 16 one-letter strings.
        String[] letters = "ABCDEFGHIJKLMNOP".split("");
        String[] shuffled = ArrayHelper.shuffleArray(letters);
        // The argument must keep its order after the shuffle.
        assertEquals("ABCDEFGHIJKLMNOP", String.join("", letters));
        // Sorting the shuffled copy brings back the input, which shows no item was lost or
        // doubled.
        Arrays.sort(shuffled);
        assertArrayEquals(letters, shuffled);
        int[] ids = ArrayHelper.shuffleArray(new int[] {3, 1, 2});
        Arrays.sort(ids);
        assertArrayEquals(new int[] {1, 2, 3}, ids);
    }

    @Test
    public void whereJoinsAsDeprecatedIdIsReadBack() {
        assertArrayEquals(new String[] {"3", "1", "8"}, Utils.getWhere(new String[] {"3", "1", "8"}).split(", "));
        // No ids give an empty string.
        assertEquals("", Utils.getWhere(new String[0]));
    }
}
