/*
 * Handles phone-state broadcasts. A ringing number is looked up and its result shown, and the
 * result screen is closed when the call is answered or ends. The static queryAndShowTask holds the
 * one lookup in flight across receiver instances, so a new ring or a state change cancels it
 * first.
 */
package com.hanks.library.haomaquery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

public class PhoneStateBroadcast extends BroadcastReceiver {
    private Context context;
    private static QueryTask queryAndShowTask;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stored so that the query callback, which runs later, can start InfoActivity.
        this.context = context;

        // 来电号码就这样取出来
        String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

        // 如果是来电
        if ("android.intent.action.PHONE_STATE".equals(intent.getAction())) {
            // 获取telephonyManager
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            // 获取当前通话状态
            int callState = telephonyManager.getCallState();

            switch (callState) {
                case TelephonyManager.CALL_STATE_RINGING:
                    queryAndShow(incomingNumber);
                    break;
                // Answering or ending the call cancels any pending lookup and sends a close
                // request. A cancelled AsyncTask skips onPostExecute, so a late result cannot
                // reopen the screen.
                case TelephonyManager.CALL_STATE_IDLE:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (queryAndShowTask != null) {
                        queryAndShowTask.cancel(true);
                    }
                    InfoActivity.start(context, true, "", incomingNumber);
                    break;
            }
        }
    }

    private void queryAndShow(final String incomingNumber) {
        // Only one lookup runs at a time: an earlier task is cancelled before the new one replaces
        // it.
        if (queryAndShowTask != null) {
            queryAndShowTask.cancel(true);
            queryAndShowTask = null;
        }

        queryAndShowTask = new QueryTask();
        queryAndShowTask.setOnQueryListener(new QueryTask.OnQueryListener() {
            @Override
            public void done(String result) {
                InfoActivity.start(context, false, result, incomingNumber);
            }
        });
        queryAndShowTask.execute(incomingNumber);
    }
}
