/*
 * Stand-in for the management server's SSO endpoints, part of the ManagementServer stand-in:
 * SAML tokens for the enrolled user (sdk/getsamltoken, signed with the server's key so that the
 * app can verify them), user look-ups (sdk/userlookup) and the password check for
 * re-authentication (security/Login), both from the users file, and the apps' re-authentication
 * policy (sdk/GetApplication) from an apps file (one line an app: package name,AuthLife minutes).
 * The enrolled user is the one (of the tenant) whose certificate signed the request's clientIdentity header.
 */
package com.telravio.server;

import com.sun.net.httpserver.HttpExchange;

import org.apache.xml.security.Init;
import org.apache.xml.security.algorithms.MessageDigestAlgorithm;
import org.apache.xml.security.signature.XMLSignature;
import org.apache.xml.security.transforms.Transforms;
import org.apache.xml.security.utils.Constants;
import org.apache.xml.security.utils.ElementProxy;
import org.json.JSONArray;
import org.json.JSONObject;
import org.spongycastle.cert.X509CertificateHolder;
import org.spongycastle.cms.CMSSignedData;
import org.spongycastle.cms.SignerInformation;
import org.spongycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.w3c.dom.Document;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

final class SsoEndpoints {
    private final ManagementServer server;
    private final Map<String, Integer> authLife = new HashMap<>();
    private final PrivateKey key;
    private final X509Certificate cert;

    SsoEndpoints(ManagementServer server, Path appsFile) throws Exception {
        this.server = server;
        for (String line : Files.readAllLines(appsFile, StandardCharsets.UTF_8)) {
            String[] row = line.split(",");
            if (row.length == 2) {
                authLife.put(row[0], Integer.parseInt(row[1].trim()));
            }
        }
        key = (PrivateKey) server.signer.getKey("server", ManagementServer.CERT_PASSWORD);
        cert = (X509Certificate) server.signer.getCertificate("server");
        Init.init();
        // unprefixed, as the app looks the signature up by its plain tag name
        ElementProxy.setDefaultPrefix(Constants.SignatureSpecNS, "");
    }

    void register() {
        server.handle("/sdk/getsamltoken", this::samlToken);
        server.handle("/sdk/userlookup", this::userLookup);
        server.handle("/security/Login", this::login);
        server.handle("/sdk/GetApplication", this::application);
    }

