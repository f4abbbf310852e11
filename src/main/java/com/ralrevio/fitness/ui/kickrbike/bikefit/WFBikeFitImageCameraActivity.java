/*
 * Shows a preview from a camera that is not front-facing, tilts a level indicator from a connected
 * sensor's accelerometer, and returns a center-cropped JPEG to the caller. onResume starts a
 * background handler thread and opens the camera once the TextureView surface exists. The device's
 * open callback builds a preview session that feeds both the TextureView and a JPEG ImageReader.
 * Tapping the camera button runs a focus and exposure state machine driven by capture callbacks,
 * then a still capture whose image a PhotoSaveTask crops, writes and hands back as the activity
 * result. A semaphore orders opening and closing, and onPause closes the camera before stopping
 * the thread.
 */
package com.ralrevio.fitness.ui.kickrbike.bikefit;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.GradientDrawable;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrevio.common.datatypes.DateTime;
import com.ralrevio.common.log.Logger;
import com.ralrevio.connector.capabilities.Capability;
import com.ralrevio.fitness.R;
import com.ralrevio.fitness.ui.BaseActivity;
import com.ralrevio.support.app.PermissionHelper;
import com.ralrevio.support.database.CloudSettings;
import com.ralrevio.support.view.ViewHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Holds the camera session, preview sizing and level indicator state. Every camera call after
 * opening relies on fields set in setUpCameraOutputs and the device callbacks, so those fields
 * stay null until those have run.
 */
public class WFBikeFitImageCameraActivity extends BaseActivity {

    @NonNull
    private static final String TAG = "WFBikeFitImageCameraActivity";

    /**
     * Request code used by launch; the caller receives the result in onActivityResult with this
     * code, with the saved image path under the imagePath extra.
     */
    public static final int REQUEST_CODE_BIKE_FIT = 40001;

    /**
     * States of the still capture sequence held in captureState: captureCallback moves from
     * WAITING_LOCK through the precapture states to PICTURE_TAKEN, and unlockFocus resets to
     * PREVIEW.
     */
    private static final int STATE_PREVIEW = 0;
    private static final int STATE_WAITING_LOCK = 1;
    private static final int STATE_WAITING_PRECAPTURE = 2;
    private static final int STATE_WAITING_NON_PRECAPTURE = 3;
    private static final int STATE_PICTURE_TAKEN = 4;

    /**
     * Upper bounds on the preview size passed to chooseOptimalSize, applied after the display size
     * has been swapped into sensor orientation.
     */
    private static final int MAX_PREVIEW_WIDTH = 1920;
    private static final int MAX_PREVIEW_HEIGHT = 1080;

    private static final int REQUEST_CAMERA_PERMISSION = 12221;
    /**
     * Maps a display rotation constant to the degrees that getJpegOrientation adds.
     */
    private static final SparseIntArray ORIENTATIONS = new SparseIntArray();

    static {
        ORIENTATIONS.append(Surface.ROTATION_0, 90);
        ORIENTATIONS.append(Surface.ROTATION_90, 0);
        ORIENTATIONS.append(Surface.ROTATION_180, 270);
        ORIENTATIONS.append(Surface.ROTATION_270, 180);
    }

    /**
     * Starts this activity for a result, so the saved photo path comes back to the given activity
     * under REQUEST_CODE_BIKE_FIT.
     */
    public static void launch(@NonNull Activity activity) {
        Intent intent = new Intent(activity, WFBikeFitImageCameraActivity.class);
        activity.startActivityForResult(intent, REQUEST_CODE_BIKE_FIT);
    }

    @Nullable
    private WFAutoFitTextureView textureView;
    @Nullable
    private ImageReader imageReader;
    @Nullable
    private CameraCaptureSession captureSession;
    @Nullable
    private CameraDevice openedCameraDevice;
    /**
     * Set only at the end of a successful setUpCameraOutputs; openCamera stops when it is still
     * null.
     */
    @Nullable
    private String cameraId = null;
    /**
     * Chosen preview buffer size in sensor orientation; createCameraPreviewSession sizes the
     * SurfaceTexture with it and configureTransform swaps its sides.
     */
    @Nullable
    private Size previewSize;
    /**
     * Sensor mounting angle in degrees from the camera characteristics, used both for dimension
     * swapping and for JPEG orientation.
     */
    private int sensorOrientation;
    /**
     * Background looper for camera callbacks and photo saving, created in onResume and torn down
     * in onPause.
     */
    @Nullable
    private HandlerThread backgroundThread;
    @Nullable
    private Handler backgroundHandler;
    /**
     * Reused by lockFocus, runPrecaptureSequence and unlockFocus, so trigger values set on it
     * carry into every later request built from it.
     */
    private CaptureRequest.Builder previewRequestBuilder;
    /**
     * Built once in onConfigured, before any trigger is set, and reissued as the repeating request
     * after each still capture.
     */
    private CaptureRequest previewRequest;
    @Nullable
    private ViewHelper viewHelper;
    /**
     * Level track and its moving tick; animateBikeImage shifts the tick within the track's height.
     */
    @Nullable
    private View levelView;
    @Nullable
    private View tickView;
    /**
     * Sensor connection opened in onStart and disconnected in onStop.
     */
    private com.ralrevio.connector.conn.connections.SensorConnection connection;
    /**
     * Time in ms of the last accelerometer sample that updated the level; null until the first
     * one.
     */
    private Long lastSampleTime;

