/*
 * Front-camera overlay window built on FloatingLayout. A TextureView inside a TXCloudVideoView
 * receives the preview. Preview starts when both the window is shown and the surface is available,
 * from whichever of show or onSurfaceTextureAvailable happens last. It stops on hide or surface
 * destruction. The camera field is the single open Camera; startPreview and stopPreview keep it
 * null whenever no preview is running.
 */
package com.rensatro.tklive.view.floating;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * 录屏直播时的摄像头悬浮窗：显示前置摄像头的画面，随屏幕一起被录制；可拖动
 */
@SuppressWarnings("deprecation")
public class FloatingCameraView extends FloatingLayout implements TextureView.SurfaceTextureListener {
    private final TXCloudVideoView videoView;
    private final TextureView textureView;
    private Camera camera;

    public FloatingCameraView(@NonNull Context context) {
        // Window starts 130 dp from the right edge and 100 dp from the top; the 120 dp wide
        // content leaves a 10 dp right margin.
        super(context, ScreenUtils.getScreenWidth() - SizeUtils.dp2px(130), SizeUtils.dp2px(100));
        videoView = new TXCloudVideoView(context);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        videoView.addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(videoView, new LayoutParams(SizeUtils.dp2px(120), SizeUtils.dp2px(160)));
    }

    @Override
    public void show() {
        super.show();
        // If the surface is not ready yet, onSurfaceTextureAvailable starts the preview later.
        if (textureView.isAvailable()) startPreview(textureView.getSurfaceTexture());
    }

    @Override
    public void hide() {
        // Camera is released before the window is removed.
        stopPreview();
        super.hide();
    }

    /**
     * 关闭摄像头并移除悬浮窗
     */
    public void release() {
        hide();
        // After release, a surface becoming available again cannot reopen the camera.
        textureView.setSurfaceTextureListener(null);
    }

    private void startPreview(SurfaceTexture texture) {
        // Guards against opening a second camera and against previewing while the window is off
        // screen.
        if (camera != null || !isShowing()) return;
        // Falls back to camera 0 when no front-facing camera is found.
        int cameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                break;
            }
        }
        // Reloads info for the chosen id, since the loop may have left another camera's data in
        // it.
        Camera.getCameraInfo(cameraId, info);
        try {
            camera = Camera.open(cameraId);
            camera.setDisplayOrientation(displayOrientation(info));
            camera.setPreviewTexture(texture);
            camera.startPreview();
        } catch (Exception e) {
            // 摄像头被占用或没有权限
            e.printStackTrace();
            // Releases a camera opened before the failure; if open itself threw, camera is still
            // null and this returns at once.
            stopPreview();
        }
    }

    private void stopPreview() {
        if (camera == null) return;
        try {
            camera.stopPreview();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Release runs even when stopPreview threw, so the camera is never left held.
        camera.release();
        camera = null;
    }

    /** 按屏幕方向旋转预览画面（前置摄像头的画面已镜像） */
    private int displayOrientation(Camera.CameraInfo info) {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int degrees = 0;
        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front cameras are mirrored; e.g. orientation 270 at rotation 90 gives 0. A back
            // camera with orientation 90 at rotation 0 gives 90.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
        startPreview(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
        stopPreview();
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
    }
}
