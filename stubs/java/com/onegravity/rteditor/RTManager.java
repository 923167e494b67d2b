/*
 * Stand-in for the rich-text editor library's RTManager (com.onegravity.rteditor, a fork no registry serves):
 * applies the toolbar's effects to the selected text of the editor in use (with nothing selected, to what is
 * typed next at the cursor) and inserts pictures. Only the members the app calls.
 */
package com.onegravity.rteditor;

import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.QuoteSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import com.onegravity.rteditor.api.RTApi;
import com.onegravity.rteditor.api.RTMediaFactory;
import com.onegravity.rteditor.api.media.RTAudio;
import com.onegravity.rteditor.api.media.RTImage;
import com.onegravity.rteditor.api.media.RTVideo;
import com.onegravity.rteditor.effects.Effect;
import com.onegravity.rteditor.effects.Effects;

import java.util.ArrayList;
import java.util.List;

public class RTManager implements RTToolbarListener {

    private final RTApi api;
    private final List<RTEditText> editors = new ArrayList<>();

    public RTManager(RTApi api, Bundle savedInstanceState) {
        this.api = api;
    }

    public void registerEditor(RTEditText editor, boolean useRichTextEditing) {
        editors.add(editor);
    }

    public RTMediaFactory<RTImage, RTAudio, RTVideo> getMediaFactory() {
        return api.getMediaFactory();
    }

    public void onDestroy(boolean isSaved) {
        editors.clear();
    }

    /** The registered editor that has the focus, else the last one registered. */
    private RTEditText activeEditor() {
        for (RTEditText editor : editors) {
            if (editor.hasFocus()) {
                return editor;
            }
        }
        return editors.isEmpty() ? null : editors.get(editors.size() - 1);
    }

    @Override
    public void onEffectSelected(Effect effect, Object value) {
        RTEditText editor = activeEditor();
        if (editor == null) {
            return;
        }
        Editable text = editor.getText();
        int start = Math.max(0, Math.min(editor.getSelectionStart(), editor.getSelectionEnd()));
        int end = Math.max(0, Math.max(editor.getSelectionStart(), editor.getSelectionEnd()));
        int flags = start == end ? Spanned.SPAN_INCLUSIVE_INCLUSIVE : Spanned.SPAN_EXCLUSIVE_INCLUSIVE;
        Object span;
        if (effect == Effects.BOLD || effect == Effects.ITALIC) {
            int style = effect == Effects.BOLD ? Typeface.BOLD : Typeface.ITALIC;
            for (StyleSpan old : text.getSpans(start, end, StyleSpan.class)) {
                if (old.getStyle() == style) {
                    text.removeSpan(old);
                }
            }
            span = Boolean.TRUE.equals(value) ? new StyleSpan(style) : null;
        } else if (effect == Effects.UNDERLINE) {
            for (UnderlineSpan old : text.getSpans(start, end, UnderlineSpan.class)) {
                text.removeSpan(old);
            }
            span = Boolean.TRUE.equals(value) ? new UnderlineSpan() : null;
        } else if (effect == Effects.FONTSIZE) {
            span = new AbsoluteSizeSpan((Integer) value, true);
        } else if (effect == Effects.FONTCOLOR) {
            span = new ForegroundColorSpan((Integer) value);
        } else {
            // 缩进作用于整段：正值缩进，负值取消缩进
            start = text.toString().lastIndexOf('\n', Math.max(0, start - 1)) + 1;
            int lineEnd = text.toString().indexOf('\n', end);
            end = lineEnd < 0 ? text.length() : lineEnd + 1;
            for (QuoteSpan old : text.getSpans(start, end, QuoteSpan.class)) {
                text.removeSpan(old);
            }
            span = (Integer) value > 0 ? new QuoteSpan() : null;
            flags = Spanned.SPAN_PARAGRAPH;
        }
        if (span != null) {
            text.setSpan(span, start, end, flags);
        }
    }

    /**
     * Inserts the image at the cursor as an object character carrying an ImageSpan whose source is the image's
     * file path (so that the HTML of the text has {@code <img src="path">}).
     */
    public void insertImage(RTEditText editor, RTImage image) {
        Editable text = editor.getText();
        int at = Math.max(editor.getSelectionStart(), 0);
        BitmapDrawable drawable = new BitmapDrawable(editor.getResources(), BitmapFactory.decodeFile(image.getFilePath()));
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        text.insert(at, "\uFFFC");
        text.setSpan(new ImageSpan(drawable, image.getFilePath()), at, at + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        editor.setSelection(at + 1);
    }
}
