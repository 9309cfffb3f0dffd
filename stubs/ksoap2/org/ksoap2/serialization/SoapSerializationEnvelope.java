// Small replacement of ksoap2-android's org.ksoap2.serialization.SoapSerializationEnvelope for this project
// (ksoap2 is not served here): writes a SoapObject as the request body and reads the reply into SoapObjects.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

public class SoapSerializationEnvelope extends SoapEnvelope {

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The request element in its namespace, each property a child element holding the value as text. */
    @Override
    protected void writeBody(XmlSerializer writer) throws IOException {
        SoapObject request = (SoapObject) bodyOut;
        writer.setPrefix("", request.namespace);
        writer.startTag(request.namespace, request.name);
        for (int i = 0; i < request.properties.size(); i++) {
            writer.startTag(request.namespace, request.propertyNames.get(i));
            writer.text(String.valueOf(request.properties.get(i)));
            writer.endTag(request.namespace, request.propertyNames.get(i));
        }
        writer.endTag(request.namespace, request.name);
    }

    @Override
    protected void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        SoapObject response = new SoapObject(parser.getNamespace(), parser.getName());
        read(parser, response);
        bodyIn = response;
    }

    /** Reads the children of the current element into so (an element with children becomes a SoapObject,
     * a leaf its text) and returns the element's own text. */
    private String read(XmlPullParser parser, SoapObject so) throws IOException, XmlPullParserException {
        StringBuilder text = new StringBuilder();
        int type;
        while ((type = parser.next()) != XmlPullParser.END_TAG) {
            if (type == XmlPullParser.START_TAG) {
                SoapObject child = new SoapObject(parser.getNamespace(), parser.getName());
                String childText = read(parser, child);
                so.addProperty(child.name, child.properties.isEmpty() ? childText : child);
            } else if (type == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        return text.toString();
    }
}
