/*
 * Sizes a VideoView so the picture keeps the aspect ratio given in the URI's size query parameter.
 * setVideoURI records the real width and height. onMeasure compares them with the offered width
 * and height to choose the measured size, and stores the result in videoWidth/videoHeight for the
 * getters. While the real size stays at its 1x1 default, the view simply takes the whole space
 * offered.
 */
package com.rensatro.tklive.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

import kotlin.text.StringsKt;

import java.util.List;

/**
 * 描述：自适应全屏
 */
public final class FullScreenVideoView extends VideoView {
    /**
     * Last size computed by onMeasure; it is 720x1280 until the first measure pass and is
     * overwritten on every pass, so values from the setters only last until then.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Real video size from the URI; 1x1 means unknown and makes onMeasure fill the container.
     */
    private int videoRealWidth;
    private int videoRealHeight;

    public final int getMVideoHeight() {
        return this.videoHeight;
    }

    public final int getMVideoWidth() {
        return this.videoWidth;
    }

    public final int getVideoRealH() {
        return this.videoRealHeight;
    }

    public final int getVideoRealW() {
        return this.videoRealWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Size 0 is the default, so an UNSPECIFIED spec gives 0, while AT_MOST and EXACTLY give
        // the spec size.
        int widthSize = VideoView.getDefaultSize(0, widthMeasureSpec);
        int heightSize = VideoView.getDefaultSize(0, heightMeasureSpec);
        // Portrait container: a portrait video fills both sides; otherwise the width is kept and
        // the height follows the ratio, e.g. width 1080 with a 1920x1080 video gives 1080 * 1080 /
        // 1920 = 607.
        if (heightSize > widthSize) {
            int realHeight = this.videoRealHeight;
            int realWidth = this.videoRealWidth;
            if (realHeight > realWidth) {
                this.videoHeight = heightSize;
                this.videoWidth = widthSize;
            } else {
                this.videoWidth = widthSize;
                this.videoHeight = (int) (widthSize * ((float) realHeight / realWidth));
            }
        } else {
            // Landscape or square container: a portrait video keeps the height and narrows, e.g.
            // height 1080 with a 720x1280 video gives width 1080 * 720 / 1280 = 607; any other
            // video fills both sides.
            int realHeight = this.videoRealHeight;
            int realWidth = this.videoRealWidth;
            if (realHeight > realWidth) {
                this.videoHeight = heightSize;
                this.videoWidth = (int) (heightSize * ((float) realWidth / realHeight));
            } else {
                this.videoWidth = widthSize;
                this.videoHeight = heightSize;
            }
        }
        // The 1x1 default means no size was read, so the whole offered space is used instead of
        // the computed size.
        int realHeight = this.videoRealHeight;
        if (realHeight == this.videoRealWidth && realHeight == 1) {
            setMeasuredDimension(widthSize, heightSize);
        } else {
            setMeasuredDimension(this.videoWidth, this.videoHeight);
        }
    }

    public final void setMVideoHeight(int height) {
        this.videoHeight = height;
    }

    public final void setMVideoWidth(int width) {
        this.videoWidth = width;
    }

    public final void setVideoRealH(int height) {
        this.videoRealHeight = height;
    }

    public final void setVideoRealW(int width) {
        this.videoRealWidth = width;
    }

    @Override
    public void setVideoURI(Uri uri) {
        super.setVideoURI(uri);
        // 从 URI 的 size 参数（宽x高）读取视频真实尺寸
        String queryParameter = uri.getQueryParameter("size");
        if (queryParameter != null) {
            // For size=1080x1920 the parts are 1080 and 1920; without the parameter the previous
            // real size is kept. The new values only take effect at the next measure pass, not
            // here.
            List<String> parts = StringsKt.split(queryParameter, new String[]{"x"}, false, 0);
            String widthPart;
            String heightPart;
            this.videoRealWidth = (parts == null || (widthPart = parts.get(0)) == null) ? 1 : Integer.parseInt(widthPart);
            this.videoRealHeight = (parts == null || (heightPart = parts.get(1)) == null) ? 1 : Integer.parseInt(heightPart);
        }
    }

    public FullScreenVideoView(Context context) {
        super(context);
        this.videoWidth = 720;
        this.videoHeight = 1280;
        this.videoRealWidth = 1;
        this.videoRealHeight = 1;
    }

    public FullScreenVideoView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.videoWidth = 720;
        this.videoHeight = 1280;
        this.videoRealWidth = 1;
        this.videoRealHeight = 1;
    }

    public FullScreenVideoView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.videoWidth = 720;
        this.videoHeight = 1280;
        this.videoRealWidth = 1;
        this.videoRealHeight = 1;
    }
}
