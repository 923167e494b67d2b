/*
 * Stand-in for the rich-text editor's RTFormat: the forms the editor's text can be read in.
 */
package com.onegravity.rteditor.api.format;

public enum RTFormat {
    SPANNED, PLAIN_TEXT, HTML
}
