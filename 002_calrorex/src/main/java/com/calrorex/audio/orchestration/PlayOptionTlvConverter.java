/*
 * Turns a play option into a map of named values: its audio URI under "uri" and its stream type
 * under "streamType". No other option field is carried over.
 */
package com.calrorex.audio.orchestration;

import com.calrorex.audio.PlayOption;
import com.calrorex.orchestration.OptionConverter;

import java.util.HashMap;

public class PlayOptionTlvConverter implements OptionConverter<HashMap<String, Object>, Object> {

    @Override
    public HashMap<String, Object> convert(Object object) {
        PlayOption playOption = (PlayOption) object;

        HashMap<String, Object> tlvs = new HashMap<>();

        tlvs.put("uri", playOption.getAudioUri());
        tlvs.put("streamType", playOption.getStreamType());

        return tlvs;
    }
}
