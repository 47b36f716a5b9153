/*
 * Drives the Menu and the level screen through the device helper the way a player does: opening a
 * level, tapping letter buttons into answer slots, buying hints and moving between screens. Letter
 * buttons are found by the view ids "50" upward and slots by "10" upward, each walk ending at the
 * first id with no view. The expected answer is read from the app's own database row for the
 * footballer shown, so the checks follow whichever footballer the game picks.
 */
package com.fenvono.footballers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvono.api.screen.Screen;
import com.fenvono.api.util.Typefaces;
import com.fenvono.footballers.dialogs.MoneyDialog;
import com.fenvono.footballers.dialogs.SnApiDialog;
import com.fenvono.footballers.global.GameActivity;
import com.fenvono.footballers.logic.Lang;
import com.fenvono.footballers.logic.Row;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/** The Menu and the level screen as a player uses them, from the start command's launch on. */
public class PlayTest extends AppTest {

    /**
     * The activity now in front, cast so its prefs, database, money and current footballer can be
     * read; the cast fails if no GameActivity is in front.
     */
    private GameActivity game() {
        return (GameActivity) device.front();
    }

    private LevelActivity openLevel() {
        return openLevel(0);
    }

    /** Opens the level from the Menu, on this footballer when not 0 (as a kept NOW_ID would). */
    private LevelActivity openLevel(int id) {
        // Cancel is tapped right after the launch, as every Menu test here does; NOW_ID1 is
        // written before start so the level reads it when it opens.
        device.launch();
        device.tap("cancel");
        if (id != 0) game().getSharedPrefs().edit().putInt("NOW_ID1", id).commit();
        assertTrue(device.tap("start"));
        return (LevelActivity) device.front();
    }

    private String[] answer() {
        Cursor c = game().getDB().rawQuery("select _id, answer, color from brands where _id=" + game().getNowID(1), null);
        c.moveToFirst();
        String[] row = {c.getString(0), c.getString(1), c.getString(2)};
        c.close();
        // Row splits the stored answer into the letters the slots expect in the default language.
        return new Row(row).getLetters(Lang.default_lang);
    }

    private String text(String id) {
        return ((TextView) device.find(id)).getText().toString();
    }

    /** Taps the first letter button showing this letter. */
    private void put(String letter) {
        // Walks the letter buttons from id 50 to the first id with no view; a match whose tap
        // returns false is passed over, so another button with the same letter can still be used.
        for (int id = 50; device.find(String.valueOf(id)) != null; id++) {
            if (text(String.valueOf(id)).equals(letter) && device.tap(String.valueOf(id))) return;
        }
        throw new AssertionError("no letter button " + letter);
    }

    private String slots() {
        StringBuilder sb = new StringBuilder();
        // An empty slot shows as '.', so with answer ABC and only B placed in the middle slot this
        // returns ".B.".
        for (int id = 10; device.find(String.valueOf(id)) != null; id++) sb.append(text(String.valueOf(id)).isEmpty() ? "." : text(String.valueOf(id)));
        return sb.toString();
    }

    private void solve() {
        for (String s : answer()) put(s);
    }

    private String wrongLetter() {
        for (int id = 50; device.find(String.valueOf(id)) != null; id++) {
            String s = text(String.valueOf(id));
            // A letter found nowhere in the answer, so placing it always makes the answer wrong;
            // for CRISTIANORONALDO a button showing B would qualify.
            if (!s.isEmpty() && !String.join("", answer()).contains(s)) return s;
        }
        throw new AssertionError("no wrong letter");
    }

    private void setCoins(int coins) {
        // setMoney takes the change, not the total: at 200 coins setCoins(50) passes -150.
        game().setMoney(coins - game().getMoney());
    }

    private String getString(int id) {
        return device.front().getString(id);
    }

    private String collectLetters() {
        String letters = "";
        // Joins every letter button's text in id order, so later checks can tell whether the pool
        // came back unchanged.
        for (int id = 50; device.find(String.valueOf(id)) != null; id++) letters += text(String.valueOf(id));
        return letters;
    }

