/*
 * Looks up a phone number on a web page in the background and passes a text summary to a listener
 * on the main thread. doInBackground downloads the page through getInfo and cuts out the part
 * between two marker divs. It then strips the tags and keeps the value after the full-width colon
 * on each remaining line. onPostExecute hands the string to the listener set beforehand with
 * setOnQueryListener.
 */
package com.hanks.library.haomaquery;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class QueryTask extends AsyncTask<String, Void, String> {
    public interface OnQueryListener {
        void done(String result);
    }

    private OnQueryListener onQueryListener;

    public void setOnQueryListener(OnQueryListener onQueryListener) {
        this.onQueryListener = onQueryListener;
    }

    @Override
    protected String doInBackground(String... strings) {
        String result;
        try {
            String incomingNumber = strings[0];

            String html = getInfo(incomingNumber);
            // If either marker is missing, indexOf returns -1 and substring throws, so the outer
            // catch returns "未知号码". The same happens when getInfo itself returned "未知号码".
            int start = html.indexOf("<div class=\"left\">");
            int end = html.indexOf("<div class=\"clear\">");
            // The non-greedy pattern removes each tag on its own, so "<b>a</b>" becomes "a".
            String str = html.substring(start, end).replaceAll("<.*?>", "").trim();
            String[] lines = str.split("\n");

            StringBuilder sb = new StringBuilder();
            for (int i = 1; i < lines.length; i++) {//第一行是来电信息，舍弃
                try {
                    // A line without "：" makes index 1 out of range, and the inner catch skips
                    // only that line. Values that contain "不认识" are left out.
                    String info = lines[i].trim().split("：")[1];
                    if (!info.contains("不认识")) {
                        sb.append(info).append("\n");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // If every line was dropped, the result is an empty string rather than the unknown
            // marker.
            result = sb.toString().trim();
        } catch (Exception e) {
            e.printStackTrace();
            result = "未知号码";
        }
        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // onPostExecute runs on the main thread and is not called for a cancelled task, so a
        // cancelled lookup never reaches the listener.
        if (onQueryListener != null) {
            onQueryListener.done(result);
        }
    }

    private String getInfo(String incomingNumber) {
        String info = "";
        try {
            URL url = new URL(String.format("http://www.yournumber.cn/index/index/s/%s.html", incomingNumber));
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            try {
                StringBuilder stringBuilder = new StringBuilder();
                BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String line;
                boolean isFirstLine = true;
                while ((line = in.readLine()) != null) {
                    // readLine drops line endings, so a separator is added back between lines but
                    // never after the last one.
                    if (!isFirstLine) {
                        stringBuilder.append(System.getProperty("line.separator"));
                    } else {
                        isFirstLine = false;
                    }
                    stringBuilder.append(line);
                }
                info = stringBuilder.toString();
            } finally {
                urlConnection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            info = "未知号码";
        }

        return info;
    }
}
