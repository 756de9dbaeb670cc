/*
 * Stand-in for CameraKit's video event (com.wonderkiln.camerakit), which no registry here serves.
 */
package com.wonderkiln.camerakit.events;

import java.io.File;

public class CameraKitVideo extends CameraKitEvent {
    private final File videoFile;

    public CameraKitVideo(File videoFile) {
        super("CKVideoCapturedEvent");
        this.videoFile = videoFile;
    }

    public File getVideoFile() {
        return videoFile;
    }
}
