/*
 * Builds the keyboard's emoticon set from a fixed array of code strings, wrapping each one in an
 * EmojiInfo with only code set.
 */
package com.sydafen.app.main.keyBoard.qq;

import android.content.Context;

import com.sydafen.app.main.keyBoard.base.data.PageSetEntity;
import com.sydafen.app.main.keyBoard.base.interfaces.EmoticonClickListener;
import com.sydafen.app.main.keyBoard.emoji.EmojiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 键盘的表情数据
 */
public class QqCommonUtils {

    private static final String[] EMOJI = {"\uD83D\uDE00", "\uD83D\uDE02", "\uD83D\uDE0A", "\uD83D\uDE0D", "\uD83D\uDE18",
            "\uD83D\uDE1C", "\uD83D\uDE22", "\uD83D\uDE2D", "\uD83D\uDE31", "\uD83D\uDE21", "\uD83D\uDC4D", "\uD83D\uDC4F",
            "\uD83C\uDF39", "\uD83C\uDF82"};

    /** 一组常用表情，每页 21 个 */
    public static PageSetEntity getCommonAdapter(Context context, EmoticonClickListener listener) {
        List<EmojiInfo> emoticons = new ArrayList<>();
        for (String code : EMOJI) {
            EmojiInfo emoji = new EmojiInfo();
            emoji.code = code;
            emoticons.add(emoji);
        }
        // At 21 per page, the array as it stands fills one page: (14 + 20) / 21 = 1.
        // EmoticonsIndicatorView's check would therefore skip this set.
        return new PageSetEntity(emoticons, 21, listener);
    }
}
