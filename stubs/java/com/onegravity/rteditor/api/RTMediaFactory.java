/*
 * Stand-in for the rich-text editor library's RTMediaFactory: makes the editor's media from a picked source.
 */
package com.onegravity.rteditor.api;

import com.onegravity.rteditor.api.media.RTAudio;
import com.onegravity.rteditor.api.media.RTImage;
import com.onegravity.rteditor.api.media.RTMediaSource;
import com.onegravity.rteditor.api.media.RTVideo;

public interface RTMediaFactory<I extends RTImage, A extends RTAudio, V extends RTVideo> {
    I createImage(RTMediaSource mediaSource);
}
