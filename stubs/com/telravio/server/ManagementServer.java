/*
 * Stand-in for the management server that the app enrolls with and checks in at, which can't be
 * had here: plain HTTP on localhost, answering the endpoints the app calls with what the app
 * reads, computed from the request and from the users file it is started with (one line a user:
 * tenant,user,password,customer name[,pod]). A user marked "pod" lives on the server's pod, its
 * HTTPS listener on another port, where enrollment on the plain listener sends the device.
 * Start: ManagementServer PORT USERS_FILE.
 */
package com.telravio.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.x509.X509V3CertificateGenerator;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.security.auth.x500.X500Principal;

public class ManagementServer {
    /** The password of the PKCS#12 certificates it hands out, as the app opens them. */
    static final char[] CERT_PASSWORD = "<REST_API_CERT_PASSWORD>".toCharArray();

    private final HttpServer http;
    private final HttpsServer pod;
    /** The users file's rows: tenant, user, password, customer name[, pod]. */
    final List<String[]> users = new ArrayList<>();

    public ManagementServer(int port, Path usersFile) throws IOException {
        for (String line : Files.readAllLines(usersFile, StandardCharsets.UTF_8)) {
            String[] row = line.split(",", 5);
            if (row.length >= 4) {
                users.add(row);
            }
        }
        if (Security.getProvider("SC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        pod = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
        try {
            KeyStore keys = keyStore("localhost", "SunRsaSign", "SUN");
            KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            managers.init(keys, CERT_PASSWORD);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(managers.getKeyManagers(), null, null);
            pod.setHttpsConfigurator(new HttpsConfigurator(tls));
        } catch (Exception e) {
            throw new IOException(e);
        }
        handle("/mobile/FastAndroidEnroll", this::fastEnroll);
        http.start();
        pod.start();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The pod's address, as PodFqdn gives it. */
    public String podFqdn() {
        return "localhost:" + pod.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pod.stop(0);
    }

    /** Answers a path with a handler that turns the request body into the reply body. */
    void handle(String path, Answer answer) {
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] reply;
                int code = 200;
                try {
                    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                    reply = answer.answer(body, exchange).getBytes(StandardCharsets.UTF_8);
                } catch (Exception e) {
                    code = 500;
                    reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
                }
                exchange.sendResponseHeaders(code, reply.length == 0 ? -1 : reply.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply);
                }
            }
        };
        http.createContext(path, handler);
        pod.createContext(path, handler);
    }

    interface Answer {
        String answer(String body, HttpExchange exchange) throws Exception;
    }

    /** The users file's row of a user; a given tenant must match, a missing one matches any. */
    String[] user(String tenant, String user) {
        for (String[] row : users) {
            if ((tenant == null || tenant.isEmpty() || row[0].equals(tenant)) && row[1].equals(user)) {
                return row;
            }
        }
        return null;
    }

    private boolean knownTenant(String tenant) {
        for (String[] row : users) {
            if (row[0].equals(tenant)) {
                return true;
            }
        }
        return tenant == null || tenant.isEmpty();
    }

    /**
     * Status 0 enrolled (with certificates), 1 rooted device, 2 bad credentials, 3 bad tenant, 7 the
     * user's pod is elsewhere (PodFqdn).
     */
    private String fastEnroll(String body, HttpExchange exchange) throws Exception {
        JSONObject request = new JSONObject(body);
        String tenant = request.optString("tenant", null);
        String[] row = user(tenant, request.optString("user"));
        JSONObject result = new JSONObject();
        if (!knownTenant(tenant)) {
            result.put("Status", 3).put("Message", "Unknown tenant " + tenant);
        } else if (row == null || !row[2].equals(request.optString("password"))) {
            result.put("Status", 2).put("Message", "Invalid username or password");
        } else if (request.optInt("jb") == 1) {
            result.put("Status", 1).put("Message", "Rooted devices may not enroll");
        } else if (row.length == 5 && row[4].equals("pod") && !(exchange instanceof HttpsExchange)) {
            result.put("Status", 7).put("Message", "Enroll at your pod").put("PodFqdn", podFqdn());
        } else {
            result.put("Status", 0).put("Message", "").put("CustomerName", row[3])
                    .put("userCert", pkcs12(row[1]))
                    .put("deviceCert", pkcs12(request.optString("udid")));
        }
        return new JSONObject().put("success", true).put("Result", result).toString();
    }

    /** A fresh key and self-signed certificate for the name, as base64 PKCS#12. */
    static String pkcs12(String name) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        keyStore(name, "SC", "SC").store(out, CERT_PASSWORD);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /** A PKCS#12 key store of the providers' making holding a fresh key and its certificate. */
    static KeyStore keyStore(String name, String keyProvider, String storeProvider) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", keyProvider);
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        X509V3CertificateGenerator cert = new X509V3CertificateGenerator();
        X500Principal subject = new X500Principal("CN=" + name.replace(",", " "));
        cert.setSerialNumber(BigInteger.valueOf(System.nanoTime()));
        cert.setIssuerDN(subject);
        cert.setSubjectDN(subject);
        cert.setNotBefore(new Date(System.currentTimeMillis() - 60000));
        cert.setNotAfter(new Date(System.currentTimeMillis() + 365L * 24 * 3600 * 1000));
        cert.setPublicKey(keys.getPublic());
        cert.setSignatureAlgorithm("SHA256WithRSA");
        KeyStore store = KeyStore.getInstance("PKCS12", storeProvider);
        store.load(null, null);
        store.setKeyEntry(name, keys.getPrivate(), CERT_PASSWORD,
                new Certificate[] {cert.generate(keys.getPrivate(), keyProvider)});
        return store;
    }

    public static void main(String[] args) throws Exception {
        ManagementServer server = new ManagementServer(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Management server stand-in on http://localhost:" + server.port()
                + "/ (pod: https://" + server.podFqdn() + "/)");
    }
}
