/*
 * Stand-in for the rich-text editor library's RTEditText (com.onegravity.rteditor, a fork no registry serves):
 * an EditText whose text carries formatting spans; it takes HTML and gives it back (pictures as
 * <img src="local path">).
 */
package com.onegravity.rteditor;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.widget.EditText;

import com.onegravity.rteditor.api.format.RTFormat;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RTEditText extends EditText {

    public RTEditText(Context context) {
        super(context);
    }

    public RTEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the HTML as formatted text; pictures are read from the local files their src names. Html.fromHtml
     * drops the font sizes that Html.toHtml writes ({@code <span style="font-size:Npx">}), so those spans are read
     * as {@code <rtsizeN>} tags and given back their size here.
     */
    public void setRichTextEditing(boolean useRichTextEditing, String html) {
        setText(Html.fromHtml(markFontSizes(html == null ? "" : html), Html.FROM_HTML_MODE_LEGACY, source -> {
            Drawable picture = new BitmapDrawable(getResources(), BitmapFactory.decodeFile(source));
            picture.setBounds(0, 0, picture.getIntrinsicWidth(), picture.getIntrinsicHeight());
            return picture;
        }, (opening, tag, output, xmlReader) -> {
            if (!tag.startsWith("rtsize")) {
                return;
            }
            if (opening) {
                output.setSpan(new SizeMark(), output.length(), output.length(), Spanned.SPAN_MARK_MARK);
            } else {
                SizeMark[] marks = output.getSpans(0, output.length(), SizeMark.class);
                SizeMark mark = marks[marks.length - 1];
                int start = output.getSpanStart(mark);
                output.removeSpan(mark);
                output.setSpan(new AbsoluteSizeSpan(Integer.parseInt(tag.substring(6)), true), start, output.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }));
    }

    /** Where a font size opened while loading. */
    private static class SizeMark {
    }

    /** Renames each font-size span to {@code <rtsizeN>}, closing it where its own {@code </span>} stands. */
    private static String markFontSizes(String html) {
        Matcher tag = Pattern.compile("<span style=\"font-size:(\\d+)px\";?>|<span[^>]*>|</span>").matcher(html);
        Deque<String> closings = new ArrayDeque<>();
        StringBuffer marked = new StringBuffer();
        while (tag.find()) {
            String replacement = tag.group();
            if (replacement.startsWith("</")) {
                replacement = closings.isEmpty() ? replacement : closings.pop();
            } else if (tag.group(1) != null) {
                replacement = "<rtsize" + tag.group(1) + ">";
                closings.push("</rtsize" + tag.group(1) + ">");
            } else {
                closings.push("</span>");
            }
            tag.appendReplacement(marked, Matcher.quoteReplacement(replacement));
        }
        tag.appendTail(marked);
        return marked.toString();
    }

    public String getText(RTFormat format) {
        switch (format) {
            case HTML:
                return Html.toHtml(getText(), Html.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE);
            default:
                return getText().toString();
        }
    }
}
