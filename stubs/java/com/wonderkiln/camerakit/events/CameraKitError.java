/*
 * Stand-in for CameraKit's error event (com.wonderkiln.camerakit), which no registry here serves.
 */
package com.wonderkiln.camerakit.events;

public class CameraKitError extends CameraKitEvent {

    public CameraKitError() {
        super("CameraKitError");
    }
}
