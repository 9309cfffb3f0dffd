package com.minetix.server.socket.network;

import org.ksoap2.SoapEnvelope;

/**
 * Result of NDSoapUtil.connect, called on the worker thread.
 */
public interface Callback {
    void onResponse(SoapEnvelope envelope);

    void onFailure(Object error);
}
