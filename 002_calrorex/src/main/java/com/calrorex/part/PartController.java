/*
 * Declares lookups over the robot's connected parts and the registration of PartListener callbacks
 * by part id. For an unknown id, getPart throws an exception, while isPartConnected answers the
 * same question with a boolean.
 */
package com.calrorex.part;

import java.util.List;

/**
 * The robot's body parts that are connected now, and listeners told when a part connects,
 * disconnects or has its children change.
 */
public interface PartController {

    List<Part> getPartList();

    /**
     * @return the parts of the type, an empty list for none
     */
    List<Part> getPartList(String type);

    /**
     * @throws PartNotFoundException if no connected part has the id
     */
    Part getPart(String partId) throws PartNotFoundException;

    boolean isPartConnected(String partId);

    void registerListener(String partId, PartListener listener);

    void unregisterListener(PartListener listener);

}
