/*
 * Decodes a Base64 SAML token into a namespace-aware DOM and reads it in two ways. checkSignature
 * validates the first XML-DSig Signature element against the key carried in that signature's own
 * KeyInfo. parse fills a SecurityTokenDetailsResponse with issuer, subject, confirmation, expiry,
 * audience and attribute values. getInstance keeps one cached manager for the last token string it
 * was given, so repeated calls with the same token reuse the Document already parsed into mDoc.
 * parse picks the SAML 1 or SAML 2 field rules from the namespace of the single Response element,
 * and both readers share parseTokenTime for the NotOnOrAfter expiry.
 */
package com.telravio.directcontrol.samsung;

import android.util.Base64;
import android.util.Log;

import com.telravio.auth.aidl.SecurityTokenDetailsResponse;
import com.telravio.directcontrol.utilities.IOUtils;

import java.io.ByteArrayInputStream;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xml.security.Init;
import org.apache.xml.security.keys.KeyInfo;
import org.apache.xml.security.signature.XMLSignature;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class SecurityTokenManager {

    private static final String TAG = "SecurityTokenManager";

    private static final String TAG_RESPONSE = "Response";
    /**
     * Values reported through setSignatureType: they name the element the signature is attached
     * to, not a tag to search for.
     */
    private static final String SIGNATURE_TYPE_ASSERTION = "Assertion";
    private static final String SIGNATURE_TYPE_RESPONSE = "Response";
    private static final String TAG_AUDIENCE = "Audience";
    private static final String TAG_ISSUER = "Issuer";
    private static final String TAG_SIGNATURE = "Signature";
    private static final String TAG_ASSERTION = "Assertion";
    private static final String TAG_CONDITIONS = "Conditions";
    private static final String TAG_NAME_ID = "NameID";
    private static final String TAG_SUBJECT_CONFIRMATION = "SubjectConfirmation";
    private static final String TAG_SUBJECT_CONFIRMATION_DATA = "SubjectConfirmationData";
    private static final String TAG_ATTRIBUTE = "Attribute";
    private static final String TAG_ATTRIBUTE_VALUE = "AttributeValue";
    private static final String TAG_AUTHN_CONTEXT_CLASS_REF = "AuthnContextClassRef";
    private static final String ATTR_NAME = "Name";
    private static final String ATTR_METHOD = "Method";
    private static final String ATTR_FORMAT = "Format";
    private static final String ATTR_RECIPIENT = "Recipient";
    private static final String ATTR_ISSUER = "Issuer";
    private static final String ATTR_NOT_ON_OR_AFTER = "NotOnOrAfter";

    // Used for SAML version 1
    private static final String TAG1_AUTHENTICATION_STATEMENT = "AuthenticationStatement";
    private static final String TAG1_NAME_IDENTIFIER = "NameIdentifier";
    private static final String TAG1_CONFIRMATION_METHOD = "ConfirmationMethod";
    private static final String ATTR1_AUTHENTICATION_METHOD = "AuthenticationMethod";
    private static final String ATTR1_ATTRIBUTE_NAME = "AttributeName";
    /**
     * Matched exactly against the namespace URI of the Response element in parse to choose which
     * reader runs.
     */
    private static final String NS_SAML1 = "urn:oasis:names:tc:SAML:1.0:protocol";
    private static final String NS_SAML2 = "urn:oasis:names:tc:SAML:2.0:protocol";

    static {
        // The XML Security library must be initialised before checkSignature builds XMLSignature
        // or KeyInfo objects; this runs once when the class is first loaded.
        Init.init();
    }

    /**
     * Holds the manager for the most recently requested token; a call with different token text
     * replaces it, so at most one parsed token is cached at a time.
     */
    private static SecurityTokenManager sInstance;
    /**
     * Built lazily by getXmlDocument; stays null after a decode or parse failure, so the next call
     * tries again.
     */
    private Document mDoc;
    private String mToken;

    /**
     * Get singleton object of SecurityTokenManager with specified token. The manager will create a
     * document object for the token and reuse it for next calls.
     */
    public static SecurityTokenManager getInstance(String token) {
        if (sInstance == null) {
            sInstance = new SecurityTokenManager(token);
        } else {
            // Tokens are compared by text: the same text returns the cached manager with its
            // already parsed Document, while any other text starts a new manager with no Document
            // yet.
            if (!sInstance.mToken.equals(token)) {
                sInstance = new SecurityTokenManager(token);
            }
        }
        return sInstance;
    }

    private SecurityTokenManager(String token) {
        mToken = token;
    }

    /**
     * Decodes mToken with Base64.DEFAULT and parses the bytes, caching the result in mDoc. Any
     * failure (bad Base64, parser setup, malformed XML) is only logged and the method returns
     * null, so callers must handle null: parse throws on it, and in checkSignature it ends in the
     * catch, which returns false.
     */
    private Document getXmlDocument() {
        if (mDoc == null) {
            ByteArrayInputStream is = null;
            try {
                byte[] in = Base64.decode(mToken, Base64.DEFAULT);
                is = new ByteArrayInputStream(in);
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // Required because the readers use getElementsByTagNameNS and getLocalName, which
                // give namespace-based results only on a namespace-aware DOM.
                factory.setNamespaceAware(true);
                // The token is untrusted input: refuse DTDs, or at least do not expand entities
                try {
                    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                } catch (ParserConfigurationException e) {
                    factory.setExpandEntityReferences(false);
                }
                DocumentBuilder builder;
                builder = factory.newDocumentBuilder();
                mDoc = builder.parse(is);
            } catch (Exception e) {
                Log.w(TAG, e);
            } finally {
                // Runs on both the success and failure paths; is is still null if decoding threw
                // before the stream was created.
                IOUtils.closeSilently(is);
            }
        }
        return mDoc;
    }

    /**
     * Fills the response using SAML 1 element names, and always reports the signature type as
     * Response. Each single-value field is read only when exactly one matching element exists
     * anywhere in the document, in any namespace through the "*" wildcard; zero or several matches
     * leave that field unset. Issuer and AuthenticationMethod come from attributes on Assertion
     * and AuthenticationStatement, while NameIdentifier, ConfirmationMethod and Audience use
     * element text.
     */
    private void parseSAML1(Document doc, SecurityTokenDetailsResponse response) {
        response.setSignatureType(SIGNATURE_TYPE_RESPONSE);
        Node namedItem;
        NodeList nodes = doc.getElementsByTagNameNS("*", TAG_ASSERTION);
        if (nodes.getLength() == 1) {
            namedItem = nodes.item(0).getAttributes().getNamedItem(ATTR_ISSUER);
            response.setIssuer(namedItem.getTextContent());
        }
        nodes = doc.getElementsByTagNameNS("*", TAG1_AUTHENTICATION_STATEMENT);
        if (nodes.getLength() == 1) {
            namedItem = nodes.item(0).getAttributes().getNamedItem(ATTR1_AUTHENTICATION_METHOD);
            response.setAuthenticationMethod(namedItem.getTextContent());
        }
        nodes = doc.getElementsByTagNameNS("*", TAG1_NAME_IDENTIFIER);
        if (nodes.getLength() == 1) {
            response.setSubjectName(nodes.item(0).getTextContent());
        }
        nodes = doc.getElementsByTagNameNS("*", TAG1_CONFIRMATION_METHOD);
        if (nodes.getLength() == 1) {
            response.setSubjectConfirmationMethod(nodes.item(0).getTextContent());
        }
        nodes = doc.getElementsByTagNameNS("*", TAG_CONDITIONS);
        if (nodes.getLength() == 1) {
            namedItem = nodes.item(0).getAttributes().getNamedItem(ATTR_NOT_ON_OR_AFTER);
            String timeStr = namedItem.getTextContent();
            Log.i(TAG, "Get token attributes: NotOnOrAfter=" + timeStr);
            // parseTokenTime returns null for text that matches neither pattern, so the expiry can
            // be set to null.
            Date time = parseTokenTime(timeStr);
            response.setExpiredTime(time);
        }
        nodes = doc.getElementsByTagNameNS("*", TAG_AUDIENCE);
        if (nodes.getLength() == 1) {
            response.setAudience(nodes.item(0).getTextContent());
        }

        /* Get Attributes */
        nodes = doc.getElementsByTagNameNS("*", TAG_ATTRIBUTE);
        // Each Attribute element contributes the text of its first direct AttributeValue child
        // under its AttributeName; later values of the same attribute are skipped by the break.
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            namedItem = node.getAttributes().getNamedItem(ATTR1_ATTRIBUTE_NAME);
            String name = namedItem.getTextContent();
            NodeList valueList = node.getChildNodes();
            for (int j = 0; j < valueList.getLength(); j++) {
                Node valueNode = valueList.item(j);
                if (TAG_ATTRIBUTE_VALUE.equals(valueNode.getLocalName())) {
                    response.getAttributes().put(name, valueNode.getTextContent());
                    break;
                }
            }
        }
    }

    /**
     * Reads SAML 2 fields under the same exactly-one rule as the SAML 1 reader. The signature type
     * is set only when a single Signature element exists: Assertion if its parent's local name is
     * Assertion, otherwise Response; with none or several it stays unset.
     */
    private void parseSAML2(Document doc, SecurityTokenDetailsResponse response) {
        NodeList nodes = doc.getElementsByTagNameNS("*", TAG_SIGNATURE);
        if (nodes.getLength() == 1) {
            if (TAG_ASSERTION.equals(nodes.item(0).getParentNode().getLocalName())) {
                response.setSignatureType(SIGNATURE_TYPE_ASSERTION);
            } else {
                response.setSignatureType(SIGNATURE_TYPE_RESPONSE);
            }
        }
        nodes = doc.getElementsByTagNameNS("*", TAG_ISSUER);
        // Only Issuer elements directly under an Assertion count, so a Response-level Issuer is
        // skipped; if several assertions carry one, the last in document order wins.
        for (int i = 0; i < nodes.getLength(); i++) {
            if (TAG_ASSERTION.equals(nodes.item(i).getParentNode().getLocalName())) {
                response.setIssuer(nodes.item(i).getTextContent());
            }
        }
        nodes = doc.getElementsByTagNameNS("*", TAG_NAME_ID);
        if (nodes.getLength() == 1) {
            Node namedItem = nodes.item(0).getAttributes().getNamedItem(ATTR_FORMAT);
            // Format is optional and checked for null; the subject name is still taken from the
            // NameID text.
            if (namedItem != null) {
                response.setNameFormat(namedItem.getTextContent());
            }
            response.setSubjectName(nodes.item(0).getTextContent());
        }
        nodes = doc.getElementsByTagNameNS("*", TAG_SUBJECT_CONFIRMATION);
        if (nodes.getLength() == 1) {
            Node namedItem = nodes.item(0).getAttributes().getNamedItem(ATTR_METHOD);
            response.setSubjectConfirmationMethod(namedItem.getTextContent());
        }
        nodes = doc.getElementsByTagNameNS("*", TAG_SUBJECT_CONFIRMATION_DATA);
        if (nodes.getLength() == 1) {
            Node namedItem = nodes.item(0).getAttributes().getNamedItem(ATTR_RECIPIENT);
            response.setRecipient(namedItem.getTextContent());
        }
        nodes = doc.getElementsByTagNameNS("*", TAG_CONDITIONS);
        if (nodes.getLength() == 1) {
            Node namedItem = nodes.item(0).getAttributes().getNamedItem(ATTR_NOT_ON_OR_AFTER);
            String timeStr = namedItem.getTextContent();
            Log.i(TAG, "Get token attributes: NotOnOrAfter=" + timeStr);
            Date time = parseTokenTime(timeStr);
            response.setExpiredTime(time);
        }
        nodes = doc.getElementsByTagNameNS("*", TAG_AUDIENCE);
        if (nodes.getLength() == 1) {
            response.setAudience(nodes.item(0).getTextContent());
        }

        // In SAML 2 the authentication method is the text of AuthnContextClassRef rather than an
        // attribute on a statement element as in SAML 1.
        nodes = doc.getElementsByTagNameNS("*", TAG_AUTHN_CONTEXT_CLASS_REF);
        if (nodes.getLength() == 1) {
            response.setAuthenticationMethod(nodes.item(0).getTextContent());
        }

        /* Get Attributes */
        nodes = doc.getElementsByTagNameNS("*", TAG_ATTRIBUTE);
        // Same as the SAML 1 loop, except the map key comes from the Name attribute.
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            Node namedItem = node.getAttributes().getNamedItem(ATTR_NAME);
            String name = namedItem.getTextContent();
            NodeList valueList = node.getChildNodes();
            for (int j = 0; j < valueList.getLength(); j++) {
                Node valueNode = valueList.item(j);
                if (TAG_ATTRIBUTE_VALUE.equals(valueNode.getLocalName())) {
                    response.getAttributes().put(name, valueNode.getTextContent());
                    break;
                }
            }
        }
    }

    /**
     * Reads the timestamp as UTC, trying a pattern with three fraction digits first and then one
     * ending at whole seconds. For example, text with ".123Z" after the seconds matches the first
     * pattern, while text with only "Z" after the seconds fails it and matches the second; text
     * ending in a numeric offset instead of Z fails both and yields null.
     */
    private Date parseTokenTime(String timeStr) {
        SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        // 'Z' is a quoted literal, not a zone letter, so the zone has to be set explicitly for the
        // text to be read as UTC.
        formater.setTimeZone(TimeZone.getTimeZone("Etc/UTC"));
        Date parsedTime = null;
        try {
            parsedTime = formater.parse(timeStr);
        } catch (ParseException e) {
            formater.applyPattern("yyyy-MM-dd'T'HH:mm:ss'Z'");
            try {
                parsedTime = formater.parse(timeStr);
            } catch (ParseException e2) {
                Log.w(TAG, e2);
                parsedTime = null;
            }
        }
        return parsedTime;
    }

    /**
     * Verifies only the first Signature element in the XML-DSig namespace, using a certificate
     * from its KeyInfo or, when there is none, a bare public key. It returns false when no
     * signature, KeyInfo or key is found, when the value does not verify, or on any exception,
     * including a token that could not be parsed.
     */
    public boolean checkSignature() {
        boolean bRet = false;
        try {
            String signatureResource = "http://www.w3.org/2000/09/xmldsig#";
            String tagSignature = "Signature";

            Document doc = getXmlDocument();
            NodeList signElems = doc.getElementsByTagNameNS(signatureResource, tagSignature);
            if (signElems.getLength() == 0) {
                Log.w(TAG, "Signature is not found.");
                return bRet;
            }
            Element signElem = (Element) signElems.item(0);

            // Building the XMLSignature reads the SignedInfo and KeyInfo children of signElem; a
            // malformed signature throws here and ends in the catch below.
            XMLSignature signature = new XMLSignature(signElem, "");
            KeyInfo keyInfo = signature.getKeyInfo();
            if (keyInfo == null) {
                Log.w(TAG, "Did not find KeyInfo");
                return bRet;
            }

            // A certificate takes precedence; checkSignatureValue then uses the public key inside
            // it.
            X509Certificate cert = keyInfo.getX509Certificate();
            if (cert == null) {
                PublicKey publicKey = keyInfo.getPublicKey();
                if (publicKey == null) {
                    Log.w(TAG, "Did not find Certificate or Public Key");
                    return bRet;
                }
                bRet = signature.checkSignatureValue(publicKey);
            } else {
                bRet = signature.checkSignatureValue(cert);
            }
        } catch (Exception e) {
            Log.w(TAG, e);
        }
        return bRet;
    }

    /**
     * Throws when the token cannot be decoded or parsed. An unknown namespace on the Response
     * element also throws, while zero or several Response elements return an empty response with
     * no version set.
     */
    public SecurityTokenDetailsResponse parse() {
        Document doc = getXmlDocument();
        if (doc == null) {
            throw new RuntimeException("Unable to read security token.");
        }

        SecurityTokenDetailsResponse response = new SecurityTokenDetailsResponse();

        NodeList nodes = doc.getElementsByTagNameNS("*", TAG_RESPONSE);
        if (nodes.getLength() == 1) {
            String namespaceURI = nodes.item(0).getNamespaceURI();
            if (namespaceURI.equals(NS_SAML2)) {
                response.setVersion(2);
                parseSAML2(doc, response);
            } else if (namespaceURI.equals(NS_SAML1)) {
                response.setVersion(1);
                parseSAML1(doc, response);
            } else {
                throw new RuntimeException("Unsupported SAML version.");
            }
        }

        return response;
    }
}
