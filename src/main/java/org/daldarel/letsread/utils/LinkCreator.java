/*
 * Turns given substrings of a TextView's existing text into clickable links. Builder setters write
 * straight into a LinkCreator's fields, and create() then runs createLinks. createLinks wraps the
 * text in a SpannableString and spans each link's first occurrence with either a caller-supplied
 * ClickableSpan or a default one that reports the link's index to the listener. It then installs
 * LinkMovementMethod so the spans receive taps.
 */
package org.daldarel.letsread.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class LinkCreator {

    private static final String TAG = "LinkCreator";
    List<String> links = new ArrayList<>();
    List<ClickableSpan> spans;
    boolean bold;
    boolean underline;
    TextView textView;
    /**
     * -1 means unset; any other value is a color resource id resolved through
     * ContextCompat.getColor.
     */
    int linkColor = -1;
    private Context context;
    private ClickableSpanListener listener;

    private LinkCreator(Context context) {
        this.context = context;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(new LinkCreator(context));
    }

    public void createLinks() {
        if (textView == null) {
            return;
        }
        SpannableString ss = new SpannableString(textView.getText());

        for (int i = 0; i < links.size(); i++) {
            // The anonymous span needs an effectively final copy of the loop index, so each
            // default span reports its own position in links.
            final int index=i;
            ClickableSpan clickableSpan;
            if (spans == null) {
                clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(@NonNull View tv) {
                        if (listener != null) listener.onLinkClick(index);
                    }
                };
            } else {
                // When spans is set, spans.get(i) is paired with links.get(i) by position.
                clickableSpan = spans.get(i);
            }
            String link = links.get(i);
            if (TextUtils.isEmpty(link)) continue;
            try {
                // Only the first occurrence is spanned. A link missing from the text gives a start
                // of -1; a 4-character link would then span -1 to 3, setSpan throws
                // IndexOutOfBoundsException, and that link is logged and skipped.
                int startIndexOfLink = textView.getText().toString().indexOf(link);
                int endIndex = link.length() + startIndexOfLink;
                ss.setSpan(clickableSpan, startIndexOfLink, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (bold) {
                    ss.setSpan(new StyleSpan(Typeface.BOLD), startIndexOfLink, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (underline) {
                    ss.setSpan(new UnderlineSpan(), startIndexOfLink, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                }
            } catch (IndexOutOfBoundsException e) {
                Log.d(TAG, "createLinks: " + e.getLocalizedMessage());
            }

        }

        // A transparent highlight hides the default tap highlight, and the movement method is what
        // lets ClickableSpan receive clicks.
        textView.setHighlightColor(Color.TRANSPARENT);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(ss, TextView.BufferType.SPANNABLE);
        if (linkColor != -1) {
            textView.setLinkTextColor(ContextCompat.getColor(context, linkColor));
        }

    }

    public interface ClickableSpanListener {
        void onLinkClick(int linkPosition);
    }

    public static class Builder {
        private LinkCreator linkCreator;

        private Builder(LinkCreator linkCreator) {
            this.linkCreator = linkCreator;
        }

        public Builder setTextView(TextView textView) {
            linkCreator.textView = textView;
            return this;
        }

        public Builder setLinks(List<String> links) {
            linkCreator.links = links;
            return this;
        }



        public Builder setLinkColor(int colorId) {
            linkCreator.linkColor = colorId;
            return this;
        }

        public Builder setUnderline(boolean isUnderLine) {
            linkCreator.underline = isUnderLine;
            return this;
        }

        public Builder setSpans(List<ClickableSpan> spans) {
            linkCreator.spans = spans;
            return this;
        }

        public Builder setBold(boolean isBold) {
            linkCreator.bold = isBold;
            return this;
        }

        /**
         * create() is the only builder step that does work. Every setter writes into the same
         * LinkCreator, so the order of setter calls does not matter.
         */
        public void create() {
            linkCreator.createLinks();
        }


    }
}
