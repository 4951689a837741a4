/*
 * Opens a camera preview on this view's surface and records clips from it. Preview needs two
 * flags: canPreview, set by setCanPreview(true) or openPreview, and surfaceReady, set by the
 * surface callbacks; whichever comes last actually opens the camera. startRecording hands the open
 * camera to a MediaRecorder writing a new cache file, stopRecording ends it, and surfaceDestroyed
 * releases recorder and camera.
 */
package com.welnetra.common.widget;

import android.content.Context;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.IOException;

/**
 * Camera preview and clip recorder: the preview opens once allowed (setCanPreview) and the surface
 * exists; a recording goes to an .mp4 in the app's cache. isFront(boolean) picks the camera used by
 * the next openPreview.
 */
public class SmartVideoView extends SurfaceView implements SurfaceHolder.Callback {

    private Camera camera;
    private MediaRecorder mediaRecorder;
    private boolean canPreview, surfaceReady, front;
    private String fileName;
    private File outputFile;

    public SmartVideoView(Context context) {
        this(context, null);
    }

    public SmartVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /**
     * Passing false only clears the flag; a camera already open stays open.
     */
    public void setCanPreview(boolean canPreview) {
        this.canPreview = canPreview;
        if (canPreview) openPreview();
    }

    public boolean isFront() {
        return front;
    }

    public void isFront(boolean front) {
        this.front = front;
    }

    public String getFileName() {
        return fileName;
    }

    public File getOutputFile() {
        return outputFile;
    }

    /**
     * Index of the first camera facing the wanted way; when none does, camera 0 is used.
     */
    private int cameraId() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        int wanted = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == wanted) return i;
        }
        return 0;
    }

    /** (Re)opens the chosen camera and shows its preview. */
    public void openPreview() {
        canPreview = true;
        if (!surfaceReady) return;
        // Dropping the old camera first lets a front/back switch reopen on the other camera.
        releaseCamera();
        try {
            camera = Camera.open(cameraId());
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(getHolder());
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            // After any failure camera is null, so startRecording does nothing until a later
            // openPreview succeeds.
            releaseCamera();
        }
    }

    public void startRecording() {
        if (camera == null) return;
        // Named from the current time in milliseconds, so each clip gets a new file.
        fileName = "VID_" + System.currentTimeMillis() + ".mp4";
        outputFile = new File(getContext().getCacheDir(), fileName);
        try {
            // The camera must be unlocked before MediaRecorder can use it; releaseMediaRecorder
            // locks it again. The setters below keep the order MediaRecorder requires: sources
            // before the profile, output and preview surface before prepare, prepare before start.
            camera.unlock();
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setCamera(camera);
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setProfile(CamcorderProfile.get(cameraId(), CamcorderProfile.QUALITY_HIGH));
            // Tags the file to play rotated 270 degrees for the front camera and 90 for the back.
            mediaRecorder.setOrientationHint(front ? 270 : 90);
            mediaRecorder.setOutputFile(outputFile.getPath());
            mediaRecorder.setPreviewDisplay(getHolder().getSurface());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            releaseMediaRecorder();
            // Clearing these makes getFileName and getOutputFile return null after a failed start.
            fileName = null;
            outputFile = null;
        }
    }

    /** Ends the clip; the preview stops on its last frame. */
    public void stopRecording() {
        if (mediaRecorder == null) return;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // A clip stopped right after it started holds no data.
            outputFile.delete();
        }
        releaseMediaRecorder();
        // openPreview is needed to show live video again.
        if (camera != null) camera.stopPreview();
    }

    public void releaseMediaRecorder() {
        if (mediaRecorder == null) return;
        mediaRecorder.reset();
        mediaRecorder.release();
        mediaRecorder = null;
        // Gives the camera back to this app once the recorder is gone.
        if (camera != null) camera.lock();
    }

    public void releaseCamera() {
        if (camera == null) return;
        camera.stopPreview();
        camera.release();
        camera = null;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (canPreview) openPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        // Recorder goes before camera, since releaseMediaRecorder relocks the camera it used.
        releaseMediaRecorder();
        releaseCamera();
    }
}