    /**
     * Gives each of the three level prompts a pill shape by setting its corner radius to half its
     * measured height. measure(0, 0) passes unspecified specs so heights are known before the
     * first layout. Each background must be a GradientDrawable or the cast throws.
     */
    private void makeLevelIndicatorsRound() {
        View view = viewHelper.findView(R.id.wf_bfpcf_level_crouch_tilt_up);
        View view2 = viewHelper.findView(R.id.wf_bfpcf_level_ok);
        View view3 = viewHelper.findView(R.id.wf_bfpcf_level_tilt_down);

        view.measure(0, 0);
        view2.measure(0, 0);
        view3.measure(0, 0);

        GradientDrawable gradientDrawable = (GradientDrawable) view.getBackground();
        gradientDrawable.setCornerRadius(view.getMeasuredHeight() / 2.0f);
        view.setBackground(gradientDrawable);

        GradientDrawable gradientDrawable2 = (GradientDrawable) view2.getBackground();
        gradientDrawable2.setCornerRadius(view2.getMeasuredHeight() / 2.0f);
        view2.setBackground(gradientDrawable2);

        GradientDrawable gradientDrawable3 = (GradientDrawable) view3.getBackground();
        gradientDrawable3.setCornerRadius(view3.getMeasuredHeight() / 2.0f);
        view3.setBackground(gradientDrawable3);
    }

    /**
     * Moves the tick and picks a prompt from a tilt angle in degrees, where 90 means level. The
     * tick moves in proportion to the distance from 90, so a full 90 degree lean reaches the
     * track's edge. For example, with a 200 px track and a 20 px tick, offset is 90; a value of 60
     * gives i = -1 and degrees = 30, so translateY = -30 / 90 * 90 = -30 px, and since 60 is below
     * 80 the tilt-up prompt shows.
     */
    private void animateBikeImage(int value) {
        int degrees = value;
        if (viewHelper == null || textureView == null) {
            Logger.warnWithArgs(TAG, "animateBikeImage FAILED", viewHelper, textureView, levelView, tickView);
            return;
        }
        if (levelView == null || tickView == null) {
            Logger.warnWithArgs(TAG, "animateBikeImage FAILED", viewHelper, textureView, levelView, tickView);
            return;
        }
        // Half the free space in the track, which is the farthest the tick may move from center.
        int offset = (levelView.getHeight() - tickView.getHeight()) / 2;
        // Sign of the shift: -1 below 90, 1 above, and 0 at exactly 90, so translateY is then 0.
        int i = 0;
        if (degrees < 90) {
            i = -1;
            degrees = 90 - degrees;
        } else if (degrees > 90) {
            i = 1;
            degrees -= 90;
        }
        float translateY = ((float) (degrees * i)) / 90.0f * ((float) offset);
        // Values from 80 to 100 inclusive count as level and show the ok prompt. The prompt bands
        // are separate from the tick position, which moves for any angle other than 90.
        if (value < 80) {
            viewHelper.show(R.id.wf_bfpcf_level_crouch_tilt_up);
            viewHelper.hide(R.id.wf_bfpcf_level_ok);
            viewHelper.hide(R.id.wf_bfpcf_level_tilt_down);
        } else if (value > 100) {
            viewHelper.hide(R.id.wf_bfpcf_level_crouch_tilt_up);
            viewHelper.hide(R.id.wf_bfpcf_level_ok);
            viewHelper.show(R.id.wf_bfpcf_level_tilt_down);
        } else {
            viewHelper.hide(R.id.wf_bfpcf_level_crouch_tilt_up);
            viewHelper.hide(R.id.wf_bfpcf_level_tilt_down);
            viewHelper.show(R.id.wf_bfpcf_level_ok);
        }
        tickView.setTranslationY(translateY);
    }