    /** The users file's row of the user whose certificate signed the clientIdentity header. */
    private String[] enrolledUser(HttpExchange exchange) throws Exception {
        String identity = exchange.getRequestHeaders().getFirst("clientIdentity");
        if (identity == null) {
            return null;
        }
        CMSSignedData signed = new CMSSignedData(Base64.getDecoder().decode(identity));
        SignerInformation signer = (SignerInformation) signed.getSignerInfos().getSigners().iterator().next();
        X509CertificateHolder holder = (X509CertificateHolder) signed.getCertificates().getMatches(null).iterator().next();
        if (!signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider("SC").build(holder))) {
            return null;
        }
        Map<String, String> subject = new HashMap<>();
        for (Rdn rdn : new LdapName(holder.getSubject().toString()).getRdns()) {
            subject.put(rdn.getType(), rdn.getValue().toString());
        }
        return server.user(subject.get("O"), subject.get("CN"));
    }

    /** The fields of a form body, decoded. */
    static Map<String, String> form(String body) throws Exception {
        Map<String, String> values = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                values.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        return values;
    }

    private static String failure(String message) throws Exception {
        return new JSONObject().put("success", false).put("Message", message).toString();
    }

    private static String xml(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** A SAML 2.0 response asserting the enrolled user to the audience, signed by the server. */
    private String samlToken(String body, HttpExchange exchange) throws Exception {
        String[] user = enrolledUser(exchange);
        String audience = form(body).get("target");
        if (user == null || audience == null) {
            return failure(user == null ? "The device is not enrolled" : "No target");
        }
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        time.setTimeZone(TimeZone.getTimeZone("UTC"));
        String expiry = time.format(new Date(System.currentTimeMillis() + 3600 * 1000));
        String saml = "<Response xmlns=\"urn:oasis:names:tc:SAML:2.0:protocol\"><Assertion"
                + " xmlns=\"urn:oasis:names:tc:SAML:2.0:assertion\"><Issuer>" + xml(user[0]) + "</Issuer><Subject>"
                + "<NameID Format=\"urn:oasis:names:tc:SAML:1.1:nameid-format:unspecified\">" + xml(user[1])
                + "</NameID><SubjectConfirmation Method=\"urn:oasis:names:tc:SAML:2.0:cm:bearer\">"
                + "<SubjectConfirmationData Recipient=\"" + xml(audience) + "\"/></SubjectConfirmation></Subject>"
                + "<Conditions NotOnOrAfter=\"" + expiry + "\"><AudienceRestriction><Audience>" + xml(audience)
                + "</Audience></AudienceRestriction></Conditions><AuthnStatement><AuthnContext><AuthnContextClassRef>"
                + "urn:oasis:names:tc:SAML:2.0:ac:classes:X509</AuthnContextClassRef></AuthnContext></AuthnStatement>"
                + "</Assertion></Response>";
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(saml.getBytes(StandardCharsets.UTF_8)));
        XMLSignature signature = new XMLSignature(doc, "", XMLSignature.ALGO_ID_SIGNATURE_RSA_SHA256);
        doc.getDocumentElement().getFirstChild().insertBefore(signature.getElement(),
                doc.getDocumentElement().getFirstChild().getFirstChild().getNextSibling());
        Transforms transforms = new Transforms(doc);
        transforms.addTransform(Transforms.TRANSFORM_ENVELOPED_SIGNATURE);
        transforms.addTransform(Transforms.TRANSFORM_C14N_EXCL_OMIT_COMMENTS);
        signature.addDocument("", transforms, MessageDigestAlgorithm.ALGO_ID_DIGEST_SHA256);
        signature.addKeyInfo(cert);
        signature.sign(key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
        String token = Base64.getEncoder().encodeToString(out.toByteArray());
        return new JSONObject().put("success", true)
                .put("Result", new JSONObject().put("Data", new JSONObject().put("Token", token))).toString();
    }

    /** Which of the names are users of the enrolled user's tenant, and the enrolled user's details. */
    private String userLookup(String body, HttpExchange exchange) throws Exception {
        String[] user = enrolledUser(exchange);
        if (user == null) {
            return failure("The device is not enrolled");
        }
        JSONArray names = new JSONObject(body).getJSONArray("Groups");
        JSONArray found = new JSONArray();
        for (int i = 0; i < names.length(); i++) {
            found.put(server.user(user[0], names.getString(i)) != null);
        }
        JSONObject properties = new JSONObject().put("displayName", user[1]).put("description", user[3]);
        JSONObject userObject = new JSONObject().put("Properties", properties.toString());
        return new JSONObject().put("success", true).put("Result",
                new JSONObject().put("InGroups", found).put("UserObject", userObject.toString()).toString()).toString();
    }

    /** The user's password check: systemid is the tenant. */
    private String login(String body, HttpExchange exchange) throws Exception {
        Map<String, String> values = form(body);
        String[] user = server.user(values.get("systemid"), values.get("user"));
        if (user == null || !user[2].equals(values.get("password"))) {
            return failure("Invalid username or password");
        }
        return new JSONObject().put("success", true).toString();
    }

    /** The app's re-authentication period (AuthLife, minutes) from the apps file. */
    private String application(String body, HttpExchange exchange) throws Exception {
        Integer minutes = authLife.get(form(body).get("immutableid"));
        if (minutes == null) {
            return failure("Unknown application");
        }
        JSONObject data = new JSONObject().put("data", new JSONObject().put("AuthLife", minutes).toString());
        return new JSONObject().put("success", true)
                .put("Result", new JSONObject().put("Data", data.toString()).toString()).toString();
    }
}
