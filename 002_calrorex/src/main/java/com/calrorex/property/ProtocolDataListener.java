/*
 * The callback that PropertyHelperProxy invokes with each received ProtocolDataEvent.
 */
package com.calrorex.property;

public interface ProtocolDataListener {

    void onProtocolData(ProtocolDataEvent event);

}
