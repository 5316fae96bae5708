/*
 * Shows the app's description screen and asks for the phone-state permission needed to read
 * incoming numbers. onCreate builds styled text with SpanUtils, and one clickable span calls
 * alipay to open the Alipay client. After that it calls requestPermission.
 * onRequestPermissionsResult asks again only while the permission is denied and the system still
 * allows a rationale, so a permanent denial ends the prompting.
 */
package com.hanks.library.haomaquery;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import moe.feng.alipay.zerosdk.AlipayZeroSdk;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        TextView tv_desc = findViewById(R.id.tv_desc);
        // LinkMovementMethod is what lets the ClickableSpan below receive taps. Without it the
        // span is drawn but never fires.
        tv_desc.setMovementMethod(LinkMovementMethod.getInstance());
        final SpanUtils spanUtils = new SpanUtils();
        tv_desc.setText(spanUtils
                .append("由来： ").setBold()
                .append("由于原生系统不自带骚扰拦截等功能，大厂的软件不仅流氓，而且功能冗余或包含广告，于是有了本软件。\n\n").
                        append("功能： ").setBold()
                .append("本软件用于识别骚扰来电。 例如： 电话推销，诈骗，欺诈，销售，广告，骚扰，非法赌博，贷款，保险，语音网络钓鱼，调查研究，客户服务等。\n\n").
                        append("原理： ").setBold()
                .append("注册系统的来电广播，来电时查询是否为骚扰来电。\n\n").
                        append("注意： ").setBold()
                .append("由于需要获取来电号码，所以需要读取手机状态的权限。此外请将软件加入白名单，防止系统自动清理！\n\n").
                        append("此外： ").setBold()
                .append("如果你觉得软件好用，不妨  ").append("支持一下").setBold().setClickSpan(
                        new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                alipay();
                            }
                        }).append("  开发者").create());
        requestPermission();
    }

    private void requestPermission() {
        // Runtime permission requests exist only from Android M. On older versions the permission
        // is granted at install time from the manifest.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 563 is the request code that onRequestPermissionsResult compares against to
            // recognise the answer to this request.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 563);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 563) {
            // An empty grantResults counts as a denial here. Asking again only while
            // shouldShowRequestPermissionRationale returns true stops the loop once the user has
            // chosen not to be asked again; otherwise the dialog would keep coming back.
            if ((grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
                    && ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)) {
                requestPermission();
            }
        }
    }

    public void start(View v) {
    }

    private void alipay() {
        // Opens the Alipay client only if it is installed. Otherwise a short toast asks the user
        // to install it.
        if (AlipayZeroSdk.hasInstalledAlipayClient(this)) {
            AlipayZeroSdk.startAlipayClient(this, "ALIPAY_PAYMENT_CODE_PLACEHOLDER");
        } else {
            Toast.makeText(this, "请安装支付宝", Toast.LENGTH_SHORT).show();
        }
    }

}
