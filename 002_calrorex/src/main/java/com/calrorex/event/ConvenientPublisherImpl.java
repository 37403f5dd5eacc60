/*
 * Sends events to the master over its connection. publish checks the topic, marshalls a non-null
 * param with the factory for its content type, and writes a ParcelEvent; a failed write is only
 * logged. publishCarefully runs the same path but logs, rather than rethrows, the
 * IllegalArgumentException that publish throws.
 */
package com.calrorex.event;

import android.text.TextUtils;

import com.calrorex.marshall.MarshallerFactory;
import com.calrorex.master.Unsafe;
import com.calrorex.master.transport.message.parcel.ParcelEvent;
import com.calrorex.master.transport.message.parcel.ParcelMessage;
import com.calrorex.transport.connection.OutgoingCallback;
import com.calrorex.ulog.FwLoggerFactory;
import com.calrorex.ulog.Logger;

import java.io.IOException;

/**
 * Publishes events through the master, their param marshalled by its content type. A plain
 * publish throws IllegalArgumentException for a param it can not marshall; a careful one only
 * logs it.
 */
public class ConvenientPublisherImpl implements ConvenientPublisher {

    private static final Logger LOGGER = FwLoggerFactory.getLogger("Publisher");

    /**
     * Marks an event without a param; an event of this type is sent with a null body.
     */
    private static final String CONTENT_TYPE_NULL = "content-type/null";

    private final Unsafe mUnsafe;

    public ConvenientPublisherImpl(Unsafe unsafe) {
        mUnsafe = unsafe;
    }

    @Override
    public void publish(String topic) {
        publish(topic, null, CONTENT_TYPE_NULL);
    }

    @Override
    public void publish(String topic, Object parameterObj, String contentType) {
        if (TextUtils.isEmpty(topic)) {
            throw new IllegalArgumentException("Argument topic was null or empty.");
        }

        byte[] param = null;
        // A null param or the null content type both send no body and force the content type to
        // the null marker. For example, publish(t, null, any type) goes out as content-type/null,
        // and a non-null param sent with content-type/null is dropped.
        if (parameterObj != null && !CONTENT_TYPE_NULL.equals(contentType)) {
            MarshallerFactory factory = mUnsafe.getMarshallerFactory(contentType);
            // A content type with no registered factory is treated as an argument error, not
            // dropped silently.
            if (factory == null) {
                throw new IllegalArgumentException("No marshaller of " + contentType);
            }
            try {
                // A new marshaller is made from the factory for every publish.
                param = factory.create().marshall(parameterObj);
            } catch (IOException e) {
                throw new IllegalArgumentException("Can not marshall the param of " + topic, e);
            }
        } else {
            contentType = CONTENT_TYPE_NULL;
        }

        mUnsafe.getMasterConnection().write(
                new ParcelMessage(new ParcelEvent(topic, contentType, param)),
                new OutgoingCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    // The caller is not told of this failure; it only reaches the log.
                    @Override
                    public void onFailure(Exception e) {
                        LOGGER.e(e, "Event %s not published.", topic);
                    }
                });
    }

    @Override
    public void publishCarefully(String topic) {
        publishCarefully(topic, null, CONTENT_TYPE_NULL);
    }

    @Override
    public void publishCarefully(String topic, Object parameterObj, String contentType) {
        try {
            publish(topic, parameterObj, contentType);
        } catch (IllegalArgumentException e) {
            // Only argument errors are swallowed here; any other runtime exception from publish
            // still propagates.
            LOGGER.e(e, "Event %s not published.", topic);
        }
    }

}
