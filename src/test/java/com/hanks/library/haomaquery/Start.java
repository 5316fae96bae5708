package com.hanks.library.haomaquery;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.nio.file.Paths;

import lookup.LookupServer;

import static android.os.Looper.getMainLooper;
import static android.telephony.TelephonyManager.*;
import static org.robolectric.Shadows.shadowOf;

/** Starts the app as the phone would: the user opens it, then each number in -Dnumbers rings and hangs up. */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        System.out.println(((TextView) main.findViewById(R.id.tv_desc)).getText());
        startLookup();
        for (String number : System.getProperty("numbers", "").split(",")) {
            ActivityController<InfoActivity> window = Robolectric.buildActivity(InfoActivity.class, call(CALL_STATE_RINGING, number)).setup();
            InfoActivity info = window.get();
            boolean crank = !(info.findViewById(R.id.layout_level).getBackground() instanceof GradientDrawable);
            System.out.println(((TextView) info.findViewById(R.id.tv_number)).getText() + (crank ? " (crank)\n" : " (plain)\n")
                    + ((TextView) info.findViewById(R.id.tv_info)).getText());
            window.newIntent(call(CALL_STATE_IDLE, number));
            System.out.println("call ended, window closed: " + info.isFinishing());
        }
    }

    /** Starts the lookup stand-in and points the app's HTTP requests at it. */
    static void startLookup() throws IOException {
        HttpServer server = LookupServer.start(Paths.get("stubs/numbers.tsv"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    /** Sends PHONE_STATE through the system in the given call state; returns the activity start that follows. */
    static Intent call(int state, String number) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearNextStartedActivities();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, number);
        app.sendBroadcast(new Intent(ACTION_PHONE_STATE_CHANGED).putExtra(EXTRA_INCOMING_NUMBER, number));
        for (int i = 0; i < 200; i++) {
            shadowOf(getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no activity started");
    }
}
