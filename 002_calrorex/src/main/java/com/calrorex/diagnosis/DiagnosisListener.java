/*
 * Callback interface that receives one call for each diagnosis made of a registered part.
 */
package com.calrorex.diagnosis;

/**
 * Hears each diagnosis made of the parts it is registered for, on the main thread.
 */
public interface DiagnosisListener {

    void onDiagnosed(Diagnosis diagnosis);

}
