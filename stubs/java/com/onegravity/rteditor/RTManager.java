/*
 * Stand-in for the rich-text editor library's RTManager (com.onegravity.rteditor, a fork no registry serves):
 * it edits the registered editors' text. Only the members the app calls.
 */
package com.onegravity.rteditor;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.onegravity.rteditor.api.media.RTImage;

public class RTManager {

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
