/*
 * Stand-in for CameraKit's image event (com.wonderkiln.camerakit), which no registry here serves.
 */
package com.wonderkiln.camerakit.events;

public class CameraKitImage extends CameraKitEvent {

    public CameraKitImage() {
        super("CKImageCapturedEvent");
    }
}
