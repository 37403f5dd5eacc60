/*
 * Reduces a performing option to its action URI, dropping loops, offset and speed; any other
 * object type throws ClassCastException.
 */
package com.calrorex.motion.orchestration;

import android.net.Uri;

import com.calrorex.motion.PerformingOption;
import com.calrorex.orchestration.OptionConverter;

public class PerformingOptionTlvConverter implements OptionConverter<Uri, Object> {

    @Override
    public Uri convert(Object object) {
        PerformingOption option = (PerformingOption) object;
        return option.getActionUri();
    }
}
