/*
 * Stand-in for the management server that the app enrolls with and checks in at, which can't be
 * had here: plain HTTP on localhost, answering the endpoints the app calls with what the app
 * reads, computed from the request and from the users file it is started with (one line a user:
 * tenant,user,password,customer name[,pod]). A user marked "pod" lives on the server's pod, its
 * HTTPS listener on another port, where enrollment on the plain listener sends the device.
 * The MDM check-in (/ios/callback) serves each device the commands of the queue file, one JSON
 * operation a line, in order, one per poll, then an empty body (lines added later are served at
 * the next check-in); an InstallProfile's "content" may
 * name a plist file beside the queue ("@file"), which it signs (CMS SignedData of the UTF-16LE
 * text) and encodes as the app reads it. It records every status a device reports.
 * The SSO endpoints (SsoEndpoints) read the apps file beside the users file.
 * It answers each device's app badge number from its badges map, records rooted status reports,
 * and serves the files beside the users file under /download/ (the apps that devices download).
 * Start: ManagementServer PORT USERS_FILE [QUEUE_FILE].
 */
package com.telravio.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.spongycastle.cert.jcajce.JcaCertStore;
import org.spongycastle.cms.CMSProcessableByteArray;
import org.spongycastle.cms.CMSSignedDataGenerator;
import org.spongycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;
import org.spongycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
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
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

    /** The queue file, and for each device the index of the next operation it gets. */
    private final Path queueFile;
    private final Map<String, Integer> next = new HashMap<>();
    /** What the devices reported: "UDID cmdUid Status", "UDID Authenticate", "UDID AnnounceUnenroll". */
    public final List<String> reports = new ArrayList<>();
    KeyStore signer;
    /** The app badge number of each device (UDID), as set by its owner; 0 when none is set. */
    public final Map<String, Integer> badges = new HashMap<>();
    private final Path files;

    public ManagementServer(int port, Path usersFile) throws IOException {
        this(port, usersFile, null);
    }

    public ManagementServer(int port, Path usersFile, Path queueFile) throws IOException {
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
            KeyStore keys = keyStore("localhost", null, "SunRsaSign", "SUN");
            KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            managers.init(keys, CERT_PASSWORD);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(managers.getKeyManagers(), null, null);
            pod.setHttpsConfigurator(new HttpsConfigurator(tls));
        } catch (Exception e) {
            throw new IOException(e);
        }
        this.queueFile = queueFile;
        files = usersFile.toAbsolutePath().getParent();
        try {
            signer = keyStore("server", null, "SC", "SC");
            new SsoEndpoints(this, usersFile.resolveSibling("apps.csv")).register();
        } catch (Exception e) {
            throw new IOException(e);
        }
        handle("/mobile/FastAndroidEnroll", this::fastEnroll);
        handle("/ios/callback", this::checkIn);
        handle("/IosAppRest/AnnounceUnenroll", this::announceUnenroll);
        handle("/IosAppRest/GetAppBadgeNumber", (body, exchange) -> new JSONObject().put("Status", true)
                .put("Data", badges.getOrDefault(SsoEndpoints.form(body).get("udid"), 0)).toString());
        handle("/IosAppRest/UpdateJBStatus", (body, exchange) -> {
            Map<String, String> form = SsoEndpoints.form(body);
            report(form.get("udid") + " UpdateJBStatus " + form.get("jailbroken"));
            return new JSONObject().put("Status", true).toString();
        });
        http.createContext("/download/", this::download);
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
        for (String context : new String[] {path, "/" + path}) { // the app may double the slash
            http.createContext(context, handler);
            pod.createContext(context, handler);
        }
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
                    .put("userCert", pkcs12(row[1], row[0]))
                    .put("deviceCert", pkcs12(request.optString("udid"), null));
        }
        return new JSONObject().put("success", true).put("Result", result).toString();
    }

    /** The MDM check-in: records what the device says, answers with its next command or nothing. */
    private synchronized String checkIn(String body, HttpExchange exchange) throws Exception {
        JSONObject report = new JSONObject(body);
        String udid = report.optString("UDID");
        if ("Authenticate".equals(report.optString("MessageType"))) {
            report(udid + " Authenticate");
            return "";
        }
        if (report.has("cmdUid")) {
            report(udid + " " + report.optString("cmdUid") + " " + report.optString("Status"));
        }
        List<String> queue = new ArrayList<>();
        if (queueFile != null) {
            for (String line : Files.readAllLines(queueFile, StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty()) {
                    queue.add(line);
                }
            }
        }
        int index = next.getOrDefault(udid, 0);
        if (index >= queue.size()) {
            return "";
        }
        next.put(udid, index + 1);
        JSONObject operation = operation(new JSONObject(queue.get(index)), queueFile.toAbsolutePath().getParent());
        return new JSONObject().put("operations", new JSONArray().put(operation)).toString();
    }

    private void report(String line) {
        reports.add(line);
        System.out.println("device report: " + line);
    }

    /** A device leaving (form field udid): recorded as "UDID AnnounceUnenroll". */
    private synchronized String announceUnenroll(String body, HttpExchange exchange) throws Exception {
        String udid = SsoEndpoints.form(body).get("udid");
        if (udid != null) {
            report(udid + " AnnounceUnenroll");
        }
        return new JSONObject().put("success", true).toString();
    }

    /** GET /download/NAME: the file NAME beside the users file, or 404. */
    private void download(HttpExchange exchange) throws IOException {
        Path file = files.resolve(exchange.getRequestURI().getPath().substring("/download/".length())).normalize();
        boolean found = file.startsWith(files) && Files.isRegularFile(file);
        byte[] data = found ? Files.readAllBytes(file) : new byte[0];
        exchange.sendResponseHeaders(found ? 200 : 404, data.length == 0 ? -1 : data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    /** A queue line as the app gets it: a profile named by "@file" is signed and encoded. */
    private JSONObject operation(JSONObject operation, Path dir) throws Exception {
        String content = operation.optString("content");
        if (content.startsWith("@")) {
            byte[] plist = new String(Files.readAllBytes(dir.resolve(content.substring(1))),
                    StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_16LE);
            String alias = signer.aliases().nextElement();
            X509Certificate cert = (X509Certificate) signer.getCertificate(alias);
            CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
            generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
                    new JcaDigestCalculatorProviderBuilder().setProvider("SC").build()).build(
                    new JcaContentSignerBuilder("SHA256withRSA").setProvider("SC")
                            .build((PrivateKey) signer.getKey(alias, CERT_PASSWORD)), cert));
            generator.addCertificates(new JcaCertStore(Collections.singletonList(cert)));
            byte[] signed = generator.generate(new CMSProcessableByteArray(plist), true).getEncoded();
            operation.put("content", Base64.getEncoder().encodeToString(signed));
        }
        return operation;
    }

    /** A fresh key and self-signed certificate for the name (of the tenant, if given), as base64 PKCS#12. */
    static String pkcs12(String name, String tenant) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        keyStore(name, tenant, "SC", "SC").store(out, CERT_PASSWORD);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    /** A PKCS#12 key store of the providers' making holding a fresh key and its certificate. */
    static KeyStore keyStore(String name, String tenant, String keyProvider, String storeProvider) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", keyProvider);
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        X509V3CertificateGenerator cert = new X509V3CertificateGenerator();
        X500Principal subject = new X500Principal("CN=" + name.replace(",", " ") + (tenant == null ? "" : ",O=" + tenant.replace(",", " ")));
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
        ManagementServer server = new ManagementServer(Integer.parseInt(args[0]), Paths.get(args[1]),
                args.length > 2 ? Paths.get(args[2]) : null);
        System.out.println("Management server stand-in on http://localhost:" + server.port()
                + "/ (pod: https://" + server.podFqdn() + "/)");
    }
}
