// Stand-in for the payment app's SDK, which no registry serves: it finds and starts the app; it does no payment.
package moe.feng.alipay.zerosdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class AlipayZeroSdk {
    private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

    public static boolean hasInstalledAlipayClient(Context context) {
        try {
            context.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void startAlipayClient(Activity activity, String paymentCode) {
        // Starts the app by package, with the code as an extra; the real SDK parses an intent URI
        // that carries the code.
        activity.startActivity(new Intent(Intent.ACTION_VIEW).setPackage(ALIPAY_PACKAGE).putExtra("paymentCode", paymentCode));
    }
}
