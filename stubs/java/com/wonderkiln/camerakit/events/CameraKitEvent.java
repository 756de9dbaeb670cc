/*
 * Stand-in for CameraKit's event type (com.wonderkiln.camerakit), which no registry here serves.
 */
package com.wonderkiln.camerakit.events;

public class CameraKitEvent {
    private final String type;

    public CameraKitEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
