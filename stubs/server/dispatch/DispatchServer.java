// Stand-in of the dispatch server for this project (the real one cannot be had). It answers, over SOAP 1.1 on
// 127.0.0.1, every method named in com.minetix.server.base.NDConst, from the devices given at start and the
// messages, receiver states and GPS positions it holds in memory. Plain JDK only.
// Alone: java stubs/server/dispatch/DispatchServer.java --port 8089 --apk-version 2 --apk-url URL --apk-desc TEXT \
//            imei1:name1:1 imei2:name2:0   (each device is imei:name:online, online 1 or 0)
package dispatch;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DispatchServer {
    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    // the namespace of NDSoapUtil.NAMESPACE
    static final String NS = "http://tempuri.org/";

    /** A message sent, with each receiver's state (MsgState: 1 prepare .. 6 cancelled). */
    static class Msg {
        String sender, author, text, type, time;
        Map<String, Integer> states = new LinkedHashMap<>();
    }

    private final int apkVersion;
    private final String apkUrl, apkDesc;
    // imei -> {name, online}
    private final Map<String, String[]> devices = new LinkedHashMap<>();
    private final Map<Integer, Msg> messages = new HashMap<>();
    // device id -> "x,y,z"
    private final Map<String, String> positions = new HashMap<>();
    private int nextId = 1;
    private final HttpServer server;

    /** port 0 takes any free port; each device is "imei:name:online". */
    public DispatchServer(int port, int apkVersion, String apkUrl, String apkDesc, String... devices) throws IOException {
        this.apkVersion = apkVersion;
        this.apkUrl = apkUrl;
        this.apkDesc = apkDesc;
        for (String device : devices) {
            String[] parts = device.split(":");
            this.devices.put(parts[0], new String[]{parts[1], parts[2]});
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
    }

    public void start() {
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Reads the request's method and arguments, and replies with its result or a fault (status 500). */
    private void answer(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] reply;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document request = factory.newDocumentBuilder().parse(exchange.getRequestBody());
            Element call = children((Element) request.getElementsByTagNameNS(ENV, "Body").item(0)).get(0);
            Map<String, String> args = new HashMap<>();
            for (Element arg : children(call)) {
                args.put(arg.getLocalName(), arg.getTextContent());
            }
            String method = call.getLocalName();
            Map<String, String> result = call(method, args);
            Document doc = envelope();
            Element response = doc.createElementNS(NS, method + "Response");
            for (Map.Entry<String, String> entry : result.entrySet()) {
                Element child = doc.createElementNS(NS, entry.getKey());
                child.setTextContent(entry.getValue());
                response.appendChild(child);
            }
            doc.getDocumentElement().getFirstChild().appendChild(response);
            reply = write(doc);
        } catch (Exception e) {
            status = 500;
            try {
                Document doc = envelope();
                Element fault = doc.createElementNS(ENV, "soap:Fault");
                Element code = doc.createElement("faultcode");
                code.setTextContent("soap:Server");
                Element text = doc.createElement("faultstring");
                text.setTextContent(String.valueOf(e.getMessage()));
                fault.appendChild(code);
                fault.appendChild(text);
                doc.getDocumentElement().getFirstChild().appendChild(fault);
                reply = write(doc);
            } catch (Exception e2) {
                throw new IOException(e2);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, reply.length);
        OutputStream os = exchange.getResponseBody();
        os.write(reply);
        os.close();
    }

    /** The result of one method: the children of its response element (name -> text). */
    private synchronized Map<String, String> call(String method, Map<String, String> a) {
        Map<String, String> result = new LinkedHashMap<>();
        String text;
        if (method.equals("GetAllDevices")) {
            List<String> list = new ArrayList<>();
            for (Map.Entry<String, String[]> device : devices.entrySet()) {
                list.add(device.getKey() + ":" + device.getValue()[0] + ":" + device.getValue()[1]);
            }
            text = String.join(",", list);
        } else if (method.equals("SendMessage")) {
            Msg msg = new Msg();
            msg.sender = a.get("strSender");
            msg.author = a.get("strAuthor");
            msg.text = a.get("strMsg");
            msg.type = a.get("strType");
            msg.time = a.get("strTime");
            for (String receiver : a.get("strReceivers").split(",")) {
                if (!receiver.trim().isEmpty()) {
                    msg.states.put(receiver.trim(), 1);
                }
            }
            // refused: no receivers or an unknown one
            if (msg.states.isEmpty() || !devices.keySet().containsAll(msg.states.keySet())) {
                text = "-1";
            } else {
                messages.put(nextId, msg);
                text = String.valueOf(nextId++);
            }
        } else if (method.equals("GetBatchMessageState")) {
            List<String> list = new ArrayList<>();
            for (String id : a.get("strMsgIDs").split(",")) {
                list.add(id + ":" + batchState(messages.get(Integer.valueOf(id.trim()))));
            }
            text = String.join(",", list);
        } else if (method.equals("GetMessageState")) {
            List<String> list = new ArrayList<>();
            for (Map.Entry<String, Integer> state : message(a.get("nMsgID")).states.entrySet()) {
                list.add(state.getKey() + ":" + devices.get(state.getKey())[0] + ":" + state.getValue());
            }
            text = String.join(",", list);
        } else if (method.equals("SetMessageState")) {
            Msg msg = message(a.get("nMsgID"));
            String receiver = a.get("strReceiver");
            int state = Integer.parseInt(a.get("nState"));
            if (!msg.states.containsKey(receiver)) {
                throw new IllegalArgumentException("no such receiver: " + receiver);
            }
            if (state < 1 || state > 6) {
                throw new IllegalArgumentException("no such state: " + state);
            }
            msg.states.put(receiver, state);
            text = "true";
        } else if (method.equals("GetApkUpgradeInfo")) {
            result.put("nApkVer", String.valueOf(apkVersion));
            result.put("strApkUrl", apkUrl);
            result.put("strApkDesc", apkDesc);
            return result;
        } else if (method.equals("UploadDeviceGPSPos")) {
            positions.put(a.get("strDevID"), a.get("x") + "," + a.get("y") + "," + a.get("z"));
            text = "true";
        } else if (method.equals("GetDeviceGPSPos")) {
            text = positions.containsKey(a.get("strDevID")) ? positions.get(a.get("strDevID")) : "";
        } else {
            throw new IllegalArgumentException("no such method: " + method);
        }
        result.put(method + "Result", text);
        return result;
    }

    private Msg message(String id) {
        Msg msg = messages.get(Integer.valueOf(id.trim()));
        if (msg == null) {
            throw new IllegalArgumentException("no such message: " + id);
        }
        return msg;
    }

    /** 0 all reached or read, 1 any failed, 3 any cancelled, else 4 (waiting, sending, or no such message). */
    private static int batchState(Msg msg) {
        if (msg == null) {
            return 4;
        }
        if (msg.states.containsValue(5)) {
            return 1;
        }
        if (msg.states.containsValue(6)) {
            return 3;
        }
        for (int state : msg.states.values()) {
            if (state != 3 && state != 4) {
                return 4;
            }
        }
        return 0;
    }

    private static List<Element> children(Element parent) {
        List<Element> list = new ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                list.add((Element) node);
            }
        }
        return list;
    }

    /** An empty soap:Envelope with its soap:Body. */
    private static Document envelope() throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document doc = factory.newDocumentBuilder().newDocument();
        Element envelope = doc.createElementNS(ENV, "soap:Envelope");
        envelope.appendChild(doc.createElementNS(ENV, "soap:Body"));
        doc.appendChild(envelope);
        return doc;
    }

    private static byte[] write(Document doc) throws Exception {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "utf-8");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        transformer.transform(new DOMSource(doc), new StreamResult(out));
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        int port = 8089, apkVersion = 1;
        String apkUrl = "", apkDesc = "";
        List<String> devices = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--port")) {
                port = Integer.parseInt(args[++i]);
            } else if (args[i].equals("--apk-version")) {
                apkVersion = Integer.parseInt(args[++i]);
            } else if (args[i].equals("--apk-url")) {
                apkUrl = args[++i];
            } else if (args[i].equals("--apk-desc")) {
                apkDesc = args[++i];
            } else {
                devices.add(args[i]);
            }
        }
        DispatchServer server = new DispatchServer(port, apkVersion, apkUrl, apkDesc, devices.toArray(new String[0]));
        server.start();
        System.out.println("dispatch stand-in on http://127.0.0.1:" + server.getPort() + "/");
    }
}
