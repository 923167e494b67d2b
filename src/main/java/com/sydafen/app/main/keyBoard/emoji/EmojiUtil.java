/*
 * Finds emoji characters in text and turns each into an image span backed by a drawable resource.
 * addEmojis runs the shared regex over the source, converts each match's first code point to
 * lowercase hex, and either calls setEmojiSpan or passes the match to an EmojiCallback.
 * setEmojiSpan builds the resource name "emoji_0x" plus that hex and loads it through
 * getEmojiDrawable, which tries the mipmap type before drawable.
 */
package com.sydafen.app.main.keyBoard.emoji;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiUtil {
    public EmojiUtil() {
    }

    /**
     * Each match is one character, or one surrogate pair, from the listed ranges.
     */
    public static final Pattern pattern = Pattern.compile("[\\u20a0-\\u32ff\\ud83c\\udc00-\\ud83d\\udeff\\udbb9\\udce5-\\udbb9\\udcee]");

    public static Matcher matcher(CharSequence str) {
        return pattern.matcher(str);
    }

    public static Spannable addEmojis(Context context, Spannable text, CharSequence source, int emojiSize) {
        // Null callback selects the default span-setting path.
        return addEmojis(context, text, source, emojiSize, (EmojiCallback)null);
    }

    public static Spannable addEmojis(Context context, Spannable text, CharSequence source, int emojiSize, EmojiCallback emojiCallback) {
        Matcher matcher = matcher(source);
        if (matcher != null) {
            while(matcher.find()) {
                String group = matcher.group();
                // Uses the full code point so a surrogate pair gives one value, e.g. U+1F600
                // becomes "1f600".
                int hinnerCode = Character.codePointAt(group, 0);
                String code = Integer.toHexString(hinnerCode);
                if (emojiCallback == null) {
                    // Spans are set on text, but positions come from matching source, so both must
                    // hold the same characters at the same offsets.
                    setEmojiSpan(context, text, code, emojiSize, matcher.start(), matcher.end());
                } else {
                    emojiCallback.onEmojiFound(context, text, code, emojiSize, matcher.start(), matcher.end());
                }
            }
        }

        return text;
    }

    public static void setEmojiSpan(Context context, Spannable text, String code, int emojiSize, int start, int end) {
        Drawable drawable = getEmojiDrawable(context, "emoji_0x" + code);
        // No span is set when no resource matches, leaving the raw character in place.
        if (drawable != null) {
            int w = emojiSize;
            int h = emojiSize;
            // Size -1 means use the drawable's intrinsic dimensions instead of a square of
            // emojiSize.
            if (emojiSize == -1) {
                h = drawable.getIntrinsicHeight();
                w = drawable.getIntrinsicWidth();
            }

            drawable.setBounds(0, 0, h, w);
            ImageSpan span = new EmojiImageSpan(drawable);
            text.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

    }

    public static Drawable getEmojiDrawable(Context context, String emojiPrefix) {
        Resources resources = context.getResources();
        int identifier = resources.getIdentifier(emojiPrefix, "mipmap", context.getPackageName());
        // getIdentifier returns 0 when no resource is found, so the drawable type is tried next.
        if (identifier <= 0) {
            identifier = resources.getIdentifier(emojiPrefix, "drawable", context.getPackageName());
        }

        Drawable drawable = null;

        try {
            if (Build.VERSION.SDK_INT >= 21) {
                // An identifier still 0 makes getDrawable throw; it is caught below and null is
                // returned.
                drawable = resources.getDrawable(identifier, null);
            } else {
                drawable = resources.getDrawable(identifier);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return drawable;
    }
}
