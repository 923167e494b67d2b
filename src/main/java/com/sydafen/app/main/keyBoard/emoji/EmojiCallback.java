/*
 * Lets callers of EmojiUtil.addEmojis handle each matched emoji themselves.
 */
package com.sydafen.app.main.keyBoard.emoji;

import android.content.Context;
import android.text.Spannable;

public interface EmojiCallback {
    void onEmojiFound(Context ctx, Spannable spanned, String emojiCode, int emojiSize, int start, int end);
}
