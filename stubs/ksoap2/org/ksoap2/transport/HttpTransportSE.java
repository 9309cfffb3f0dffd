// Small replacement of ksoap2-android's org.ksoap2.transport.HttpTransportSE for this project (ksoap2 is not
// served here): SOAP 1.1 over HttpURLConnection.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTransportSE {
    private String url;
    // ksoap2's default timeout, in milliseconds
    private int timeout = 20000;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    /** Sends the envelope's bodyOut and reads the reply into its bodyIn; a fault or a non-2xx status throws. */
    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        XmlSerializer writer = factory.newSerializer();
        writer.setOutput(request, "utf-8");
        envelope.write(writer);
        writer.flush();

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            // Only Content-Type and SOAPAction are sent, and a null action goes out as "null" in
            // quotes; ksoap2's own transport also sends User-Agent, Connection and Accept-Encoding
            // headers and sends a null action as an empty quoted string.
            connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            connection.setFixedLengthStreamingMode(request.size());
            OutputStream os = connection.getOutputStream();
            request.writeTo(os);
            os.close();

            // SOAP 1.1 sends a fault with status 500
            int status = connection.getResponseCode();
            if (status / 100 != 2 && status != 500) {
                throw new IOException("HTTP " + status);
            }
            InputStream is = status == 500 ? connection.getErrorStream() : connection.getInputStream();
            try {
                XmlPullParser parser = factory.newPullParser();
                parser.setInput(is, null);
                envelope.parse(parser);
            } finally {
                is.close();
            }
            if (envelope.bodyIn instanceof SoapFault) {
                throw (SoapFault) envelope.bodyIn;
            }
            if (status == 500) {
                throw new IOException("HTTP " + status);
            }
        } finally {
            connection.disconnect();
        }
    }
}
