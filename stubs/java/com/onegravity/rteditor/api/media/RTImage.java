/*
 * Stand-in for the rich-text editor library's RTImage: an image in the editor, kept as a local file.
 */
package com.onegravity.rteditor.api.media;

public interface RTImage {
    String getFilePath();
}
