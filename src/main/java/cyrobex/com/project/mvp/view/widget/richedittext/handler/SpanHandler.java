/*
 * Applies one kind of span over a text range, merging with or splitting the existing spans of that
 * kind, and reports whether such spans touch the selection. Subclasses supply the span class to
 * search for and a factory from value to span; applySpan uses both to rebuild the range.
 */
package cyrobex.com.project.mvp.view.widget.richedittext.handler;

import android.text.Spannable;
import android.text.Spanned;

import java.lang.reflect.Array;

import cyrobex.com.project.mvp.view.widget.richedittext.RichEditText;
import cyrobex.com.project.mvp.view.widget.richedittext.span.ValueProvider;
import cyrobex.com.project.mvp.view.widget.richedittext.config.SpanRange;

/**
 * 文字改变的handler
 */
public abstract class SpanHandler<V> {

    protected abstract Class<? extends ValueProvider> getSpanClass();//获取spanClass

    /**
     * May return null, in which case applySpan adds no new span and only clears the range.
     */
    protected abstract ValueProvider<V> createSpan(V value);

    public void applySpan(RichEditText richEditText, int start, int end, V value) {
        SpanRange range = new SpanRange(start, end);
        Spannable spannable = richEditText.getText();

        // Widening by one on each side also catches spans that merely touch the range, so adjacent
        // runs can be merged or trimmed.
        for (ValueProvider<V> span : getSpansInRange(spannable, range.widen(1, 1))) {
            // A span with the same value is absorbed into the range; a span with a different value
            // is cut back to its part outside the range.
            boolean sameSpan = span.getValue() == value;
            //对开始的处理
            int spanStart = spannable.getSpanStart(span);
            if (spanStart < range.getStart()) {
                if (sameSpan) {
                    // E.g. range 5–8 and a same-valued span starting at 2: the range grows to 2–8.
                    range.extend(range.getStart() - spanStart, 0);
                } else {
                    // The old value keeps only the text before the range, e.g. span 2–10 over
                    // range 5–8 leaves a copy on 2–5.
                    spannable.setSpan(createSpan(span.getValue()), spanStart, range.getStart(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            //对结尾的处理
            int spanEnd = spannable.getSpanEnd(span);
            if (spanEnd > range.getEnd()) {
                if (sameSpan) {
                    range.extend(0, spanEnd - range.getEnd());
                } else {
                    // The trailing piece on 8–10 is inclusive at its end, so text typed after it
                    // keeps the old style.
                    spannable.setSpan(createSpan(span.getValue()), range.getEnd(), spanEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }
            // The original is removed in every case; its pieces, or the widened range, take its
            // place.
            spannable.removeSpan(span);
        }
        if (value != null) {

            ValueProvider<V> span = createSpan(value);

            if (span != null) {
                // An empty range, a bare cursor, gets an inclusive-inclusive span so that text
                // typed there picks up the style.
                int flags = range.isEmpty() ? Spanned.SPAN_INCLUSIVE_INCLUSIVE : Spanned.SPAN_EXCLUSIVE_INCLUSIVE;//设置类型

                spannable.setSpan(span, range.getStart(), range.getEnd(), flags);//设置span
            }
        }
    }


    public void applySpan(RichEditText richEditText, V value) {
        applySpan(richEditText, richEditText.getSelectionStart(), richEditText.getSelectionEnd(), value);
    }


    /**
     * 判断某段内是否含有某个spanClass
     */
    public final boolean hasSpan(RichEditText richEditText, int selectionType) {
        SpanRange range = createRange(richEditText, selectionType);

        boolean has = range != null && getSpansInRange(richEditText.getText(), range).length > 0;

        return has;
    }


    public final ValueProvider<V>[] getSpansInRange(Spannable spannable, SpanRange range) {
        Class<? extends ValueProvider> spanClass = getSpanClass();
        ValueProvider[] spans = spannable.getSpans(range.getStart(), range.getEnd(), spanClass);//getSpans不会返回null
        if (spans == null) {
            spans = (ValueProvider[]) Array.newInstance(spanClass, 0);
        }
        return spans;
    }

    protected SpanRange createRange(RichEditText richEditText, int selectionType) {
        boolean expand = selectionType == Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                || selectionType == Spanned.SPAN_INCLUSIVE_INCLUSIVE;

        boolean end = selectionType == Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                || selectionType == Spanned.SPAN_INCLUSIVE_INCLUSIVE;

        SpanRange range = new SpanRange(richEditText).widen(expand ? 1 : 0, end ? 1 : 0);

        return range;
    }

}
