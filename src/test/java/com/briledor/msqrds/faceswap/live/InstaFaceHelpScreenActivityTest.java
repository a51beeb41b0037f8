/*
 * Exercises the help screen's paged scroller by feeding it raw touch sequences. One test runs the
 * real activity through its five pages. The others build a bare two-page scroller whose end
 * listener counts its calls in endCalls. Together they pin three rules: a page turns only when the
 * finger travels more than a tenth of the page width, pages never move past the first or the last,
 * and every release on the last page tells the listener.
 */
package com.briledor.msqrds.faceswap.live;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class InstaFaceHelpScreenActivityTest {

    /**
     * JUnit makes a new instance for each test, so this count starts at zero in every test.
     */
    private int endCalls;

    /** A finger going down at startX, moving to endX and lifting there. */
    static void swipe(View view, float startX, float endX) {
        // All four events share one down time. The first move stays at startX, the second jumps to
        // endX, and the lift comes 400 ms after the down.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, startX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, startX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, endX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 400, MotionEvent.ACTION_UP, endX, 100, 0));
    }

    @Test
    public void fivePagesTurnBySwipeAndTheBlankLastPageCloses() {
        InstaFaceHelpScreenActivity activity = Robolectric.buildActivity(InstaFaceHelpScreenActivity.class).setup().get();
        // Opening the help screen sets "called" in the "iconadpref" preferences file.
        assertTrue(activity.getSharedPreferences("iconadpref", Context.MODE_PRIVATE).getBoolean("called", false));
        LinearLayout layer = activity.findViewById(R.id.layer);
        PagedScrollView scroller = (PagedScrollView) layer.getChildAt(0);
        LinearLayout pages = (LinearLayout) scroller.getChildAt(0);
        assertEquals(5, pages.getChildCount());
        // The page width comes from the first page's layout params, so the swipes scale with
        // whatever width the screen gives.
        int width = pages.getChildAt(0).getLayoutParams().width;

        // Each swipe travels 60 percent of the width and moves one page, from page 0 up to page 3.
        // None of these lands on the last page, so the activity stays open.
        for (int page = 1; page < 4; page++) {
            swipe(scroller, width * 0.8f, width * 0.2f);
            assertFalse(activity.isFinishing());
        }
        // This swipe lands on the blank fifth page, and the activity finishes.
        swipe(scroller, width * 0.8f, width * 0.2f);
        assertTrue(activity.isFinishing());
    }

    private PagedScrollView twoPages() {
        // Two pages 720 px wide, so the turn threshold is 72 px.
        PagedScrollView scroller = new PagedScrollView(RuntimeEnvironment.getApplication(), 2, 720);
        scroller.setEndAction(new PagedScrollView.PageEndListener() {
            @Override
            public void onEndReached() {
                endCalls++;
            }
        });
        return scroller;
    }

    @Test
    public void pageTurnsOnlyPastATenthOfTheWidth() {
        PagedScrollView scroller = twoPages();
        // 400 to 328 travels exactly 72 px, a tenth, and does not turn. 400 to 327 travels 73 px,
        // turns to the last page and calls the listener.
        swipe(scroller, 400, 328);
        assertEquals(0, endCalls);
        swipe(scroller, 400, 327);
        assertEquals(1, endCalls);
    }

    @Test
    public void pagesStayInBoundsAndEachReleaseOnTheLastPageTellsTheListener() {
        PagedScrollView scroller = twoPages();
        // A rightward swipe on the first page has no earlier page, so it stays, and the next swipe
        // reaches the last page for call 1. Another leftward swipe there cannot move further but
        // still releases on the last page, which makes call 2. Going back to the first page makes
        // no call, and forward again gives call 3.
        swipe(scroller, 100, 600);
        swipe(scroller, 600, 100);
        assertEquals(1, endCalls);
        swipe(scroller, 600, 100);
        assertEquals(2, endCalls);
        swipe(scroller, 100, 600);
        assertEquals(2, endCalls);
        swipe(scroller, 600, 100);
        assertEquals(3, endCalls);
    }

    @Test
    public void aTapAfterASwipeIsMeasuredFromItsOwnDown() {
        PagedScrollView scroller = twoPages();
        swipe(scroller, 600, 100);
        long now = SystemClock.uptimeMillis();
        scroller.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 700, 100, 0));
        scroller.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 700, 100, 0));
        assertEquals(2, endCalls);
    }
}
