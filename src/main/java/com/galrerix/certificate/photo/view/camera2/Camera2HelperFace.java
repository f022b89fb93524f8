/*
 * Drives the camera from a background handler thread. The constructor opens the camera once the
 * texture surface exists. openCamera picks the lens and sizes and opens the device; onOpened
 * builds the capture session; onConfigured starts a repeating preview whose results feed face
 * counts. takePic sends a still request to the ImageReader, and its callback writes the JPEG to
 * the cache folder. Face counts pass through reportFaces, which posts only changes to the main
 * thread. Save results pass through onSaved.
 */
package com.galrerix.certificate.photo.view.camera2;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.Face;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * Camera2 preview on a TextureView with face detection and JPEG capture. Listener calls arrive on
 * the main thread. Without a usable camera it reports no face and capture fails.
 */
public class Camera2HelperFace {

    private static final String TAG = "Camera2HelperFace";

    public interface FaceDetectListener {
        /**
         * @param detect false when the camera can't detect faces, so no face is ever seen
         * @param count  faces in the latest preview frame
         */
        void onFaceDetect(boolean detect, int count);
    }

    public interface SavePictureListner {
        void onSavePictureSuccess(String path);

        void onSavePictureFail();
    }

    private final Activity activity;
    private final AutoFitTextureView textureView;
    private final CameraManager cameraManager;
    /**
     * The background thread and its handler. Camera callbacks, capture results and image saving
     * all run here, off the main thread.
     */
    private HandlerThread thread;
    private Handler handler;
    private CameraDevice cameraDevice;
    private CameraCaptureSession session;
    private CaptureRequest.Builder previewBuilder;
    private ImageReader imageReader;
    /**
     * The lens direction wanted; openCamera falls back to the first camera when none matches.
     */
    private int facing = CameraCharacteristics.LENS_FACING_FRONT;
    /**
     * Sensor rotation in degrees, copied into each still capture as its JPEG orientation.
     */
    private int sensorOrientation;
    /**
     * True when the opened camera offers SIMPLE face detection with a maximum face count above
     * zero. Set in openCamera, read by createSession and by each preview result.
     */
    private boolean faceDetectSupported;
    /**
     * The last state passed to the listener: a face count, -2 for no detection, or -1 before any
     * report. Real states are never -1, so the first report always goes through.
     */
    private int lastFaceCount = -1;
    private FaceDetectListener faceDetectListener;
    private SavePictureListner savePictureListner;

