/*
 * Checks MainActivity under Robolectric: the description's bold headings and clickable support
 * link, when the READ_PHONE_STATE request is repeated, and what the link does with and without the
 * payment app installed. JUnit makes a new instance per test, so each test gets a freshly set-up
 * activity.
 */
package com.hanks.library.haomaquery;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.content.pm.PackageManager.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    private final TextView tv_desc = activity.findViewById(R.id.tv_desc);
    private final Spanned text = (Spanned) tv_desc.getText();

    private String spanned(Class<?> kind) {
        // Joins the text under every span of the given kind, in getSpans order, with nothing
        // between the pieces.
        StringBuilder pieces = new StringBuilder();
        for (Object span : text.getSpans(0, text.length(), kind)) {
            pieces.append(text, text.getSpanStart(span), text.getSpanEnd(span));
        }
        return pieces.toString();
    }

    @Test
    public void descriptionHasBoldHeadingsAndASupportLink() {
        assertTrue(text.toString().startsWith("由来： 由于原生系统不自带骚扰拦截等功能"));
        assertEquals(Typeface.BOLD, text.getSpans(0, 1, StyleSpan.class)[0].getStyle());
        // The pieces are joined bare, so the spaces here come from the spans: each heading span
        // takes its trailing space, and the support link is bold too.
        assertEquals("由来： 功能： 原理： 注意： 此外： 支持一下", spanned(StyleSpan.class));
        assertEquals("支持一下", spanned(ClickableSpan.class));
    }

    /** Answers the open permission dialog as the system does; returns whether the app opens another. */
    private boolean answer(boolean rationale, int... results) {
        ShadowActivity shadow = shadowOf(activity);
        // The rationale flag is what the app sees when it decides whether to ask again after a
        // denial.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(READ_PHONE_STATE, rationale);
        // Answers the dialog as an activity result for its request intent; passing no result codes
        // stands for a dialog that was dismissed.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra(EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{READ_PHONE_STATE})
                .putExtra(EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        return shadow.peekNextStartedActivityForResult() != null;
    }

    @Test
    public void asksForPhoneStateAgainUntilGrantedOrToldNotTo() {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(563, request.requestCode);
        assertEquals(READ_PHONE_STATE, request.requestedPermissions[0]);
        // A denial while a rationale may be shown and a dismissed dialog both bring the dialog
        // back, and a grant ends it.
        assertTrue(answer(true, PERMISSION_DENIED));
        assertTrue(answer(true));
        assertFalse(answer(true, PERMISSION_GRANTED));
        // Asks again by hand so a dialog is open for the last denial, which, with no rationale,
        // means the user chose not to be asked.
        activity.requestPermissions(new String[]{READ_PHONE_STATE}, 563);
        assertFalse(answer(false, PERMISSION_DENIED));
    }

    @Test
    public void supportLinkOpensAlipayOnlyWhenInstalled() {
        ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        // Clears the permission dialog's start so the next started activity read below is the
        // payment app's.
        shadowOf(activity).clearNextStartedActivities();
        link.onClick(tv_desc);
        assertEquals("请安装支付宝", ShadowToast.getTextOfLatestToast());

        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(activity.getPackageManager()).installPackage(alipay);
        link.onClick(tv_desc);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(alipay.packageName, started.getPackage());
        assertEquals("ALIPAY_PAYMENT_CODE_PLACEHOLDER", started.getStringExtra("paymentCode"));
    }
}
