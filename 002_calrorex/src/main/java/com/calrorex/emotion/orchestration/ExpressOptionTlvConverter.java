/*
 * Turns an expressing option into its emotion Uri, the reverse of what the parser beside it
 * builds.
 */
package com.calrorex.emotion.orchestration;

import android.net.Uri;

import com.calrorex.emotion.ExpressingOption;
import com.calrorex.orchestration.OptionConverter;

public class ExpressOptionTlvConverter implements OptionConverter<Uri, Object> {

    @Override
    public Uri convert(Object o) {
        // Any argument that is not an ExpressingOption fails here with a ClassCastException.
        ExpressingOption expressingOption = (ExpressingOption) o;

        return expressingOption.getEmotionUri();
    }
}
