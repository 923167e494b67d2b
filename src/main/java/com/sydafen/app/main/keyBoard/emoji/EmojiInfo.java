/*
 * Plain holder for a single emoji code string.
 */
package com.sydafen.app.main.keyBoard.emoji;

public class EmojiInfo {

	public String code;
}
