/*
 * Stand-in for the rich-text editor library's RTMediaType.
 */
package com.onegravity.rteditor.api.media;

public enum RTMediaType {
    IMAGE
}
