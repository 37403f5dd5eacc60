package com.calrorex.diagnosis;

import com.calrorex.async.ProgressivePromise;

import java.util.Collection;
import java.util.List;

/**
 * Diagnoses the robot's parts and repairs them, and tells listeners of each diagnosis made.
 */
public interface Diagnostician {

    ProgressivePromise<Diagnosis, DiagnosisException, DiagnosisProgress> diagnose(String partId);

    /**
     * @return the diagnoses of the parts, in their order
     */
    ProgressivePromise<List<Diagnosis>, DiagnosisException, DiagnosisProgress> diagnose(
            Collection<String> partIds);

    /**
     * @param partIds the parts to hear of; an empty collection means every part
     */
    void registerListener(DiagnosisListener listener, Collection<String> partIds);

    void unregisterListener(DiagnosisListener listener);

    ProgressivePromise<Void, RepairException, RepairProgress> repair(String partId);

}
