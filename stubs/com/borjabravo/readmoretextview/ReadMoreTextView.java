/*
 * Stand-in for com.borjabravo.readmoretextview.ReadMoreTextView: a small working replacement
 * written for this project, as that library cannot be fetched here. A TextView that shows its text
 * cut to trimLines lines, followed by "..." and the collapsed label; a tap shows the whole text
 * followed by the expanded label, and another tap cuts it again. Text that fits is shown whole,
 * without a label. Lines are counted by '\n' and, once the view has been laid out, also on a
 * layout of the text at the view's width. getText() gives what is shown; a new setText() starts
 * collapsed.
 */
package com.borjabravo.readmoretextview;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

public class ReadMoreTextView extends AppCompatTextView {
    private static final String ELLIPSIS = "...";

    // No initializers on these: TextView's constructor calls setText before they would run.
    private CharSequence fullText;
    private BufferType bufferType;
    private CharSequence shown;
    private boolean ready;

    private int trimLines = 2;
    private CharSequence collapsedLabel = "Read more";
    private CharSequence expandedLabel = "Read less";
    private boolean expanded;
    private boolean trimmed;
    private int textWidth;

    public ReadMoreTextView(Context context) {
        this(context, null);
    }

    public ReadMoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        ready = true;
        render();
    }

    public void setTrimLines(int trimLines) {
        this.trimLines = trimLines;
        render();
    }

    public void setTrimCollapsedText(CharSequence text) {
        collapsedLabel = text == null ? "" : text;
        render();
    }

    public void setTrimExpandedText(CharSequence text) {
        expandedLabel = text == null ? "" : text;
        render();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // TextView sets its own text again in places (e.g. a new transformation method): that is
        // what is shown already, not a new text from the app.
        boolean ours = ready && shown != null && text != null && TextUtils.equals(text, shown);
        if (!ours) {
            fullText = text;
            bufferType = type;
            expanded = false;
        }
        if (!ready || ours) super.setText(text, type);
        else render();
    }

    @Override
    public boolean performClick() {
        if (trimmed) {
            expanded = !expanded;
            render();
        }
        return super.performClick();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (width > 0 && width != textWidth) {
            textWidth = width;
            post(new Runnable() {
                @Override
                public void run() {
                    render();
                }
            });
        }
    }

    private void render() {
        if (!ready) return;
        CharSequence text = fullText == null ? "" : fullText;
        int end = cutPoint(text);
        trimmed = end < text.length();
        CharSequence display = text;
        if (trimmed) {
            SpannableStringBuilder b = new SpannableStringBuilder();
            if (expanded) b.append(text).append(expandedLabel);
            else b.append(text.subSequence(0, end)).append(ELLIPSIS).append(collapsedLabel);
            display = b;
        }
        shown = display;
        super.setText(display, bufferType == null ? BufferType.NORMAL : bufferType);
    }

    /** Where the collapsed text ends; text.length() when it fits in trimLines lines. */
    private int cutPoint(CharSequence text) {
        if (trimLines <= 0) return text.length();
        int end = text.length();
        if (textWidth > 0) {
            Layout layout = layout(text);
            CharSequence tail = ELLIPSIS + collapsedLabel;
            if (layout.getLineCount() > trimLines) {
                int start = layout.getLineStart(trimLines - 1);
                end = layout.getLineEnd(trimLines - 1);
                while (end > start && layout(new SpannableStringBuilder(text.subSequence(0, end)).append(tail)).getLineCount() > trimLines) end--;
            } else {
                end = measuredCut(text, getPaint().measureText(tail, 0, tail.length()));
            }
        }
        int lines = 1;                                  // a layout breaks at each '\n' anyway
        for (int i = 0; i < end; i++) {
            if (text.charAt(i) == '\n' && ++lines > trimLines) {
                end = i;
                break;
            }
        }
        while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) end--;
        return TextUtils.getTrimmedLength(text.subSequence(end, text.length())) == 0 ? text.length() : end;
    }

    /**
     * A cut from widths alone, for when the layout wrapped nothing (as a test double's layout may):
     * no layout fits more than the view's width on a line.
     */
    private int measuredCut(CharSequence text, float tailWidth) {
        TextPaint paint = getPaint();
        int lines = 0;
        for (int start = 0; start <= text.length(); ) {
            int stop = TextUtils.indexOf(text, '\n', start);
            if (stop < 0) stop = text.length();
            int need = Math.max(1, (int) Math.ceil(paint.measureText(text, start, stop) / textWidth));
            if (lines + need > trimLines) {
                float room = (trimLines - lines) * textWidth - tailWidth;
                int lo = start, hi = stop;                  // the most characters that fit in room
                while (lo < hi) {
                    int mid = (lo + hi + 1) / 2;
                    if (paint.measureText(text, start, mid) <= room) lo = mid;
                    else hi = mid - 1;
                }
                return lo;
            }
            lines += need;
            start = stop + 1;
        }
        return text.length();
    }

    @SuppressWarnings("deprecation")
    private Layout layout(CharSequence text) {
        return new StaticLayout(text, getPaint(), textWidth, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
    }
}
