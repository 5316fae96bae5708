/*
 * Shows the lookup result for a phone number as an overlay screen and closes it on request. The
 * static start method packs a close flag, the result text and the number into an intent, and
 * onCreate and onNewIntent both send that intent through initView, which either finishes the
 * screen or fills in its text views. The close, result and number fields keep the last values read
 * between those calls.
 */
package com.hanks.library.haomaquery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class InfoActivity extends Activity {
    boolean close = false;
    String result;
    String number;

    public static void start(Context context, boolean close, String result, String number) {
        Intent starter = new Intent(context, InfoActivity.class);
        starter.putExtra("close", close);
        starter.putExtra("result", result);
        starter.putExtra("number", number);
        // Android requires this flag when an activity is started from a non-activity context, such
        // as the broadcast receiver that calls this method.
        starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_info);
        // Tapping anywhere on the container dismisses the screen with no exit animation.
        findViewById(R.id.container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, 0);
            }
        });
        View floatView = findViewById(R.id.floatView);
        DragViewUtil.drag(floatView);
        initView(getIntent());
    }

    private void initView(Intent intent) {
        // A null intent leaves the fields as they were, so the previous result and number are
        // shown again.
        if (intent != null) {
            close = intent.getBooleanExtra("close", false);
            result = intent.getStringExtra("result");
            number = intent.getStringExtra("number");
        }
        // A close request is sent when the call is answered or ends. It finishes the screen
        // instead of updating it.
        if (close) {
            finish();
            overridePendingTransition(0, 0);
        } else {
            TextView tv_info = findViewById(R.id.tv_info);
            tv_info.setText(result);
            TextView tv_number = findViewById(R.id.tv_number);
            tv_number.setText(number);
            // Results that isCrank does not flag get a blue background on layout_level. Flagged
            // results keep the layout's own background.
            if (!isCrank(result)) {
                View layout_level = findViewById(R.id.layout_level);

                GradientDrawable blueDrawable = new GradientDrawable();
                blueDrawable.setShape(GradientDrawable.RECTANGLE);
                blueDrawable.setColor(0xff4185f2);
                int radius = dp2px(3);
                // Corner radii come as x/y pairs in the order top-left, top-right, bottom-right,
                // bottom-left, so only the top two corners are rounded.
                blueDrawable.setCornerRadii(new float[]{radius, radius, radius, radius, 0, 0, 0, 0});

                layout_level.setBackground(blueDrawable);
            }
            tv_number.setText(number);
        }
    }

    /**
     * Returns true only for non-blank text that contains "标记" or "骚扰". Null, empty or
     * whitespace-only text returns false.
     */
    public boolean isCrank(String info) {
        return info != null && info.trim().length() != 0 && (info.contains("标记") || info.contains("骚扰"));
    }

    public int dp2px(float dp) {
        // Multiplies by the screen density and rounds down. For example, 3dp at density 2.75 gives
        // floor(8.25) = 8 pixels.
        return (int) Math.floor(getResources().getDisplayMetrics().density * dp);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initView(intent);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(0, 0);
    }

}
