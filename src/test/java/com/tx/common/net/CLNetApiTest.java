/*
 * Runs CLNetApi's pay-order and login requests against an HTTP or HTTPS server started in-process
 * on loopback. Its handler records the request method and decoded form fields, then replies "order
 * for" plus the uid with the status the test set. Each test passes an Outcome as the callback,
 * waits in Outcome.await, then checks both what the callback got and what the server saw.
 * ConscryptMode OFF keeps Robolectric from installing Conscrypt, so the JDK's own TLS code serves
 * the HTTPS test.
 */
package com.tx.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.tx.common.unity.GameSide;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/** The game's web server is a small stand-in on this machine that answers from what it receives. */
@RunWith(CLNetApiTest.HttpClientRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CLNetApiTest {
    /** Takes Apache HttpClient whole from the class path, not partly from android-all. */
    public static class HttpClientRunner extends RobolectricTestRunner {
        public HttpClientRunner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            // Only adds exclusions to Robolectric's default configuration; excluded classes load
            // from the test class path, not from android-all.
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("org.apache.http.")
                    // a class named apart also keeps this sandbox apart: packages are not in its key
                    .doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory").build();
        }
    }

    private HttpServer server;
    /**
     * Status every answer sends; volatile because the server's handler thread reads it while the
     * test thread writes it.
     */
    private volatile int status = 200;
    private volatile String lastMethod;
    /**
     * A LinkedHashMap keeps arrival order, so comparing toString output such as {uid=u1, money=12,
     * gid=g1, sid=s1} also checks the order of fields.
     */
    private volatile Map<String, String> lastFields;

    private static class Outcome implements IURLTask {
        String url;
        Integer result;
        int forwhat;
        String data;

        @Override
        public void onUrlLoadComplete(String url, int result, int forwhat, String data) {
            this.url = url;
            this.result = result;
            this.forwhat = forwhat;
            this.data = data;
        }

        Outcome await() throws InterruptedException {
            // Waits at most 200 × 50 ms, about 10 s, idling the main looper each round so a
            // callback posted there can run; on time-out result stays null and the caller's (int)
            // cast throws.
            for (int i = 0; i < 200 && result == null; i++) {
                Thread.sleep(50);
                GameSide.idle();
            }
            return this;
        }
    }

    private String serve(int port) throws IOException {
        return serve(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
    }

    /** The login server's name answers over TLS here; the client trusts the certificate made for it. */
    private void serveLoginServer() throws Exception {
        // keytool writes an RSA key pair and a self-signed certificate named for the login host
        // into a new PKCS12 file, which then serves as both key store and trust store; a non-zero
        // exit fails the test.
        String keys = Files.createTempDirectory("tls").resolve("server.p12").toString();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", keys, "-storepass", "secret", "-alias", "server", "-keyalg", "RSA",
                "-dname", "CN=api.sample-platform.example", "-ext", "SAN=dns:api.sample-platform.example").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) {
            store.load(in, "secret".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(store, "secret".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        // Binds the default HTTPS port, since the login URL gives the host with no port.
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        serve(https);
        // JVM-wide properties that make the client trust the generated certificate; stop clears
        // them before the next test.
        System.setProperty("javax.net.ssl.trustStore", keys);
        System.setProperty("javax.net.ssl.trustStorePassword", "secret");
    }

    private String serve(HttpServer created) {
        server = created;
        server.createContext("/", this::answer);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/order";
    }

    private void answer(HttpExchange exchange) throws IOException {
        // GET carries the form in the raw query, other methods in the body; both are parsed alike.
        String form = exchange.getRequestMethod().equals("GET") ? exchange.getRequestURI().getRawQuery()
                : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> fields = new LinkedHashMap<>();
        // Each pair splits at its first =, and a key without = maps to an empty string; URLDecoder
        // turns %XX and + back into characters, which is how "tok en" arrives intact.
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            fields.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        lastMethod = exchange.getRequestMethod();
        lastFields = fields;
        byte[] body = ("order for " + fields.get("uid")).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /**
     * Runs after every test, passing or failing, so no server keeps its port into the next test.
     */
    @After
    public void stop() {
        if (server != null) {
            server.stop(0);
        }
        System.clearProperty("javax.net.ssl.trustStore");
        System.clearProperty("javax.net.ssl.trustStorePassword");
    }

    @Test
    public void payOrderGetFormsSendTheOrderInTheQuery() throws Exception {
        String url = serve(0);
        Outcome outcome = new Outcome();
        // Money is the amount over 100 with the fraction dropped, 1250 giving 12 and 600 giving 6;
        // forwhat 7 comes back unchanged.
        CLNetApi.requestPayOrder(url, 7, outcome, 1250, "g1", "u1", "s1");
        assertEquals(1, (int) outcome.await().result);
        assertEquals(7, outcome.forwhat);
        assertEquals("order for u1", outcome.data);
        assertEquals("{uid=u1, money=12, gid=g1, sid=s1}", lastFields.toString());

        outcome = new Outcome();
        // The type argument is appended last, and the callback's url carries the full query.
        CLNetApi.requestPayOrder(url, 8, outcome, 600, "g2", "u2", "s2", "wx");
        assertEquals(1, (int) outcome.await().result);
        assertEquals(url + "?uid=u2&money=6&gid=g2&sid=s2&type=wx", outcome.url);
        assertEquals("{uid=u2, money=6, gid=g2, sid=s2, type=wx}", lastFields.toString());
    }

    @Test
    public void payOrderGetReportsAnHttpStatusOrAFailedConnection() throws Exception {
        String url = serve(0);
        // An error status such as 503 reaches the callback as the result itself, with null data.
        status = 503;
        Outcome outcome = new Outcome();
        CLNetApi.requestPayOrder(url, 1, outcome, 100, "g", "u", "s");
        assertEquals(503, (int) outcome.await().result);
        assertNull(outcome.data);

        int closedPort;
        // A port opened and closed at once has nothing listening, so the connection fails and the
        // result is -2.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        outcome = new Outcome();
        CLNetApi.requestPayOrder("http://127.0.0.1:" + closedPort + "/order", 2, outcome, 100, "g", "u", "s");
        assertEquals(-2, (int) outcome.await().result);
    }

    @Test
    public void payOrderWithPayMethodPostsTheForm() throws Exception {
        String url = serve(0);
        Outcome outcome = new Outcome();
        // A pay method switches to POST and puts type and paymethodtype before sid; 9900 gives
        // money 99.
        CLNetApi.requestPayOrder(url, 3, outcome, 9900, "g3", "u3", "s3", "ali", "h5");
        assertEquals(1, (int) outcome.await().result);
        assertEquals("order for u3", outcome.data);
        assertEquals("POST", lastMethod);
        assertEquals("{uid=u3, money=99, gid=g3, type=ali, paymethodtype=h5, sid=s3}", lastFields.toString());

        outcome = new Outcome();
        CLNetApi.requestPayOrder("no scheme here", 4, outcome, 100, "g", "u", "s", "ali", "h5");
        assertEquals(-3, (int) outcome.await().result);
    }

    @Test
    public void requestUserPostsTheSignedLoginForm() throws Exception {
        // The login request goes over HTTPS to its own host, so the TLS server must be up first.
        serveLoginServer();
        Outcome outcome = new Outcome();
        CLNetApi.requestUser(null, 5, outcome, 31, "open-id", "tok en", "Nick");
        assertEquals(1, (int) outcome.await().result);
        assertEquals("POST", lastMethod);
        Map<String, String> fields = lastFields;
        assertEquals("31", fields.get("oauth"));
        assertEquals("open-id", fields.get("openid"));
        assertEquals("tok en", fields.get("token"));
        assertEquals("Nick", fields.get("nick"));
        assertEquals("8", fields.get("type"));
        // md5 is the MD5 of oauth, openid and token followed by "1", "0", "0", an empty string and
        // the key, joined with no separators.
        byte[] digest = MessageDigest.getInstance("MD5")
                .digest(("31" + "open-id" + "tok en" + "1" + "0" + "0" + "" + "YOUR_INSTALL_KEY").getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            // %02x on a Byte prints its unsigned two-digit value, so no mask is needed.
            hex.append(String.format("%02x", b));
        }
        assertEquals(hex.toString(), fields.get("md5"));
        assertTrue(outcome.url.startsWith("https://api.sample-platform.example/"));
    }
}
