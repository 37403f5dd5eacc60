/*
 * Holds exactly one of a request, response or event. Each public constructor sets one and leaves
 * the others null, so a reader tells the kind apart by which getter returns non-null.
 */
package com.calrorex.master.transport.message.parcel;

/**
 * What a connection carries: one request, response or event.
 */
public class ParcelMessage {

    private final ParcelRequest mRequest;
    private final ParcelResponse mResponse;
    private final ParcelEvent mEvent;

    private ParcelMessage(ParcelRequest request, ParcelResponse response, ParcelEvent event) {
        mRequest = request;
        mResponse = response;
        mEvent = event;
    }

    public ParcelMessage(ParcelRequest request) {
        this(request, null, null);
    }

    public ParcelMessage(ParcelResponse response) {
        this(null, response, null);
    }

    public ParcelMessage(ParcelEvent event) {
        this(null, null, event);
    }

    /**
     * @return the request, or null when the message is no request
     */
    public ParcelRequest getRequest() {
        return mRequest;
    }

    /**
     * Null unless the message was built from a response; getEvent is likewise null unless it was
     * built from an event.
     */
    public ParcelResponse getResponse() {
        return mResponse;
    }

    public ParcelEvent getEvent() {
        return mEvent;
    }

}
