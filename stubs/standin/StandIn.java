package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the bus companies' web sites, which can't be reached here (not the real sites).
 * A proxy on 127.0.0.1: it answers plain-http proxy requests and, for https, CONNECT followed by
 * TLS with a certificate that keytool makes at start for every host below. Each page comes from
 * a {@link Site}, which renders it from the data in stubs/data and the clock.
 * start() also points this JVM's java.net at the proxy and makes its default SSLContext trust it.
 */
public class StandIn {
    /** One web site: answers a request, or null when the request is not its own (then the next site of that host is asked; none: "404 not found"). */
    public interface Site {
        String[] hosts();
        Reply answer(Request request) throws Exception;
    }

    /** Every site the stand-in plays. */
    static final Site[] SITES = {
        new Info(),
        new KanachuSp(),
        new Nishitokyo(),
        new Oita(),
        new Custom(),
        new BlsysRenewed(),
        new Generic(),
        new BusVisionHttp(),
        new BusVisionView(),
        new BusSearch(),
        new SeibuNavitime(),
        new TobuBus(),
        new Navitime(),
        new BusNavi(),
        new Tokyu(),
        new Yokohama(),
        new Tobus(),
        new Kanachu(),
    };

    public static class Request {
        public String method, host, path, query = "", body = "";
        /** Whether the request came through CONNECT, i.e. as https. */
        public boolean https;

        /** The raw (still encoded) value of name in the query or the form body, or null. */
        public String raw(String name) {
            for (String part : (query + "&" + body).split("&")) {
                int eq = part.indexOf('=');
                if (eq > 0 && part.substring(0, eq).equals(name)) return part.substring(eq + 1);
            }
            return null;
        }

        /** The value of name decoded with charset, or "" when absent. */
        public String param(String name, String charset) throws Exception {
            String raw = raw(name);
            return raw == null ? "" : URLDecoder.decode(raw, charset);
        }
    }

    public static class Reply {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Reply(int status, String contentType, String text, String charset) throws Exception {
            this.status = status;
            this.contentType = contentType + "; charset=" + charset;
            this.body = text.getBytes(charset);
        }

        public static Reply html(String text, String charset) throws Exception {
            return new Reply(200, "text/html", text, charset);
        }

        public static Reply json(String text) throws Exception {
            return new Reply(200, "application/json", text, "UTF-8");
        }
    }

    private static final Map<String, List<Site>> BY_HOST = new LinkedHashMap<>();
    private static int port;
    private static SSLContext serverContext;

    /** Starts the stand-in once and points java.net at it; returns its port. */
    public static synchronized int start() throws Exception {
        if (port != 0) return port;
        for (Site site : SITES) for (String host : site.hosts()) BY_HOST.computeIfAbsent(host, h -> new ArrayList<>()).add(site);
        char[] pass = "standin".toCharArray();
        File store = File.createTempFile("standin", ".p12");
        store.delete();
        StringBuilder san = new StringBuilder("SAN=dns:localhost");
        for (String host : BY_HOST.keySet()) san.append(",dns:").append(host);
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "standin", "-keypass", "standin",
                "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=stand-in", "-ext", san.toString()).redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) throw new IllegalStateException("keytool failed");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, pass);
        }
        store.delete();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pass);
        serverContext = SSLContext.getInstance("TLS");
        serverContext.init(kmf.getKeyManagers(), null, null);
        KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
        trusted.load(null, null);
        trusted.setCertificateEntry("standin", keys.getCertificate("standin"));
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trusted);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, tmf.getTrustManagers(), null);
        SSLContext.setDefault(client);
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());

        ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        port = server.getLocalPort();
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    Thread worker = new Thread(() -> serve(socket), "stand-in");
                    worker.setDaemon(true);
                    worker.start();
                } catch (Exception e) {
                    return;
                }
            }
        }, "stand-in accept");
        accept.setDaemon(true);
        accept.start();
        for (String scheme : new String[] {"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(port));
        }
        System.setProperty("http.nonProxyHosts", "");
        return port;
    }

    private static void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String line = readLine(in);
            if (line == null) return;
            Map<String, String> headers = readHeaders(in);
            String[] parts = line.split(" ");
            Request request = new Request();
            request.method = parts[0];
            String target = parts[1];
            // A standard CONNECT proxy relays the tunnel's bytes to the named host once it has
            // sent 200; here the TLS session ends in this process with the keytool certificate,
            // and the request inside it is answered by the sites listed for that host.
            if (request.method.equals("CONNECT")) {
                OutputStream out = s.getOutputStream();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                String host = target.substring(0, target.lastIndexOf(':'));
                SSLSocket tls = (SSLSocket) serverContext.getSocketFactory().createSocket(s, host, s.getPort(), true);
                tls.setUseClientMode(false);
                in = new BufferedInputStream(tls.getInputStream());
                line = readLine(in);
                if (line == null) return;
                headers = readHeaders(in);
                parts = line.split(" ");
                request.method = parts[0];
                request.host = host;
                request.https = true;
                answer(request, parts[1], headers, in, tls.getOutputStream());
                tls.close();
            } else {
                String rest = target.substring(target.indexOf("://") + 3);
                int slash = rest.indexOf('/');
                request.host = slash < 0 ? rest : rest.substring(0, slash);
                if (request.host.contains(":")) request.host = request.host.substring(0, request.host.indexOf(':'));
                answer(request, slash < 0 ? "/" : rest.substring(slash), headers, in, s.getOutputStream());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void answer(Request request, String pathAndQuery, Map<String, String> headers, InputStream in,
                               OutputStream out) throws Exception {
        int q = pathAndQuery.indexOf('?');
        request.path = q < 0 ? pathAndQuery : pathAndQuery.substring(0, q);
        request.query = q < 0 ? "" : pathAndQuery.substring(q + 1);
        // HTTP/1.1 also allows a request body sent in chunks without Content-Length; this reads
        // only as many bytes as Content-Length gives, and none when the header is absent.
        int length = Integer.parseInt(headers.getOrDefault("content-length", "0"));
        request.body = new String(in.readNBytes(length), StandardCharsets.ISO_8859_1);
        Reply reply = null;
        try {
            for (Site site : BY_HOST.getOrDefault(request.host, new ArrayList<>())) {
                if (reply == null) reply = site.answer(request);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = new Reply(500, "text/plain", "error", "UTF-8");
        }
        if (reply == null) reply = new Reply(404, "text/html", "<html><body>Not Found</body></html>", "UTF-8");
        // HTTP pairs each status with its own reason phrase, such as "Not Found" for 404; here
        // every status but 200 is sent as "Error", and each reply closes the connection, so one
        // connection carries one request.
        String head = "HTTP/1.1 " + reply.status + (reply.status == 200 ? " OK" : " Error") + "\r\nContent-Type: "
                + reply.contentType + "\r\nContent-Length: " + reply.body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(reply.body);
        out.flush();
    }

    private static Map<String, String> readHeaders(InputStream in) throws Exception {
        Map<String, String> headers = new LinkedHashMap<>();
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
        }
        return headers;
    }

    private static String readLine(InputStream in) throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') if (c != '\r') buf.write(c);
        return c == -1 && buf.size() == 0 ? null : buf.toString(StandardCharsets.ISO_8859_1);
    }

    /** For a look by hand: java -cp target/test-classes standin.StandIn prints the port and keeps running. */
    public static void main(String[] args) throws Exception {
        System.out.println("stand-in proxy on 127.0.0.1:" + start());
        Thread.currentThread().join();
    }
}