    /**
     * Final step of the capture sequence: sends one still capture request aimed at the ImageReader
     * surface, whose image then reaches onImageAvailableListener. The repeating preview and any
     * in-flight captures are stopped first so the still request is not queued behind them.
     * Completion calls unlockFocus to restart the preview.
     */
    private void captureStillPicture() {
        if (openedCameraDevice == null || imageReader == null) {
            Logger.errorWithArgs(TAG, "captureStillPicture FAILED", openedCameraDevice, imageReader);
            return;
        }

        Surface surface = imageReader.getSurface();
        if (surface == null) {
            Logger.error(TAG, "captureStillPicture mCaptureBuffer surface is null");
            return;
        }

        try {
            CaptureRequest.Builder stillImageCaptureBuilder =
                    openedCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            stillImageCaptureBuilder.addTarget(surface);
            stillImageCaptureBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            // JPEG_ORIENTATION comes from the current display rotation and the sensor angle, so
            // the saved image is rotated to match what the user sees.
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            stillImageCaptureBuilder.set(CaptureRequest.JPEG_ORIENTATION, getJpegOrientation(rotation));
            if (captureSession == null) {
                return;
            }

            captureSession.stopRepeating();
            captureSession.abortCaptures();
            captureSession.capture(stillImageCaptureBuilder.build(), new CameraCaptureSession.CaptureCallback() {
                public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
                    WFBikeFitImageCameraActivity.this.unlockFocus();
                }
            }, null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks a preview size from sizeArr with the same aspect ratio as size and no larger than i3
     * by i4. Candidates at least i by i2 go in the first list, and the smallest of them by area
     * wins. If none is big enough, the largest smaller one is used; with no matching ratio at all,
     * the first entry is returned. For example, with size 4032x3024, 1440x1080 matches because
     * 1440 * 3024 / 4032 = 1080, while 1920x1080 gives 1440 and is dropped.
     */
    static Size chooseOptimalSize(Size[] sizeArr, int i, int i2, int i3, int i4, Size size) {
        List arrayList = new ArrayList();
        List arrayList2 = new ArrayList();
        int width = size.getWidth();
        int height = size.getHeight();
        for (Size size2 : sizeArr) {
            // Ratio test in integer arithmetic: the height must equal the width scaled by the
            // reference ratio, truncated, so near matches are rejected.
            if (size2.getWidth() <= i3 && size2.getHeight() <= i4 && size2.getHeight() == (size2.getWidth() * height) / width) {
                if (size2.getWidth() < i || size2.getHeight() < i2) {
                    arrayList2.add(size2);
                } else {
                    arrayList.add(size2);
                }
            }
        }
        SizeAreaComparator sizeAreaComparator = new SizeAreaComparator();
        if (arrayList.size() > 0) {
            return (Size) Collections.min(arrayList, sizeAreaComparator);
        }
        if (arrayList2.size() > 0) {
            return (Size) Collections.max(arrayList2, sizeAreaComparator);
        }
        Logger.error(TAG, "Couldn't find any suitable preview size");
        return sizeArr[0];
    }

    /**
     * Acquires the open/close semaphore, so closing waits for a pending open to reach a device
     * callback. It then releases the session, device and reader in that order and nulls each so
     * later calls see them as gone. The finally block releases the semaphore even when
     * interrupted.
     */
    private void closeCamera() {
        try {
            cameraOpenCloseLock.acquire();
            if (captureSession != null) {
                captureSession.close();
                captureSession = null;
            }
            if (openedCameraDevice != null) {
                openedCameraDevice.close();
                openedCameraDevice = null;
            }
            if (imageReader != null) {
                imageReader.close();
                imageReader = null;
            }
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while trying to lock camera closing.", e);
        } finally {
            cameraOpenCloseLock.release();
        }
    }

    /**
     * Builds the TextureView matrix for a view of i by i2 pixels. In ROTATION_90 or ROTATION_270,
     * the view rect is mapped onto the buffer rect, centered and with its sides swapped. It is
     * then scaled up by the larger ratio so the preview fills the view, and rotated by (rotation -
     * 2) * 90, which is -90 for ROTATION_90 and 90 for ROTATION_270. ROTATION_180 only rotates by
     * 180 degrees, and ROTATION_0 keeps the identity matrix.
     */
    private void configureTransform(int i, int i2) {
        if (textureView == null || previewSize == null) {
            Logger.errorWithArgs(TAG, "configureTransform is null", textureView, previewSize);
            return;
        }

        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        Matrix matrix = new Matrix();
        RectF rectF = new RectF(0.0f, 0.0f, (float) i, (float) i2);
        // Width and height are swapped because previewSize is in sensor orientation.
        RectF rectF2 = new RectF(0.0f, 0.0f, (float) previewSize.getHeight(), (float) previewSize.getWidth());
        float centerX = rectF.centerX();
        float centerY = rectF.centerY();
        if (1 == rotation || 3 == rotation) {
            rectF2.offset(centerX - rectF2.centerX(), centerY - rectF2.centerY());
            matrix.setRectToRect(rectF, rectF2, Matrix.ScaleToFit.FILL);
            float max = Math.max(((float) i2) / ((float) previewSize.getHeight()), ((float) i) / ((float) previewSize.getWidth()));
            matrix.postScale(max, max, centerX, centerY);
            matrix.postRotate((float) ((rotation - 2) * 90), centerX, centerY);
        } else if (2 == rotation) {
            matrix.postRotate(180.0f, centerX, centerY);
        }
        textureView.setTransform(matrix);
    }

    /**
     * Runs from onOpened. The session is configured with both the preview surface and the
     * ImageReader surface, because a capture session can only target surfaces it was created with
     * and captureStillPicture later targets the reader.
     */
    private void createCameraPreviewSession() {
        if (textureView == null || openedCameraDevice == null || previewSize == null || imageReader == null) {
            Logger.warnWithArgs(TAG, "createCameraPreviewSession FAILED",
                    textureView, openedCameraDevice, previewSize, imageReader);
            return;
        }

        SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
        if (surfaceTexture == null) {
            Logger.error(TAG, "onConfigured texture is null");
            return;
        }

        try {
            // The buffer size is set before the texture is wrapped in a Surface, so the camera
            // produces frames at previewSize.
            surfaceTexture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            Surface surface = new Surface(surfaceTexture);
            previewRequestBuilder = openedCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            previewRequestBuilder.addTarget(surface);
            openedCameraDevice.createCaptureSession(Arrays.asList(surface, imageReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                        }

                        // Stores the session, sets continuous picture autofocus and starts the
                        // repeating preview on the background handler. previewRunning becomes true
                        // only when this succeeds, and takePicture checks it.
                        public void onConfigured(@NonNull CameraCaptureSession session) {
                            if (openedCameraDevice == null) {
                                Logger.error(TAG, "onConfigured mCameraDevice is null");
                            } else if (previewRequestBuilder == null) {
                                Logger.error(TAG, "onConfigured mPreviewRequestBuilder is null");
                            } else {
                                captureSession = session;
                                try {
                                    previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                                    previewRequest = previewRequestBuilder.build();
                                    captureSession.setRepeatingRequest(previewRequest,
                                            captureCallback, backgroundHandler);
                                    previewRunning = true;
                                } catch (CameraAccessException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, null);
            // The button listener is attached on the UI thread only after session creation has
            // been requested, so taps before that have no handler.
            runOnUiThread(new Runnable() {
                public void run() {
                    if (viewHelper == null) {
                        Logger.error(TAG, "onConfigured mViewHelper is null");
                        return;
                    }

                    viewHelper.findView(R.id.wf_bfpcf_camera_button).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            WFBikeFitImageCameraActivity.this.takePicture();
                        }
                    });
                }
            });
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the capture sequence by sending one request with the AF trigger started. captureState
     * is set to STATE_WAITING_LOCK before the request, so the results it produces are read in that
     * state. It relies on previewRequestBuilder and captureSession being set, which takePicture
     * checks through captureSession and previewRunning.
     */
    private void lockFocus() {
        try {
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_START);
            captureState = STATE_WAITING_LOCK;
            captureSession.capture(previewRequestBuilder.build(), captureCallback,
                    backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * When the result compared against PERMISSION_GRANTED for CAMERA differs, a permission request
     * is made and nothing is opened. Otherwise it chooses the camera and sizes, sets the transform
     * and opens the device. The semaphore is taken here with a 2500 ms timeout and released by
     * stateCallback, or right here on CameraAccessException, so closeCamera waits until the device
     * callback has run.
     */
    private void openCamera(int width, int height) {
        if (androidx.core.content.d_2.a(getContext(),
                Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED) {
            requestCameraPermission();
        } else {
            setUpCameraOutputs(width, height);
            if (cameraId == null) {
                Logger.error(TAG, "openCamera mCameraId is null");
            } else {
                configureTransform(width, height);
                CameraManager cameraManager = (CameraManager) getContext().getSystemService("camera");
                try {
                    if (!cameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                        throw new RuntimeException("Time out waiting to lock camera opening.");
                    }
                    cameraManager.openCamera(cameraId, stateCallback, backgroundHandler);
                } catch (CameraAccessException e) {
                    cameraOpenCloseLock.release();
                    e.printStackTrace();
                } catch (InterruptedException e2) {
                    throw new RuntimeException("Interrupted while trying to lock camera opening.", e2);
                }
            }
        }
    }

    /**
     * Asks for CAMERA through PermissionHelper, using the same comparison as openCamera. Nothing
     * here opens the camera once the user answers; that happens on the next openCamera call, such
     * as the one in onResume.
     */
    private void requestCameraPermission() {
        if (androidx.core.content.d_2.a(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            PermissionHelper.request(this, 0,
                Manifest.permission.CAMERA);
        }
    }

    /**
     * Used when focus has locked but the exposure state still needs metering. It triggers the AE
     * precapture sequence and moves to STATE_WAITING_PRECAPTURE, so the callback waits for that
     * sequence to start and then finish.
     */
    private void runPrecaptureSequence() {
        if (captureSession == null || previewRequestBuilder == null) {
            Logger.errorWithArgs(TAG, "runPrecaptureSequence FAILED", captureSession, previewRequestBuilder);
            return;
        }

        try {
            previewRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                    CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START);
            captureState = STATE_WAITING_PRECAPTURE;
            captureSession.capture(previewRequestBuilder.build(), captureCallback, backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the first camera in the manager's list that is not front-facing, including one whose
     * facing is unknown. It sizes a JPEG ImageReader at the largest output, works out whether
     * display and sensor axes are swapped, and picks the preview size in sensor orientation.
     * cameraId is assigned last, so when no camera qualifies or an exception is thrown, the field
     * is not updated.
     */
    private void setUpCameraOutputs(int width, int height) {
        CameraManager cameraManager = (CameraManager) getSystemService("camera");
        try {
            for (String cameraId : cameraManager.getCameraIdList()) {
                CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
                Integer captureType = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
                if (captureType == null || captureType != CameraCharacteristics.LENS_FACING_FRONT) {
                    StreamConfigurationMap streamConfigurationMap =
                        cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                    // The largest JPEG size by area sets both the still image resolution and the
                    // aspect ratio the preview must match.
                    Size largest = Collections.max(Arrays.asList(streamConfigurationMap.getOutputSizes(ImageFormat.JPEG)),
                            new SizeAreaComparator());
                    Logger.i(TAG, "Capture size: " + largest);

                    // The reader can hold up to two images at once; PhotoSaveTask takes the newest
                    // with acquireLatestImage.
                    imageReader = ImageReader.newInstance(largest.getWidth(), largest.getHeight(), ImageFormat.JPEG, /*maxImages*/2);
                    imageReader.setOnImageAvailableListener(
                            onImageAvailableListener, backgroundHandler);

                    // Swapped when the sensor is turned a quarter turn relative to the display.
                    // For example, display ROTATION_0 with a sensor angle of 90 gives true, so the
                    // view's width and height are exchanged before sizing.
                    boolean areDimensionsSwapped = false;
                    Display display = getWindowManager().getDefaultDisplay();
                    int displayRotation = display.getRotation();
                    // Unboxing throws NullPointerException when the angle is missing; the catch
                    // below turns that into finish().
                    sensorOrientation = cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
                    switch (displayRotation) {
                        case Surface.ROTATION_0:
                        case Surface.ROTATION_180:
                            if (sensorOrientation == 90 || sensorOrientation == 270) {
                                areDimensionsSwapped = true;
                            }
                            break;
                        case Surface.ROTATION_90:
                        case Surface.ROTATION_270:
                            if (sensorOrientation == 0 || sensorOrientation == 180) {
                                areDimensionsSwapped = true;
                            }
                            break;
                        default:
                            Logger.error(TAG, "Display rotation is invalid: " + displayRotation);
                            break;
                    }
                    Point point = new Point();
                    display.getSize(point);
                    // i and i2 are the view size and i3 and i4 the display size, all expressed in
                    // sensor orientation, with the display bounds capped at 1920 by 1080.
                    int i = areDimensionsSwapped ? height : width;
                    int i2 = areDimensionsSwapped ? width : height;
                    int i3 = point.x;
                    int i4 = point.y;
                    if (areDimensionsSwapped) {
                        i3 = i4;
                        i4 = point.x;
                    }
                    if (i3 > MAX_PREVIEW_WIDTH) {
                        i3 = MAX_PREVIEW_WIDTH;
                    }
                    if (i4 > MAX_PREVIEW_HEIGHT) {
                        i4 = MAX_PREVIEW_HEIGHT;
                    }
                    previewSize = chooseOptimalSize(
                            streamConfigurationMap.getOutputSizes(SurfaceHolder.class),
                            i,
                            i2,
                            i3,
                            i4,
                            largest);
                    // In landscape the view takes the preview's width-to-height ratio; in portrait
                    // the sides are swapped because the preview is in sensor orientation.
                    if (getResources().getConfiguration().orientation ==
                            Configuration.ORIENTATION_LANDSCAPE) {
                        textureView.setAspectRatio(previewSize.getWidth(), previewSize.getHeight());
                    } else {
                        textureView.setAspectRatio(previewSize.getHeight(), previewSize.getWidth());
                    }
                    this.cameraId = cameraId;
                    return;
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        } catch (NullPointerException e2) {
            // A NullPointerException, such as from a missing stream configuration map or sensor
            // angle, ends the activity.
            finish();
        }
    }

    /**
     * Must run before openCamera, since the camera callbacks and the image listener post to
     * backgroundHandler.
     */
    private void startBackgroundThread() {
        backgroundThread = new HandlerThread("CameraBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    /**
     * quitSafely still delivers messages already due, such as a pending PhotoSaveTask, and join
     * waits for the thread to end. If the join is interrupted, the fields keep the stopped thread.
     */
    private void stopBackgroundThread() {
        backgroundThread.quitSafely();
        try {
            backgroundThread.join();
            backgroundThread = null;
            backgroundHandler = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point from the camera button; it starts lockFocus only when a session exists and the
     * repeating preview has started.
     */
    private void takePicture() {
        if (null == captureSession || !previewRunning) {
            Logger.error(TAG, "User attempted to perform a capture outside our session");
        } else {
            lockFocus();
        }
    }

    /**
     * Called when the still capture completes. It sends one request with the AF trigger set to 2,
     * returns to STATE_PREVIEW, and restarts the repeating previewRequest, which was built before
     * any trigger was set on the builder.
     */
    private void unlockFocus() {
        if (previewRequestBuilder == null || captureSession == null
                || previewRequest == null) {
            Logger.errorWithArgs("unlockFocus FAILED", previewRequestBuilder, captureSession, previewRequest);
            return;
        }

        try {
            previewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, 2);
            captureSession.capture(previewRequestBuilder.build(), captureCallback, backgroundHandler);
            captureState = STATE_PREVIEW;
            captureSession.setRepeatingRequest(previewRequest, captureCallback, backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called on backgroundHandler when the still JPEG is ready; saving is posted as a task to the
     * same handler.
     */
    @NonNull
    private final ImageReader.OnImageAvailableListener onImageAvailableListener
            = new ImageReader.OnImageAvailableListener() {
        public void onImageAvailable(ImageReader imageReader) {
            backgroundHandler.post(new PhotoSaveTask(WFBikeFitImageCameraActivity.this, imageReader));
        }
    };

    /**
     * Written by lockFocus and runPrecaptureSequence and by the capture callbacks, which run on
     * backgroundHandler.
     */
    private int captureState = STATE_PREVIEW;
    /**
     * One permit, held from the open request until a device callback fires, and again during
     * closeCamera.
     */
    @NonNull
    private Semaphore cameraOpenCloseLock = new Semaphore(1);
    @NonNull
    private final CameraCaptureSession.CaptureCallback captureCallback
            = new CameraCaptureSession.CaptureCallback() {
        // Advances the capture state machine on each partial and total result. WAITING_LOCK
        // captures at once if the result has no AF state, or waits for AF to lock, focused or not.
        // After a lock, an AE state of null or 2 captures directly; otherwise precapture runs.
        // WAITING_PRECAPTURE waits for flash required or precapture, and WAITING_NON_PRECAPTURE
        // captures once AE leaves precapture. PREVIEW and PICTURE_TAKEN ignore results, so setting
        // PICTURE_TAKEN first keeps later results from starting a second capture.
        private void processCaptureResult(@NonNull CaptureResult partialResult) {
            Integer num;
            switch (captureState) {
                case STATE_WAITING_LOCK:
                    Integer num2 = partialResult.get(CaptureResult.CONTROL_AF_STATE);
                    if (num2 == null) {
                        captureState = STATE_PICTURE_TAKEN;
                        captureStillPicture();
                    } else if (CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED == num2
                            || CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED == num2) {
                        Integer num3 = partialResult.get(CaptureResult.CONTROL_AE_STATE);
                        if (num3 == null || num3 == 2) {
                            captureState = STATE_PICTURE_TAKEN;
                            captureStillPicture();
                        } else {
                            runPrecaptureSequence();
                        }
                    }
                    break;
                case STATE_WAITING_PRECAPTURE:
                    num = partialResult.get(CaptureResult.CONTROL_AE_STATE);
                    if (num == null || num == CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED || num == CaptureResult.CONTROL_AE_STATE_PRECAPTURE) {
                        captureState = STATE_WAITING_NON_PRECAPTURE;
                    }
                    break;
                case STATE_WAITING_NON_PRECAPTURE:
                    num = partialResult.get(CaptureResult.CONTROL_AE_STATE);
                    if (num == null || num != CaptureResult.CONTROL_AE_STATE_PRECAPTURE) {
                        captureState = STATE_PICTURE_TAKEN;
                        captureStillPicture();
                        break;
                    }
                    break;
            }
        }

        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
            processCaptureResult(result);
        }

        // Partial results feed the same state machine as total ones, so a lock reported early can
        // advance it sooner.
        public void onCaptureProgressed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureResult partialResult) {
            processCaptureResult(partialResult);
        }
    };
    /**
     * Set true in onConfigured once the repeating preview starts; takePicture requires it.
     */
    private boolean previewRunning = false;
    @NonNull
    private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        public void onDisconnected(@NonNull CameraDevice camera) {
            cameraOpenCloseLock.release();
            camera.close();
            openedCameraDevice = null;
        }

        public void onError(@NonNull CameraDevice camera, int error) {
            cameraOpenCloseLock.release();
            camera.close();
            openedCameraDevice = null;
            finish();
        }

        public void onOpened(@NonNull CameraDevice camera) {
            cameraOpenCloseLock.release();
            openedCameraDevice = camera;
            createCameraPreviewSession();
        }
    };

    /**
     * Used when the TextureView has no surface yet at onResume: the camera opens once the surface
     * exists, and size changes only recompute the transform. Returning true from
     * onSurfaceTextureDestroyed lets the TextureView release the texture itself.
     */
    @NonNull
    private final TextureView.SurfaceTextureListener surfaceTextureListener
            = new TextureView.SurfaceTextureListener() {
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            openCamera(width, height);
        }

        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            return true;
        }

        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            configureTransform(width, height);
        }

        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        }
    };

    /**
     * Looks up the views the other methods use and wires the prompt and exit buttons; the camera
     * itself is opened later, from onResume.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wf_bike_fit_prototype_camera_fragment);

        viewHelper = new ViewHelper(this);

        // Initialize views
        levelView = viewHelper.findView(R.id.wf_bfpcf_level);
        tickView = viewHelper.findView(R.id.wf_bfpcf_level_tick);
        textureView = (WFAutoFitTextureView) viewHelper.findView(R.id.wf_bfpcf_camera);

        androidx.appcompat.app.ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.C();
        }

        // The got-it button hides the prompt overlay.
        getViewById(R.id.wf_bfpcf_prompt_gotit).setOnClickListener(new View.OnClickListener() {
            public void onClick(@NonNull View view) {
                viewHelper.hide(R.id.wf_bfpcf_prompt);
            }
        });

        getViewById(R.id.wf_bfpcf_prompt).setOnClickListener(new View.OnClickListener() {
            public void onClick(@NonNull View v) {
                viewHelper.handleClick(v);
            }
        });

        getViewById(R.id.wf_bfpcf_exit_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Runs after setContentView, so the indicator views and their GradientDrawable backgrounds
        // exist.
        makeLevelIndicatorsRound();
    }

    /**
     * Closes the camera before stopping the thread that its callbacks and the image listener post
     * to.
     */
    protected void onPause() {
        super.onPause();
        closeCamera();
        stopBackgroundThread();
    }

    /**
     * For this request code, a denied first permission shows a message asking the user to enable
     * the camera; 0 in grantResults is PERMISSION_GRANTED.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION && grantResults.length > 0 && grantResults[0] != 0) {
            showMessage(R.string.Enable_Android_camera);
        }
    }

    /**
     * The thread starts first because openCamera passes backgroundHandler to the camera manager.
     * If the surface already exists, as when returning from a pause, the camera opens at once;
     * otherwise the listener opens it when the surface arrives.
     */
    protected void onResume() {
        super.onResume();
        startBackgroundThread();
        if (textureView.isAvailable()) {
            openCamera(textureView.getWidth(), textureView.getHeight());
        } else {
            textureView.setSurfaceTextureListener(surfaceTextureListener);
        }
    }

    /**
     * Connects to the sensor described by the activity's connection parameters. When an
     * accelerometer capability appears, its samples drive the level display. Without parameters it
     * only logs an error.
     */
    public void onStart() {
        super.onStart();

        com.ralrevio.connector.conn.connections.params.ConnectionParams cnp =
                com.ralrevio.connector.conn.connections.params.ConnectionParams.fromContext(this);
        if (cnp != null) {
            connection = com.ralrevio.support.managers.SensorConnectionManager.getInstance().getSensorConnection(cnp);
            connection.addListener(new com.ralrevio.connector.conn.connections.SensorConnection.Listener() {
                public void onNewCapabilityDetected(@NonNull com.ralrevio.connector.conn.connections.SensorConnection connection, @NonNull Capability.CapabilityType capabilityType) {
                    switch (capabilityType) {
                        case Accelerometer:
                            com.ralrevio.connector.capabilities.Accelerometer accel = (com.ralrevio.connector.capabilities.Accelerometer) WFBikeFitImageCameraActivity.this.connection.getCurrentCapability(capabilityType);
                            if (accel != null) {
                                accel.addListener(new com.ralrevio.connector.capabilities.Accelerometer.Listener() {
                                    // Turns each sample into an angle for animateBikeImage. After
                                    // the vector is normalized to unit length, acos of its z
                                    // component is the angle in degrees between the z axis and the
                                    // vector, from 0 to 180. For example, a normalized z of zero
                                    // gives 90, which animateBikeImage treats as level. An
                                    // all-zero sample divides by zero and gives NaN, which
                                    // Math.round turns into 0.
                                    public void onAccelerometerData(@NonNull com.ralrevio.connector.capabilities.Accelerometer.Data accelerometerData) {
                                        Long now = Long.valueOf(DateTime.nowMs());

                                        // Throttle updates to one every 200 ms
                                        if (lastSampleTime != null &&
                                                now - lastSampleTime < 200L) {
                                            return;
                                        }

                                        float[] dataSet = {accelerometerData.getX(true),
                                                accelerometerData.getY(true),
                                                accelerometerData.getZ(true)};
                                        double normalizer = Math.sqrt(dataSet[0] * dataSet[0] + dataSet[1] * dataSet[1] + dataSet[2] * dataSet[2]);
                                        dataSet[0] = (float) (((double) dataSet[0]) / normalizer);
                                        dataSet[1] = (float) (((double) dataSet[1]) / normalizer);
                                        dataSet[2] = (float) (((double) dataSet[2]) / normalizer);
                                        animateBikeImage((int) Math.round(Math.toDegrees(Math.acos((double) dataSet[2]))));
                                        // Set after the update, so the 200 ms window is measured
                                        // from the last sample that changed the display, not from
                                        // the last one received.
                                        lastSampleTime = now;
                                    }
                                });
                                return;
                            }
                            return;
                        default:
                            return;
                    }
                }
            });
            return;
        }

        Logger.error(TAG, "onStart accelerometer not supported");
    }

    /**
     * Disconnects the sensor connection opened in onStart, if one was made.
     */
    public void onStop() {
        super.onStop();
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * Adds the display rotation's table value, the sensor angle and 270, modulo 360. For example,
     * ROTATION_0 maps to 90, and with a sensor angle of 90 the result is (90 + 90 + 270) % 360 =
     * 90.
     */
    private int getJpegOrientation(int rotation) {
        return ((ORIENTATIONS.get(rotation) + sensorOrientation + 270) % 360);
    }

    @Override
    @NonNull
    protected String getLogTag() {
        return TAG;
    }

    /**
     * Orders sizes by pixel area. The products are computed as long so large sizes cannot overflow
     * int, and signum reduces the difference to -1, 0 or 1.
     */
    static class SizeAreaComparator implements Comparator<Size> {
        public int compare(Size size1, Size size2) {
            return Long.signum(((long) size1.getWidth()) * ((long) size1.getHeight())
                    - ((long) size2.getWidth()) * ((long) size2.getHeight()));
        }
    }

    /**
     * Runs on backgroundHandler after a still capture. It reads the JPEG bytes, crops the center,
     * writes bike_fit.jpg, then returns the file's path as the activity result and finishes the
     * activity.
     */
    static class PhotoSaveTask implements Runnable {
        @NonNull
        private Activity activity = null;
        @Nullable
        private ImageReader imageReader;

        public PhotoSaveTask(@NonNull Activity activity, @Nullable ImageReader imageReader) {
            this.activity = activity;
            this.imageReader = imageReader;
        }

        public void run() {
            if (imageReader == null) {
                return;
            }

            ByteBuffer buffer;
            try {
                // acquireLatestImage returns the newest image and drops older ones. It throws
                // IllegalStateException once the reader is closed, which the catch below logs
                // before returning.
                Image latest = imageReader.acquireLatestImage();
                if (latest == null) {
                    Logger.i(TAG, "savePhoto image is null");
                    return;
                }

                Image.Plane[] planes = latest.getPlanes();
                if (planes == null) {
                    Logger.i(TAG, "savePhoto capture planes is null");
                    return;
                }

                // For a JPEG image, the whole compressed file is in the first plane.
                buffer = planes[0].getBuffer();
            } catch (IllegalStateException e) {
                Logger.errorCaught(TAG, "savePhoto camera capture is closed", e);
                return;
            }

            if (buffer == null) {
                Logger.i(TAG, "savePhoto capture buffer is null");
                return;
            }

            Logger.i(TAG, "Captured image size: " + imageReader.getWidth() + "x" + imageReader.getHeight());
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, null);
            if (bmp == null) {
                Logger.error(TAG, "savePhoto bitmap is null");
                return;
            }

            // Keep the central 82% of the captured image
            int bmpWidth = bmp.getWidth();
            int bmpHeight = bmp.getHeight();
            // For a 4000x3000 bitmap the window is 3280x2460 starting at (360, 270), leaving equal
            // margins on opposite sides.
            int cropWindowWidth = (int) (((double) bmpWidth) * 0.82d);
            int cropWindowHeight = (int) (((double) bmpHeight) * 0.82d);
            int cropX = (int) ((bmpWidth - cropWindowWidth) / 2.0d);
            int cropY = (int) ((bmpHeight - cropWindowHeight) / 2.0d);
            bmp = Bitmap.createBitmap(bmp, cropX, cropY, cropWindowWidth, cropWindowHeight);
            ByteArrayOutputStream stream2 = new ByteArrayOutputStream();
            // Re-encodes at quality 100, since the crop was made on the decoded bitmap.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream2);
            bytes = stream2.toByteArray();
            File myfile = CloudSettings.getInstance().getFile("bike_fit.jpg", false);
            try (OutputStream os = new FileOutputStream(myfile)) {
                os.write(bytes);
            } catch (Exception e2) {
                e2.printStackTrace();
                return;
            }

            Uri fileUri = Uri.fromFile(myfile);
            if (fileUri == null) {
                return;
            }

            // Closing the reader here means no further images arrive for this activity instance.
            imageReader.close();
            Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
            mediaScanIntent.setData(fileUri);
            activity.sendBroadcast(mediaScanIntent);
            Intent intent = new Intent();
            intent.putExtra("imagePath", fileUri.getPath());
            // -1 is Activity.RESULT_OK; the caller reads the file path from the imagePath extra.
            activity.setResult(-1, intent);
            activity.finish();
        }
    }
}
