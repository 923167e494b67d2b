/*
 * Stand-in for the rich-text editor's RTApi: what an RTManager works with.
 */
package com.onegravity.rteditor.api;

import android.content.Context;

import com.onegravity.rteditor.api.media.RTAudio;
import com.onegravity.rteditor.api.media.RTImage;
import com.onegravity.rteditor.api.media.RTVideo;

public class RTApi {

    final Context context;
    final RTProxy proxy;
    final RTMediaFactory<RTImage, RTAudio, RTVideo> mediaFactory;

    public RTApi(Context context, RTProxy proxy, RTMediaFactory<RTImage, RTAudio, RTVideo> mediaFactory) {
        this.context = context;
        this.proxy = proxy;
        this.mediaFactory = mediaFactory;
    }

    public RTMediaFactory<RTImage, RTAudio, RTVideo> getMediaFactory() {
        return mediaFactory;
    }
}
