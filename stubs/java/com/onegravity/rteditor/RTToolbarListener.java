/*
 * Stand-in for the rich-text editor's toolbar listener (com.onegravity.rteditor, a fork no registry serves):
 * told which effect a toolbar control chose, with its value.
 */
package com.onegravity.rteditor;

import com.onegravity.rteditor.effects.Effect;

public interface RTToolbarListener {
    void onEffectSelected(Effect effect, Object value);
}
