/*
 * Stand-in for the rich-text editor's RTMediaFactoryImpl: a picked picture becomes an editor image that keeps
 * the picture's local file.
 */
package com.onegravity.rteditor.api;

import android.content.Context;

import com.onegravity.rteditor.api.media.RTAudio;
import com.onegravity.rteditor.api.media.RTImage;
import com.onegravity.rteditor.api.media.RTMediaSource;
import com.onegravity.rteditor.api.media.RTVideo;

public class RTMediaFactoryImpl implements RTMediaFactory<RTImage, RTAudio, RTVideo> {

    public RTMediaFactoryImpl(Context context, boolean externalStorage) {
    }

    @Override
    public RTImage createImage(final RTMediaSource source) {
        return source::getPath;
    }
}
