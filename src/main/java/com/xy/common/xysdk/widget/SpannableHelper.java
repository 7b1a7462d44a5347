/*
 * Applies one clickable, coloured range to a TextView, plus optional bold, size and background
 * spans over the same range, in a single call. It then sets a link movement method so that taps on
 * the range reach the listener.
 */
package com.xy.common.xysdk.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

public class SpannableHelper {

    /**
     * Shows text in textView with [start, end) drawn in color (a colour string) and clickable:
     * a tap runs listener. For the same range: textSize in sp (0 = the view's size), bold,
     * backgroundColor (0 = none). highlightColor is the view's tap flash (0 = its default).
     */
    public static void setClickableText(Context context, TextView textView, String text, final boolean underline,
                                        final String color, int start, int end, int textSize, boolean bold,
                                        int backgroundColor, int highlightColor,
                                        final View.OnClickListener listener) {
        SpannableString spannable = new SpannableString(text);
        // updateDrawState parses color each time the span is drawn, so an invalid colour string
        // throws at draw time, not when this method runs.
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                listener.onClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor(color));
                ds.setUnderlineText(underline);
            }
        }, start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        // All spans use SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted later at either edge of the
        // range does not take on the styling.
        if (bold) {
            spannable.setSpan(new StyleSpan(Typeface.BOLD), start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (textSize > 0) {
            // The true flag makes AbsoluteSizeSpan read textSize as dp, scaled by the screen
            // density.
            spannable.setSpan(new AbsoluteSizeSpan(textSize, true), start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (backgroundColor != 0) {
            spannable.setSpan(new BackgroundColorSpan(backgroundColor), start, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (highlightColor != 0) {
            textView.setHighlightColor(highlightColor);
        }
        textView.setText(spannable);
        // Without LinkMovementMethod the ClickableSpan would still be drawn, but taps would never
        // reach onClick.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
