/*
 * Checks the percent-sized Ui views and their custom font attribute. Each of four view kinds is
 * built from an attribute set and given layout params only later; the test then idles the main
 * looper until the view has written its computed width and height into those params, and asserts
 * the main thread was the only one to set them. The Screen singleton supplies the screen size;
 * after new qualifiers and a recalculation, a configuration change makes each view size itself
 * again.
 */
package com.fenvono.api.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvono.api.R;
import com.fenvono.api.screen.Screen;
import com.fenvono.api.util.Typefaces;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

@RunWith(RobolectricTestRunner.class)
public class UiViewTest {
    /**
     * The font asset must exist, since its typeface is compared by identity below.
     */
    private static final String FONT = "fonts/DejaVuSansMono-Bold.ttf";

    /** Layout params that note each thread that sets them on a view. */
    private static class Noted extends ViewGroup.LayoutParams {
        /**
         * A concurrent set, since the threads that set the params may differ and add at the same
         * time.
         */
        final Set<Thread> setBy = ConcurrentHashMap.newKeySet();

        Noted() {
            super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        @Override
        public void resolveLayoutDirection(int layoutDirection) {
            // View calls this when it resolves params set on it, so the calling thread is the one
            // that applied them.
            setBy.add(Thread.currentThread());
        }
    }

    /** The view's size once its sizing thread has had the main thread set it, and only that thread. */
    private static int[] size(View v) throws InterruptedException {
        // On a view's first sizing there is no Noted yet; later sizings reuse the same one, so
        // setBy gathers threads across both.
        boolean first = !(v.getLayoutParams() instanceof Noted);
        Noted p = first ? new Noted() : (Noted) v.getLayoutParams();
        // Going back to WRAP_CONTENT lets the loop tell when the view has written real sizes.
        p.width = p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (first) {
            // the sizing thread has waited a while, as for a layout added to its window later
            Thread.sleep(1000);
        }
        v.setLayoutParams(p);
        // Polls up to 1000 times with 10 ms sleeps, about 10 seconds, idling the main looper each
        // time so posted work runs, and stops once both sizes differ from WRAP_CONTENT.
        for (int i = 0; i < 1000 && (p.width == ViewGroup.LayoutParams.WRAP_CONTENT || p.height == ViewGroup.LayoutParams.WRAP_CONTENT); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The set must hold the main thread and nothing else.
        assertEquals(Set.of(Looper.getMainLooper().getThread()), p.setBy);
        return new int[] {v.getLayoutParams().width, v.getLayoutParams().height};
    }

    @Test
    public void eachUiViewTakesItsPercentOfTheScreen() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Screen.getInstance().calculate(activity, true);
        int w = Screen.getInstance().getWIDTH(), h = Screen.getInstance().getHEIGHT();
        // width 50% capped at 40%, height follows width
        AttributeSet square = Robolectric.buildAttributeSet().addAttribute(R.attr.percent_width, "50")
                .addAttribute(R.attr.percent_max_width, "40").addAttribute(R.attr.percent_height, "-1").build();
        // height 10%, width at least 30% (from wrap_content)
        AttributeSet bar = Robolectric.buildAttributeSet().addAttribute(R.attr.percent_height, "10")
                .addAttribute(R.attr.percent_min_width, "30").build();
        // Width 50% is capped at 40%, and height -1 follows the width, so the view is square; for
        // a width of 480 that gives 192 by 192.
        int side = (int) (w * 40f / 100f);
        // The bar is 30% wide from its minimum and 10% high.
        int[][] expected = {{side, side}, {(int) (w * 30f / 100f), (int) (h * 10f / 100f)}};
        AttributeSet[] sets = {square, bar};
        // Keeps the four views of the last set, the bar, for the resize after the screen changes.
        View[] bars = new View[4];
        for (int i = 0; i < 2; i++) {
            AttributeSet a = sets[i];
            for (int k = 0; k < 4; k++) {
                // each view gets its layout params a second after it is made:
                // its sizing thread spins until it sees them
                View v = k == 0 ? new UiButton(activity, a) : k == 1 ? new UiTextView(activity, a)
                        : k == 2 ? new UiLinearLayout(activity, a) : new UiFrameLayout(activity, a);
                int[] got = size(v);
                assertEquals(v.getClass().getSimpleName(), expected[i][0], got[0]);
                assertEquals(v.getClass().getSimpleName(), expected[i][1], got[1]);
                bars[k] = v;
            }
        }
        // a new screen, as a rotation gives: each view sizes itself again
        RuntimeEnvironment.setQualifiers("w400dp-h700dp");
        // A new activity under the new qualifiers gives Screen new sizes to calculate from.
        Activity turned = Robolectric.buildActivity(Activity.class).setup().get();
        Screen.getInstance().calculate(turned, true);
        assertNotEquals(w, Screen.getInstance().getWIDTH());
        for (View v : bars) {
            // Each view is told of the new configuration; size then reuses its Noted, so there is
            // no second one-second wait.
            v.dispatchConfigurationChanged(turned.getResources().getConfiguration());
            int[] got = size(v);
            // Expected sizes are worked out again from the new screen.
            assertEquals(v.getClass().getSimpleName(), (int) (Screen.getInstance().getWIDTH() * 30f / 100f), got[0]);
            assertEquals(v.getClass().getSimpleName(), (int) (Screen.getInstance().getHEIGHT() * 10f / 100f), got[1]);
        }
    }

    @Test
    public void customFontComesFromAssetsAndAMissingOneKeepsTheDefault() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet font = Robolectric.buildAttributeSet().addAttribute(R.attr.customFont, FONT).build();
        AttributeSet missing = Robolectric.buildAttributeSet().addAttribute(R.attr.customFont, "fonts/none.ttf").build();
        for (TextView v : new TextView[] {new UiButton(activity, font), new UiTextView(activity, font)}) {
            // assertSame holds only if Typefaces returns one shared instance for a path, and both
            // views took theirs from the assets.
            assertSame(Typefaces.get(activity, FONT), v.getTypeface());
        }
        for (TextView v : new TextView[] {new UiButton(activity, missing), new UiTextView(activity, missing)}) {
            // A missing asset leaves each view on another typeface.
            assertNotSame(Typefaces.get(activity, FONT), v.getTypeface());
        }
    }
}
