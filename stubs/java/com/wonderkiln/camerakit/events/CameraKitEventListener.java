/*
 * Stand-in for CameraKit's listener (com.wonderkiln.camerakit), which no registry here serves.
 */
package com.wonderkiln.camerakit.events;

public interface CameraKitEventListener {
    void onEvent(CameraKitEvent event);

    void onError(CameraKitError error);

    void onImage(CameraKitImage image);

    void onVideo(CameraKitVideo video);
}
