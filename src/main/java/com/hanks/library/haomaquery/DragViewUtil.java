/*
 * Makes a view draggable: its touch listener adds each move's change in raw screen position to the
 * view's translation.
 */
package com.hanks.library.haomaquery;

import android.view.MotionEvent;
import android.view.View;

public class DragViewUtil {

    public static void drag(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            private float lastX;
            private float lastY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    v.setTranslationX(v.getTranslationX() + event.getRawX() - lastX);
                    v.setTranslationY(v.getTranslationY() + event.getRawY() - lastY);
                }
                // Updated on every event, so a down event sets the origin: down at (10,10) then a
                // move to (60,90) shifts the view by (50,80).
                lastX = event.getRawX();
                lastY = event.getRawY();
                return true;
            }
        });
    }
}
