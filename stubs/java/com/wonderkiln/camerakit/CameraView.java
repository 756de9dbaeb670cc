/*
 * Stand-in for CameraKit's CameraView (com.wonderkiln.camerakit), which no registry here serves.
 * A camera is a device, so this is a plain view that keeps the camera's state and sends the events
 * the SDK listens for: "CKCameraOpenedEvent" after start(), "CKStartRecordEvent" when a capture
 * starts, and onVideo with the captured file after stopVideo(). The file holds an MP4 file-type
 * header only, no frames.
 */
package com.wonderkiln.camerakit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.wonderkiln.camerakit.events.CameraKitError;
import com.wonderkiln.camerakit.events.CameraKitEvent;
import com.wonderkiln.camerakit.events.CameraKitEventListener;
import com.wonderkiln.camerakit.events.CameraKitVideo;
import com.wonderkiln.camerakit.events.CameraStartRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CameraView extends FrameLayout {
    private static final byte[] MP4_FILE_TYPE = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 0, 0, 0, 0, 'm', 'p', '4', '2', 'i', 's', 'o', 'm'};

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<CameraKitEventListener> listeners = new CopyOnWriteArrayList<>();
    private int videoQuality;
    private int permissions;
    private boolean started;
    private File videoFile;

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Kept but never read in this stub, so every capture writes the same header, unlike CameraKit,
     * which records at the set quality.
     */
    public void setVideoQuality(int videoQuality) {
        this.videoQuality = videoQuality;
    }

    public void setPermissions(int permissions) {
        this.permissions = permissions;
    }

    public void addCameraKitListener(CameraKitEventListener listener) {
        listeners.add(listener);
    }

    public void start() {
        started = true;
        dispatch(new CameraKitEvent("CKCameraOpenedEvent"));
    }

    /**
     * Only clears the flag here; CameraKit also closes the camera and stops its preview.
     */
    public void stop() {
        started = false;
    }

    public void captureVideo(File file) {
        videoFile = file;
        dispatch(new CameraStartRecord(System.currentTimeMillis()));
    }

    public void stopVideo() {
        final File file = videoFile;
        videoFile = null;
        if (file == null) {
            return;
        }
        try {
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(MP4_FILE_TYPE);
            }
        } catch (IOException e) {
            mainHandler.post(() -> {
                for (CameraKitEventListener listener : listeners) {
                    listener.onError(new CameraKitError());
                }
            });
            return;
        }
        mainHandler.post(() -> {
            for (CameraKitEventListener listener : listeners) {
                listener.onVideo(new CameraKitVideo(file));
            }
        });
    }

    private void dispatch(final CameraKitEvent event) {
        mainHandler.post(() -> {
            for (CameraKitEventListener listener : listeners) {
                listener.onEvent(event);
            }
        });
    }
}
