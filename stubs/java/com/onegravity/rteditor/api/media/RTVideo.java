/*
 * Stand-in for the rich-text editor library's RTVideo (a type parameter of the app's media factory only).
 */
package com.onegravity.rteditor.api.media;

public interface RTVideo {
}
