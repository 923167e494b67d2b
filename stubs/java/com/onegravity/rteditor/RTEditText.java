/*
 * Stand-in for the rich-text editor library's RTEditText (com.onegravity.rteditor, a fork no registry serves):
 * an EditText whose text carries spans. Only the members the app calls.
 */
package com.onegravity.rteditor;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class RTEditText extends EditText {

    public RTEditText(Context context) {
        super(context);
    }

    public RTEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