    private void confirm() {
        // button1 is the dialog's first button; the one-second wait lets what the confirmation
        // starts finish before the next check.
        assertTrue(device.tap("button1"));
        device.waitFor(Duration.ofSeconds(1));
    }

    private int disabledLetters() {
        int n = 0;
        for (int id = 50; device.find(String.valueOf(id)) != null; id++) if (!device.find(String.valueOf(id)).isEnabled()) n++;
        return n;
    }

    /** The slots' text colours: G for a hint's green, . for any other. */
    private String greens() {
        StringBuilder sb = new StringBuilder();
        for (int id = 10; device.find(String.valueOf(id)) != null; id++) sb.append(((TextView) device.find(String.valueOf(id))).getCurrentTextColor() == Color.GREEN ? "G" : ".");
        return sb.toString();
    }

    @Test
    public void closingTheLevelAndTheMenuLeavesNothingOfThemRunning() {
        openLevel();
        // The first back returns to the Menu and the second leaves no activity in front.
        device.back();
        assertTrue(device.front() instanceof Menu);
        device.back();
        assertNull(device.front());
        // their hints' and ad icons' blinks, each set again every few seconds, are over
        device.waitFor(Duration.ofSeconds(20));
        // ZERO here means the main looper holds no pending task, so no blink rescheduled itself
        // after both screens closed.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void menuStartsOverWithPlayAgainOnceEveryFootballerIsSolved() {
        openLevel();
        Set<Integer> seen = new HashSet<>();
        // Each pass must show a footballer not seen before; after the eighth nextBut the Menu is
        // in front, so eight solves finish the game.
        for (int n = 0; n < 8; n++) {
            assertTrue("footballer shown twice", seen.add(game().getNowID(1)));
            solve();
            assertTrue(device.tap("nextBut"));
        }
        Menu menu = (Menu) device.front();
        // The finished game shows PLAY_AGAIN on the start button, keeps level 8 and shows the
        // end-game view.
        assertEquals(getString(R.string.PLAY_AGAIN), text("start"));
        // the Play button: 60% of the screen wide (percent_width), in the asset font (customFont)
        assertEquals((int) (Screen.getInstance().getWIDTH() * 60f / 100f), device.find("start").getLayoutParams().width);
        assertSame(Typefaces.get(menu, "fonts/DejaVuSansMono-Bold.ttf"), ((TextView) device.find("start")).getTypeface());
        assertEquals("8", text("level"));
        assertNotNull(menu.findViewById(R.id.endGameV).getBackground());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.endGame).getVisibility());
        // Playing again starts over at level 1 and opens a level; back on the Menu the button
        // reads PLAY once more.
        assertTrue(device.tap("start"));
        assertEquals("1", text("level"));
        assertTrue(device.front() instanceof LevelActivity);
        device.back();
        assertEquals(getString(R.string.PLAY), text("start"));
        assertEquals("1", text("level"));
    }

    @Test
    public void levelPlacesLettersAndARightAnswerEarnsCoinsLevelAndNext() {
        // Footballer 8 is CRISTIANORONALDO, 16 letters, whose slots split into a line of 9 and a
        // line of 7.
        LevelActivity level = openLevel(8);
        String[] answer = answer();
        assertEquals("CRISTIANORONALDO", String.join("", answer));
        assertNotNull(((ImageView) level.findViewById(R.id.carlogo)).getDrawable());
        ViewGroup lines = (ViewGroup) device.find("10").getParent().getParent();
        assertEquals(2, lines.getChildCount());
        assertEquals(9, ((ViewGroup) lines.getChildAt(0)).getChildCount());
        assertEquals(7, ((ViewGroup) lines.getChildAt(1)).getChildCount());
        // Slot ids run 10 to 25 for the 16 letters, so id 26 has no view.
        assertNull(device.find(String.valueOf(10 + answer.length)));
        String letters = collectLetters();
        assertTrue(letters.length() >= 14);
        for (String s : answer) assertTrue(letters.contains(s));
        ViewGroup rows = (ViewGroup) device.find("50").getParent().getParent();
        assertEquals(2, rows.getChildCount());

        // Tapping a filled slot empties it and returns its letter, leaving the pool's text as it
        // was.
        put(answer[0]);
        assertEquals(answer[0], text("10"));
        assertTrue(device.tap("10"));
        assertEquals("", text("10"));
        assertEquals(letters, collectLetters());

        // Solving earns 10 coins, 200 to 210, and raises the level from 1 to 2.
        solve();
        assertEquals("210", text("money"));
        assertEquals("2", text("level"));
        int shown = level.getNowID(1);
        // nextBut moves to another, non-zero footballer whose slots start empty.
        assertTrue(device.tap("nextBut"));
        assertNotEquals(0, level.getNowID(1));
        assertNotEquals(shown, level.getNowID(1));
        assertEquals("", text("10"));
    }

    @Test
    public void wrongAnswerVibratesAndTheSecondAsksFriends() {
        LevelActivity level = openLevel();
        String[] answer = answer();
        // The first slot gets a wrong letter and all others the right ones, so only the first
        // place is wrong.
        put(wrongLetter());
        for (int i = 1; i < answer.length - 1; i++) put(answer[i]);
        for (int id = 50; ; id++) {
            if (text(String.valueOf(id)).equals(answer[answer.length - 1])) {
                // The last letter is clicked directly and the looper then idled by hand for 150
                // ms, so slot 11 is caught while still red; a second later it is white again.
                device.find(String.valueOf(id)).performClick();
                break;
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals(Color.RED, ((TextView) device.find("11")).getCurrentTextColor());
        device.waitFor(Duration.ofSeconds(1));
        assertEquals(Color.WHITE, ((TextView) device.find("11")).getCurrentTextColor());
        Vibrator vibrator = (Vibrator) level.getSystemService(Context.VIBRATOR_SERVICE);
        // The pattern is no delay, 150 ms on, 100 ms off, 150 ms on.
        assertArrayEquals(new long[] {0, 150, 100, 150}, shadowOf(vibrator).getPattern());
        assertEquals("1", text("level"));
        assertNull(device.find("nextBut"));
        // Emptying slot 10 and placing another wrong letter makes a second wrong answer, which
        // opens the SnApiDialog in the level's dialog container.
        assertTrue(device.tap("10"));
        put(wrongLetter());
        device.waitFor(Duration.ofSeconds(1));
        assertTrue(((ViewGroup) level.findViewById(R.id.dialog)).getChildAt(0) instanceof SnApiDialog);
    }

    @Test
    public void leavingAndComingBackKeepsTheLevelAndALanguageChangeStartsItsLettersAfresh() {
        openLevel();
        String[] answer = answer();
        // Hint 1 is bought first so one slot holds a green letter before leaving.
        assertTrue(device.tap("hint1"));
        confirm();
        String wrong = wrongLetter();
        put(wrong);
        int id = game().getNowID(1);
        String letters = collectLetters(), slots = slots(), greens = greens();
        // The wrong letter is not in the answer, so indexOf finds the slot it went into and never
        // the hint's slot.
        int hint = greens.indexOf('G'), placed = slots.indexOf(wrong);
        assertEquals(answer[hint], slots.substring(hint, hint + 1));
        // Back to the Menu and start again: the same footballer, pool, slots and green hint must
        // come back.
        device.back();
        assertTrue(device.front() instanceof Menu);
        assertTrue(device.tap("start"));
        assertEquals(id, game().getNowID(1));
        assertEquals(letters, collectLetters());
        assertEquals(slots, slots());
        assertEquals(greens, greens());
        // Emptying the wrong letter's slot leaves only the hint's letter placed and puts the wrong
        // letter back in the pool.
        assertTrue(device.tap(String.valueOf(10 + placed)));
        assertEquals(answer[hint], slots().replace(".", ""));
        assertTrue(collectLetters().contains(wrong));

        assertTrue(device.tap("backbut"));
        // A changed LAST_LANG1 reopens the same footballer with every slot empty and no letter
        // turned off.
        game().getSharedPrefs().edit().putString("LAST_LANG1", "ru").commit();
        assertTrue(device.tap("start"));
        assertEquals(id, game().getNowID(1));
        assertTrue(slots().matches("\\.+"));
        assertEquals(0, disabledLetters());
    }

    @Test
    public void hintOneTakesOutTheWrongLetterAndPlacesARightOneInGreen() {
        openLevel();
        String[] answer = answer();
        put(wrongLetter());
        for (int i = 1; i < answer.length; i++) put(answer[i]);
        device.waitFor(Duration.ofSeconds(1));
        assertTrue(device.tap("hint1"));
        assertEquals(getString(R.string.HINT_ONE), ((TextView) device.find("message")).getText().toString());
        // Offering hint 1 leaves log lines under the AdColonyVideoAd tag.
        assertFalse(ShadowLog.getLogsForTag("AdColonyVideoAd").isEmpty());
        confirm();
        assertEquals(String.join("", answer), slots());
        assertEquals(Color.GREEN, ((TextView) device.find("10")).getCurrentTextColor());
        assertEquals("2", text("level"));
        // Hint 1 costs 60 coins and completes the answer, which earns the usual 10: 200 - 60 + 10
        // = 150.
        assertEquals(String.valueOf(200 - 60 + 10), text("money"));
        assertNotNull(device.find("nextBut"));
    }

    @Test
    public void hintTwoRemovesTheWrongLettersOncePerLevel() {
        LevelActivity level = openLevel();
        String[] answer = answer();
        // Hint 2 must turn off as many letters as the pool holds beyond the answer's length.
        int wrong = collectLetters().length() - answer.length;
        assertTrue(device.tap("hint2"));
        confirm();
        // Hint 2 costs 90 coins, 200 to 110, and each letter it turns off is fully transparent.
        assertEquals("110", text("money"));
        assertEquals(wrong, disabledLetters());
        for (int id = 50; device.find(String.valueOf(id)) != null; id++) {
            if (!device.find(String.valueOf(id)).isEnabled()) assertEquals(0f, device.find(String.valueOf(id)).getAlpha(), 0f);
        }
        // the used hint's button is disabled, so asking again goes through its own click handler
        assertFalse(device.find("hint2").isEnabled());
        level.findViewById(R.id.hint2).performClick();
        device.settle();
        // Asking again shows HINT_USED and, once confirmed, charges nothing.
        assertEquals(getString(R.string.HINT_USED), ((TextView) device.find("message")).getText().toString());
        confirm();
        assertEquals("110", text("money"));
        solve();
        assertTrue(device.tap("nextBut"));
        // On the next footballer hint 2 is offered again with its HINT_TWO message.
        assertTrue(device.tap("hint2"));
        assertEquals(getString(R.string.HINT_TWO), ((TextView) device.find("message")).getText().toString());
    }

    @Test
    public void aHintWithoutEnoughCoinsOffersTheCoinsDialogAndBackClosesItThenLeaves() {
        LevelActivity level = openLevel();
        // 50 coins is below hint 1's price of 60, so asking shows NO_MONEY with a single button.
        setCoins(50);
        device.settle();
        assertTrue(device.tap("hint1"));
        assertEquals(getString(R.string.NO_MONEY), ((TextView) device.find("message")).getText().toString());
        assertNull(device.find("button2"));
        confirm();
        assertTrue(((ViewGroup) level.findViewById(R.id.dialog)).getChildAt(0) instanceof MoneyDialog);
        // The first back only hides the coins dialog and keeps the level in front; the second
        // leaves for the Menu.
        device.back();
        assertSame(level, device.front());
        assertFalse(level.findViewById(R.id.dialog).isShown());
        device.back();
        assertTrue(device.front() instanceof Menu);
        assertTrue(device.tap("start"));
        // backbut on a reopened level also returns to the Menu.
        assertTrue(device.tap("backbut"));
        assertTrue(device.front() instanceof Menu);
    }
}
