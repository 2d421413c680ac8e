/*
 * Builds a TextView holding two names, hands LinkCreator four link strings paired by list position
 * with four ClickableSpans, and checks the spans, styles and link colour it leaves on the text. It
 * then measures and lays out the view so that tap can turn a text offset into screen coordinates
 * and send a down and up touch through onTouchEvent. The clicks each span records show which name
 * it was bound to.
 */
package org.daldarel.letsread;

import static org.junit.Assert.assertEquals;

import android.graphics.Typeface;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.daldarel.letsread.utils.LinkCreator;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** LinkCreator as BookActivity uses it for the credits: a span per name, bold and underlined. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LinkCreatorTest extends TestSupport {

    /**
     * "Ana Silva" starts at offset 3 and "Ben Tan" at offset 14.
     */
    private static final String TEXT = "By Ana Silva, Ben Tan";

    /** Taps the view at the middle of the given text through its movement method, as a finger would. */
    private static void tap(TextView view, String part) {
        Layout layout = view.getLayout();
        // This is the middle of the part, with integer division: for "Ana Silva" it is 3 + 9 / 2 =
        // 7, and for "Ben Tan" it is 14 + 7 / 2 = 17.
        int offset = TEXT.indexOf(part) + part.length() / 2;
        float x = layout.getPrimaryHorizontal(offset);
        // y is halfway between the top and bottom of the line that holds the offset, so the touch
        // lands inside that row of text.
        float y = (layout.getLineTop(layout.getLineForOffset(offset)) + layout.getLineBottom(layout.getLineForOffset(offset))) / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and then an up 50 ms later at the same point make a tap, and both go through
        // onTouchEvent.
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void eachNameGetsItsOwnBoldUnderlinedClickSpan() {
        TextView view = new TextView(app);
        view.setText(TEXT);
        // "Nobody" does not occur in the text and "" is empty, and the span count below expects
        // neither to get a span. List order pairs each link with the span at the same index.
        List<String> links = Arrays.asList("Nobody", "Ben Tan", "", "Ana Silva");
        List<String> clicked = new ArrayList<>();
        List<ClickableSpan> spans = new ArrayList<>();
        for (String link : links) {
            spans.add(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    clicked.add(link);
                }
            });
        }
        LinkCreator.newBuilder(app).setTextView(view).setLinks(links).setSpans(spans)
                .setLinkColor(R.color.colorAccent).setBold(true).setUnderline(true).create();

        Spanned text = (Spanned) view.getText();
        // Only the two names found in the text carry a ClickableSpan.
        assertEquals(2, text.getSpans(0, TEXT.length(), ClickableSpan.class).length);
        int ana = TEXT.indexOf("Ana Silva");
        StyleSpan[] bold = text.getSpans(ana, ana + 1, StyleSpan.class);
        assertEquals(Typeface.BOLD, bold[0].getStyle());
        // The bold span ends exactly where the name ends, at offset 3 + 9 = 12.
        assertEquals(ana + "Ana Silva".length(), text.getSpanEnd(bold[0]));
        assertEquals(1, text.getSpans(ana, ana + 1, UnderlineSpan.class).length);
        // The link colour is resolved from the colour resource id that was passed to the builder.
        assertEquals(app.getColor(R.color.colorAccent), view.getLinkTextColors().getDefaultColor());

        // Without measure and layout the view has no Layout, and tap reads positions from it. The
        // exact width of 2000 px gives the text room.
        view.setLayoutParams(new ViewGroup.LayoutParams(2000, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        tap(view, "Ana Silva");
        tap(view, "Ben Tan");
        // Clicks follow the order of the taps, and each span reports its own link. So tapping Ana
        // fired the span at index 3 and tapping Ben fired the one at index 1.
        assertEquals(Arrays.asList("Ana Silva", "Ben Tan"), clicked);
    }
}