    public Camera2HelperFace(Activity activity, AutoFitTextureView textureView) {
        this.activity = activity;
        this.textureView = textureView;
        this.cameraManager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        thread = new HandlerThread("Camera2HelperFace");
        thread.start();
        handler = new Handler(thread.getLooper());
        // If the surface already exists, the camera opens now; otherwise opening waits for
        // onSurfaceTextureAvailable.
        if (textureView.isAvailable()) {
            openCamera();
        } else {
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    openCamera();
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    releaseCamera();
                    // Returning true lets the texture view release the SurfaceTexture itself.
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                }
            });
        }
    }

    public void setFaceDetectListener(FaceDetectListener listener) {
        this.faceDetectListener = listener;
    }

    public void setSavePictureListner(SavePictureListner listener) {
        this.savePictureListner = listener;
    }

    /** Switches between the front and back camera. */
    public void exchangeCamera() {
        facing = facing == CameraCharacteristics.LENS_FACING_FRONT
                ? CameraCharacteristics.LENS_FACING_BACK : CameraCharacteristics.LENS_FACING_FRONT;
        // The old device is closed before the new one opens. lastFaceCount is also reset, so the
        // next face report is delivered.
        releaseCamera();
        openCamera();
    }

    private void openCamera() {
        try {
            // A missing camera service is treated like an empty id list. Having no camera is
            // reported as detection on with zero faces, so the UI sees "no face" rather than
            // "unsupported".
            String[] ids = cameraManager == null ? new String[0] : cameraManager.getCameraIdList();
            if (ids.length == 0) {
                reportFaces(true, 0);
                return;
            }
            // The first id is the fallback when no camera faces the wanted way.
            String cameraId = ids[0];
            for (String id : ids) {
                Integer lens = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (lens != null && lens == facing) {
                    cameraId = id;
                    break;
                }
            }
            CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
            Integer orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            sensorOrientation = orientation == null ? 0 : orientation;
            int[] modes = characteristics.get(CameraCharacteristics.STATISTICS_INFO_AVAILABLE_FACE_DETECT_MODES);
            Integer maxFaces = characteristics.get(CameraCharacteristics.STATISTICS_INFO_MAX_FACE_COUNT);
            faceDetectSupported = false;
            // Support needs both SIMPLE among the modes and a positive maximum face count; a
            // camera listing only other modes counts as unsupported.
            if (modes != null && maxFaces != null && maxFaces > 0) {
                for (int mode : modes) {
                    if (mode == CaptureRequest.STATISTICS_FACE_DETECT_MODE_SIMPLE) faceDetectSupported = true;
                }
            }
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // The preview uses the largest output size within 1920x1080. The JPEG size has no
            // bound, so it takes the largest size.
            final Size previewSize = chooseSize(map.getOutputSizes(SurfaceTexture.class), 1920, 1080);
            Size jpegSize = chooseSize(map.getOutputSizes(ImageFormat.JPEG), Integer.MAX_VALUE, Integer.MAX_VALUE);
            // With a maximum of 1 image, each still must be read and closed by saveImage before
            // the reader can deliver another.
            imageReader = ImageReader.newInstance(jpegSize.getWidth(), jpegSize.getHeight(), ImageFormat.JPEG, 1);
            imageReader.setOnImageAvailableListener(this::saveImage, handler);
            // Sensor sizes are landscape, so width and height are swapped to give a portrait
            // ratio; e.g. a 1920x1080 preview sets 1080:1920. The change is posted to the main
            // thread because it triggers layout.
            activity.runOnUiThread(() -> textureView.setAspectRatio(previewSize.getHeight(), previewSize.getWidth()));
            // The device callbacks below run on the background handler.
            cameraManager.openCamera(cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    cameraDevice = camera;
                    createSession(previewSize);
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    // A disconnect closes and drops the device but sends no face report, unlike
                    // onError.
                    camera.close();
                    cameraDevice = null;
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    camera.close();
                    cameraDevice = null;
                    reportFaces(true, 0);
                }
            }, handler);
        } catch (Exception e) {
            Log.e(TAG, "openCamera", e);
            reportFaces(true, 0);
        }
    }

    /** The largest size that fits inside maxW x maxH. */
    private static Size chooseSize(Size[] sizes, int maxW, int maxH) {
        // Compares sizes by pixel area, computed in long so the product can't overflow an int.
        Comparator<Size> byArea = (a, b) -> Long.signum((long) a.getWidth() * a.getHeight() - (long) b.getWidth() * b.getHeight());
        Size best = null;
        for (Size s : sizes) {
            if (s.getWidth() <= maxW && s.getHeight() <= maxH && (best == null || byArea.compare(s, best) > 0)) best = s;
        }
        // If no size fits the bound, the largest by area is used anyway; e.g. a 1920x1080 bound
        // with only 4000x3000 and 3840x2160 gives 4000x3000. Among equal areas the first in the
        // array wins.
        return best != null ? best : Collections.max(Arrays.asList(sizes), byArea);
    }

    private void createSession(Size previewSize) {
        try {
            SurfaceTexture texture = textureView.getSurfaceTexture();
            // The camera streams at the chosen preview size into this buffer.
            texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            Surface surface = new Surface(texture);
            previewBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            previewBuilder.addTarget(surface);
            // Continuous-picture autofocus keeps adjusting focus during the preview.
            previewBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            if (faceDetectSupported) {
                // Requested only where supported; without it, results carry no face data.
                previewBuilder.set(CaptureRequest.STATISTICS_FACE_DETECT_MODE, CaptureRequest.STATISTICS_FACE_DETECT_MODE_SIMPLE);
            }
            // Both the preview surface and the JPEG reader are listed here, because a session only
            // accepts targets declared when it is created.
            cameraDevice.createCaptureSession(Arrays.asList(surface, imageReader.getSurface()), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession s) {
                    session = s;
                    startPreview();
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession s) {
                    // A failed session is reported as no face.
                    reportFaces(true, 0);
                }
            }, handler);
        } catch (Exception e) {
            Log.e(TAG, "createSession", e);
            reportFaces(true, 0);
        }
    }

    public void startPreview() {
        // Returns until onConfigured has stored a session and createSession has built the request.
        if (session == null || previewBuilder == null) return;
        try {
            session.setRepeatingRequest(previewBuilder.build(), new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(CameraCaptureSession s, CaptureRequest request, TotalCaptureResult result) {
                    // Every frame reports, and reportFaces drops repeats, so the listener hears
                    // only changes.
                    if (!faceDetectSupported) {
                        reportFaces(false, 0);
                        return;
                    }
                    Face[] faces = result.get(CaptureResult.STATISTICS_FACES);
                    // Missing face data counts as zero faces.
                    reportFaces(true, faces == null ? 0 : faces.length);
                }
            }, handler);
        } catch (Exception e) {
            Log.e(TAG, "startPreview", e);
        }
    }

    public void stopPreview() {
        if (session == null) return;
        try {
            // Stops preview frames and face reports but keeps the session, so startPreview can
            // resume it.
            session.stopRepeating();
        } catch (Exception e) {
            Log.e(TAG, "stopPreview", e);
        }
    }

    /** Captures a JPEG; the file path goes to SavePictureListner. */
    public void takePic() {
        // Without an open device and session, capture fails at once through the listener.
        if (cameraDevice == null || session == null) {
            onSaved(null);
            return;
        }
        try {
            CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            builder.addTarget(imageReader.getSurface());
            // The sensor orientation alone sets the JPEG rotation.
            builder.set(CaptureRequest.JPEG_ORIENTATION, sensorOrientation);
            // No capture callback is given; the image arrives through the reader listener, which
            // is saveImage.
            session.capture(builder.build(), null, handler);
        } catch (Exception e) {
            Log.e(TAG, "takePic", e);
            onSaved(null);
        }
    }

    private void saveImage(ImageReader reader) {
        // The millisecond timestamp makes up the name; files go to the app's cache folder.
        File file = new File(activity.getCacheDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        // Both the image and the stream close on exit. Closing the image frees the reader's single
        // slot for the next capture.
        try (Image image = reader.acquireNextImage(); FileOutputStream out = new FileOutputStream(file)) {
            // A JPEG image has one plane that holds the compressed bytes.
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            byte[] bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            out.write(bytes);
            onSaved(file.getAbsolutePath());
        } catch (Exception e) {
            Log.e(TAG, "saveImage", e);
            onSaved(null);
        }
    }

    private void onSaved(final String path) {
        // The result always goes to the main thread, and the listener is read there, so a listener
        // set after takePic still gets it.
        activity.runOnUiThread(() -> {
            if (savePictureListner == null) return;
            if (path != null) savePictureListner.onSavePictureSuccess(path);
            else savePictureListner.onSavePictureFail();
        });
    }

    private void reportFaces(final boolean detect, final int count) {
        // Folds both arguments into one int: (true, 3) gives 3, (true, 0) gives 0, (false, 0)
        // gives -2, so switching between detection off and zero faces is still reported.
        int state = detect ? count : -2;
        // An unchanged state posts nothing.
        if (state == lastFaceCount) return;
        lastFaceCount = state;
        activity.runOnUiThread(() -> {
            if (faceDetectListener != null) faceDetectListener.onFaceDetect(detect, count);
        });
    }

    /**
     * Closes the session, then the device, then the reader. Each field is set to null, so a second
     * call does nothing and openCamera can start fresh.
     */
    public void releaseCamera() {
        if (session != null) {
            session.close();
            session = null;
        }
        if (cameraDevice != null) {
            cameraDevice.close();
            cameraDevice = null;
        }
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
        lastFaceCount = -1;
    }

    /**
     * Kept apart from releaseCamera so the camera can be closed and reopened, as exchangeCamera
     * does, while the thread keeps running. quitSafely lets messages already due run before the
     * looper ends.
     */
    public void releaseThread() {
        if (thread != null) {
            thread.quitSafely();
            thread = null;
            handler = null;
        }
    }
}
