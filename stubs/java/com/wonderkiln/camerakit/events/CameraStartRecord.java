/*
 * Stand-in for CameraKit's start-of-recording event (com.wonderkiln.camerakit), which no registry
 * here serves.
 */
package com.wonderkiln.camerakit.events;

public class CameraStartRecord extends CameraKitEvent {
    private final long time;

    public CameraStartRecord(long time) {
        super("CKStartRecordEvent");
        this.time = time;
    }

    /**
     * wall-clock time in ms when recording started
     */
    public long getTime() {
        return time;
    }
}
