/*
 * A component whose audio recording can be stopped on request.
 */
package com.calrorex.speech;

public interface RecordingStoppable {

    void stopRecording();
}
