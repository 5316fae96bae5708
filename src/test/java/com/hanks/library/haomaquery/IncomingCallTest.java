/*
 * Drives the incoming-call window under Robolectric: each test rings a number through Start's
 * helpers, which broadcast a phone-state change and return the InfoActivity the app starts, with
 * lookups answered by one loopback stub server for the whole class.
 */
package com.hanks.library.haomaquery;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static android.telephony.TelephonyManager.*;
import static com.hanks.library.haomaquery.Start.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {

    @BeforeClass
    public static void lookup() throws Exception {
        // Runs once for the class; the proxy properties it sets are JVM-wide, so every test's
        // lookup reaches the same stub server.
        startLookup();
    }

    @Test
    public void ringingShowsTheLookedUpInfoWithACrankOrPlainHeader() throws Exception {
        InfoActivity crank = ring("13800138000").get();
        assertEquals("13800138000", text(crank, R.id.tv_number));
        assertEquals("北京\n骚扰电话 128次\n诈骗 17次", text(crank, R.id.tv_info));
        // A crank number's header has a flat ColorDrawable background and a plain one a
        // GradientDrawable; Start.run tells the two apart the same way.
        assertEquals(0xffe53935, ((ColorDrawable) crank.findViewById(R.id.layout_level).getBackground()).getColor());

        InfoActivity plain = ring("02188888888").get();
        assertEquals("上海", text(plain, R.id.tv_info));
        GradientDrawable header = (GradientDrawable) plain.findViewById(R.id.layout_level).getBackground();
        assertEquals(0xff4185f2, header.getColor().getDefaultColor());
    }

    @Test
    public void callEndedOrAnsweredClosesTheWindowShown() throws Exception {
        for (int state : new int[]{CALL_STATE_IDLE, CALL_STATE_OFFHOOK}) {
            ActivityController<InfoActivity> window = ring("13800138000");
            assertFalse(window.get().isFinishing());
            // The intent the app starts for the new state goes to the window already open, which
            // must then finish.
            window.newIntent(call(state, "13800138000"));
            assertTrue(window.get().isFinishing());
        }
    }

    @Test
    public void floatingWindowDragsAndClosesOnTapOutsideOrBack() throws Exception {
        InfoActivity activity = ring("02188888888").get();
        View card = activity.findViewById(R.id.floatView);
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Down at (10,10), then a move to (60,90), shifts the card by (50,80), and a drag alone
        // leaves the window open.
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 60, 90, 0));
        assertEquals(50f, card.getTranslationX(), 0);
        assertEquals(80f, card.getTranslationY(), 0);
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.container).performClick();
        assertTrue(activity.isFinishing());
        activity = ring("02188888888").get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lookupLeavesOutTheFirstLineAndUnknownMarks() {
        // The stub page for a number with no row holds only the number line and the unknown-number
        // mark, and QueryTask drops both.
        assertEquals("", new QueryTask().doInBackground("01012345678"));
    }

    @Test
    public void unreachableLookupGivesUnknownNumber() {
        // Points the proxy at port 1 so the request fails; the old port is put back for the tests
        // that follow.
        String port = System.setProperty("http.proxyPort", "1");
        assertEquals("未知号码", new QueryTask().doInBackground("02188888888"));
        System.setProperty("http.proxyPort", port);
    }
}
