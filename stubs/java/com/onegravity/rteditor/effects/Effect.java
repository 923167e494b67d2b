/*
 * Stand-in for the rich-text editor's Effect: one kind of formatting.
 */
package com.onegravity.rteditor.effects;

public final class Effect {

    final String name;

    Effect(String name) {
        this.name = name;
    }
}
