// Small replacement of ksoap2-android's org.ksoap2.SoapEnvelope for this project (ksoap2 is not served here):
// only the members this project uses.
package org.ksoap2;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

public abstract class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** The body of the reply, set by parse (a SoapFault when the reply is a fault). */
    public Object bodyIn;
    /** The body to send. */
    public Object bodyOut;
    public int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    /** Writes the whole request: Envelope, Body and the body content. */
    public void write(XmlSerializer writer) throws IOException {
        writer.startDocument("utf-8", null);
        writer.setPrefix("soap", ENV);
        writer.startTag(ENV, "Envelope");
        writer.startTag(ENV, "Body");
        writeBody(writer);
        writer.endTag(ENV, "Body");
        writer.endTag(ENV, "Envelope");
        writer.endDocument();
    }

    /** Reads a reply: skips a Header, then reads the first element of the Body into bodyIn. */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
        parser.nextTag();
        if (parser.getName().equals("Header")) {
            skip(parser);
            parser.nextTag();
        }
        parser.require(XmlPullParser.START_TAG, ENV, "Body");
        parser.nextTag();
        if (ENV.equals(parser.getNamespace()) && parser.getName().equals("Fault")) {
            SoapFault fault = new SoapFault();
            fault.parse(parser);
            bodyIn = fault;
        } else {
            parseBody(parser);
        }
    }

    /** Skips the element whose start tag the parser stands on, up to its end tag. */
    static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = parser.getDepth();
        while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() > depth) {
        }
    }

    protected abstract void writeBody(XmlSerializer writer) throws IOException;

    /** Called on the start tag of the Body's first element. */
    protected abstract void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException;
}
