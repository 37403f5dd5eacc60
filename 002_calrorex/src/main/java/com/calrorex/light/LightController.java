/*
 * Declares the light operations that LightManager implements. Changes return promises that carry a
 * LightException on failure, effects return progressive promises that report DisplayProgress, and
 * state reads return plain values at once.
 */
package com.calrorex.light;

import com.calrorex.async.ProgressivePromise;
import com.calrorex.async.Promise;

import java.util.List;
import java.util.Map;

/**
 * The robot's lights: each light, known by its id, is on or off and has an ARGB colour, and can
 * display effects.
 */
public interface LightController {

    /**
     * Lists the lights known to the implementation, and LightManager returns an empty list rather
     * than null when its query fails.
     */
    List<LightDevice> getDeviceList();

    /**
     * Turns one light on in the given colour.
     */
    Promise<Void, LightException> turnOn(String lightId, int argb);

    /**
     * Turns each light of the map on in its colour.
     */
    Promise<Void, LightException> turnOn(Map<String, Integer> lightColorMap);

    /**
     * Changes the colour of one light, without turning it on or off.
     */
    Promise<Void, LightException> changeColor(String lightId, int argb);

    /**
     * Changes each light of the map to its colour, as the map form of changeColor.
     */
    Promise<Void, LightException> changeColors(Map<String, Integer> lightColorMapping);

    /**
     * Displays one effect; the promise resolves when the effect ends.
     */
    ProgressivePromise<Void, LightException, DisplayProgress> displayEffect(DisplayOption displayOption);

    /**
     * Displays the effects one after another; the promise resolves when the last ends.
     */
    ProgressivePromise<Void, LightException, DisplayProgress> displayEffectSerially(
            List<DisplayOption> displayOptions);

    Promise<Void, LightException> turnOff(String lightId);

    /**
     * Turns off every light in the list in one call.
     */
    Promise<Void, LightException> turnOff(List<String> lightIds);

    boolean isTurnedOn(String lightId);

    /**
     * @return the light's ARGB colour
     */
    int getColor(String lightId);

}
