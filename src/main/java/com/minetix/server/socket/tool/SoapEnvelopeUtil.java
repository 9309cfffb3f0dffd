package com.minetix.server.socket.tool;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;

public class SoapEnvelopeUtil {

    /** The reply's text: the first property of bodyIn, or null when there is none. */
    public static String getTextFromResponse(SoapEnvelope envelope) {
        SoapObject bodyIn = (SoapObject) envelope.bodyIn;
        if (bodyIn.getPropertyCount() == 0) {
            return null;
        }
        return bodyIn.getProperty(0).toString();
    }
}
