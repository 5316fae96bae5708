/*
 * Runs the app end to end for manual use and supplies the helpers the other tests share. The
 * lookup must start before any ringing, since it points the JVM's HTTP proxy at a loopback stub
 * server; call then sets the telephony state, broadcasts it and waits for the activity the app
 * starts, and ring sets up an InfoActivity from that intent.
 */
package com.hanks.library.haomaquery;

import android.app.Activity;
import android.app.Application;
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
        System.out.println(text(Robolectric.setupActivity(MainActivity.class), R.id.tv_desc));
        startLookup();
        for (String number : System.getProperty("numbers", "13800138000,02188888888").split(",")) {
            ActivityController<InfoActivity> window = ring(number);
            InfoActivity info = window.get();
            // Crank numbers get a flat color header, and plain ones get a GradientDrawable.
            boolean crank = !(info.findViewById(R.id.layout_level).getBackground() instanceof GradientDrawable);
            System.out.println(text(info, R.id.tv_number) + (crank ? " (crank)\n" : " (plain)\n") + text(info, R.id.tv_info));
            // Hanging up delivers the idle-state start to the open window, which should then be
            // finishing.
            window.newIntent(call(CALL_STATE_IDLE, number));
            System.out.println("call ended, window closed: " + info.isFinishing());
        }
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static ActivityController<InfoActivity> ring(String number) throws InterruptedException {
        return Robolectric.buildActivity(InfoActivity.class, call(CALL_STATE_RINGING, number)).setup();
    }

    static void startLookup() throws IOException {
        // This relative path is resolved against the working directory the tests run in.
        HttpServer server = LookupServer.start(Paths.get("stubs/numbers.tsv"));
        // The app's plain HTTP requests then reach the stub whatever host they name, and the stub
        // looks only at the path.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    /** Sends PHONE_STATE through the system in the given call state; returns the activity start that follows. */
    static Intent call(int state, String number) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Clears earlier starts so one left from a previous call isn't taken as this call's.
        shadowOf(app).clearNextStartedActivities();
        // The state is set before broadcasting so it is already in place when the receiver runs.
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(state, number);
        app.sendBroadcast(new Intent(ACTION_PHONE_STATE_CHANGED).putExtra(EXTRA_INCOMING_NUMBER, number));
        // Polls up to 200 times at 50 ms, about 10 s in all: each pass runs queued main-thread
        // work, and the sleep gives other threads time before the next check.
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
