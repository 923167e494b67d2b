/*
 * Stand-in for the rich-text editor's RTProxy: what the editor needs of the screen it runs in.
 */
package com.onegravity.rteditor.api;

public interface RTProxy {
}
