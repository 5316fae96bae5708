/*
 * Builds styled text in a chain: each append records where its text begins, and a setBold or
 * setClickSpan that follows covers only that last appended piece.
 */
package com.hanks.library.haomaquery;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;

public class SpanUtils {
    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    private int start;

    public SpanUtils append(CharSequence text) {
        start = builder.length();
        builder.append(text);
        return this;
    }

    public SpanUtils setBold() {
        return setSpan(new StyleSpan(Typeface.BOLD));
    }

    public SpanUtils setClickSpan(ClickableSpan clickSpan) {
        return setSpan(clickSpan);
    }

    private SpanUtils setSpan(Object span) {
        // Exclusive ends keep text appended later out of the span.
        builder.setSpan(span, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpannableStringBuilder create() {
        // Hands back the builder itself, so later appends through this object still change the
        // returned text.
        return builder;
    }
}
