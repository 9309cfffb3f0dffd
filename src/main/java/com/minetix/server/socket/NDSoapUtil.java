package com.minetix.server.socket;

import com.minetix.server.socket.network.Callback;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import java.util.Map;

/**
 * Calls a method of the dispatch server (SOAP 1.1 at http://domain:port/).
 */
public class NDSoapUtil {
    public static final String NAMESPACE = "http://tempuri.org/";
    public static String domain, port;

    /**
     * Sends method with params (values as text) on a worker thread; the callback also comes on that thread:
     * onResponse with the reply's envelope, or onFailure with the exception on any error.
     */
    public static void connect(final String method, final Map<String, Object> params, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SoapObject request = new SoapObject(NAMESPACE, method);
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    request.addProperty(entry.getKey(), entry.getValue());
                }
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.setOutputSoapObject(request);
                try {
                    new HttpTransportSE("http://" + domain + ":" + port + "/").call(NAMESPACE + method, envelope);
                } catch (Exception e) {
                    callback.onFailure(e);
                    return;
                }
                callback.onResponse(envelope);
            }
        }).start();
    }
}
