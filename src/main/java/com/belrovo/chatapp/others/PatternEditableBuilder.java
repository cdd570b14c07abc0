/*
 * Collects patterns, each with its own colour and click listener, and applies them all at once to
 * a TextView. Each match becomes a ClickableSpan that draws in its pattern's colour and hands the
 * matched text to that pattern's listener.
 */
package com.belrovo.chatapp.others;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Makes every match of the added patterns in a TextView's text a coloured link that hands the
 * matched text to its listener.
 */
public class PatternEditableBuilder {

    public interface SpannableClickedListener {
        void onSpanClicked(String text);
    }

    /**
     * Three parallel lists: index i of each belongs to the same addPattern call.
     */
    private ArrayList<Pattern> patterns = new ArrayList<>();
    private ArrayList<Integer> colors = new ArrayList<>();
    private ArrayList<SpannableClickedListener> listeners = new ArrayList<>();

    /**
     * Returns this, so several patterns can be chained before calling into.
     */
    public PatternEditableBuilder addPattern(Pattern pattern, int color, SpannableClickedListener listener) {
        patterns.add(pattern);
        colors.add(color);
        listeners.add(listener);
        return this;
    }

    public void into(TextView textView) {
        SpannableStringBuilder builder = new SpannableStringBuilder(textView.getText());
        for (int i = 0; i < patterns.size(); i++) {
            final int color = colors.get(i);
            final SpannableClickedListener listener = listeners.get(i);
            // Every pattern is matched against the plain text, so spans added by earlier patterns
            // do not stop later matches, and spans from different patterns can overlap.
            Matcher matcher = patterns.get(i).matcher(builder.toString());
            while (matcher.find()) {
                // Captured per match: for pattern @\w+ on "hi @bob", the span covers 3 to 7 and
                // the click passes "@bob".
                final String text = matcher.group();
                builder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        listener.onSpanClicked(text);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(color);
                    }
                }, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(builder);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
