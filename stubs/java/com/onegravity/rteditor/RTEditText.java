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
import android.util.AttributeSet;
import android.widget.EditText;

import com.onegravity.rteditor.api.format.RTFormat;

public class RTEditText extends EditText {

    public RTEditText(Context context) {
        super(context);
    }

    public RTEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the HTML as formatted text; pictures are read from the local files their src names. */
    public void setRichTextEditing(boolean useRichTextEditing, String html) {
        setText(Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY, source -> {
            Drawable picture = new BitmapDrawable(getResources(), BitmapFactory.decodeFile(source));
            picture.setBounds(0, 0, picture.getIntrinsicWidth(), picture.getIntrinsicHeight());
            return picture;
        }, null));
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
