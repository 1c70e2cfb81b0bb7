package com.telravio.directcontrol;

import android.content.Context;

import com.dd.plist.JSONPropertyListParser;
import com.dd.plist.NSDictionary;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.spongycastle.asn1.ASN1EncodableVector;
import org.spongycastle.asn1.ASN1Set;
import org.spongycastle.asn1.DERBMPString;
import org.spongycastle.asn1.DERBoolean;
import org.spongycastle.asn1.DERObjectIdentifier;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.DERPrintableString;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.asn1.DERSet;
import org.spongycastle.asn1.cms.Attribute;
import org.spongycastle.asn1.cms.AttributeTable;
import org.spongycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.spongycastle.asn1.x509.BasicConstraints;
import org.spongycastle.asn1.x509.KeyUsage;
import org.spongycastle.asn1.x509.X509Extension;
import org.spongycastle.asn1.x509.X509Extensions;
import org.spongycastle.asn1.x509.X509Name;
import org.spongycastle.cert.jcajce.JcaCertStore;
import org.spongycastle.cert.jcajce.JcaX509CertificateHolder;
import org.spongycastle.cms.CMSEnvelopedData;
import org.spongycastle.cms.CMSEnvelopedDataGenerator;
import org.spongycastle.cms.CMSException;
import org.spongycastle.cms.CMSProcessableByteArray;
import org.spongycastle.cms.CMSSignedData;
import org.spongycastle.cms.CMSSignedDataGenerator;
import org.spongycastle.cms.DefaultSignedAttributeTableGenerator;
import org.spongycastle.cms.RecipientInformation;
import org.spongycastle.cms.RecipientInformationStore;
import org.spongycastle.cms.SignerInfoGenerator;
import org.spongycastle.cms.SignerInformation;
import org.spongycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.spongycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.spongycastle.jce.PKCS10CertificationRequest;
import org.spongycastle.jce.interfaces.PKCS12BagAttributeCarrier;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.jce.provider.X509CertParser;
import org.spongycastle.operator.ContentSigner;
import org.spongycastle.operator.OperatorCreationException;
import org.spongycastle.operator.jcajce.JcaContentSignerBuilder;
import org.spongycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.spongycastle.util.Store;
import org.spongycastle.x509.NoSuchStoreException;
import org.spongycastle.x509.X509CertStoreSelector;
import org.spongycastle.x509.X509V3CertificateGenerator;
import org.spongycastle.x509.util.StreamParsingException;

/**
 * This file provides all the crypto functions used in Samsung Telravio Agent
 * 
 */
public final class Crypto {
    // do not remove Security.addProvider(new BouncyCastleProvider());
    // because some other calls are referring to "SC" KeyStore db
    static {
        Security.addProvider(new BouncyCastleProvider());
    }
    
    private Crypto() {
    }
    
    /**
     * Get certificate from p12 format keystore.
     * 
     * @param keyStore
     * @return certificate
     * @throws KeyStoreException
     */
    public static X509Certificate certificateFromPkcs12(KeyStore keyStore) throws KeyStoreException {
        return (X509Certificate) keyStore.getCertificate(extractFirstAlias(keyStore));
    }
    
    /**
     * Get decrypt data by certificate
     * 
     * @param envelopedData
     * @param keyStore
     * @return data
     * @throws CMSException
     * @throws NoSuchProviderException
     * @throws KeyStoreException
     * @throws NoSuchAlgorithmException
     * @throws UnrecoverableKeyException
     */
    public static byte[] deenvelopeWithCertificate(byte[] envelopedData,
            KeyStore keyStore)
            throws CMSException,
            NoSuchProviderException, KeyStoreException, NoSuchAlgorithmException,
            UnrecoverableKeyException {
        CMSEnvelopedData cmsEnvelopedData = new CMSEnvelopedData(envelopedData);
        RecipientInformationStore recipientStore = cmsEnvelopedData.getRecipientInfos();
        
        Collection<?> tempData = recipientStore.getRecipients();
        @SuppressWarnings("unchecked")
        ArrayList<RecipientInformation> temp = new ArrayList<RecipientInformation>(
                (Collection<RecipientInformation>) tempData);
        
        byte[] tempBytes = null;
        for (RecipientInformation recipient : temp) {
            if (recipient != null) {
                tempBytes = recipient.getContent(privateKeyFromPkcs12(keyStore), "SC");
                break;
            }
        }
        return tempBytes;
    }
    
    /**
     * Envelope data for the certificate's owner
     * 
     * @param clearBytes
     * @param certificate
     * @return data
     * @throws CertificateEncodingException
     * @throws OperatorCreationException
     * @throws CMSException
     * @throws IOException
     * @throws NoSuchAlgorithmException
     * @throws NoSuchProviderException
     */
    public static byte[] envelopeForRecipient(byte[] clearBytes, X509Certificate certificate)
            throws CertificateEncodingException,
            OperatorCreationException, CMSException, IOException, NoSuchAlgorithmException,
            NoSuchProviderException {
        CMSEnvelopedDataGenerator envelopedDataGenerator = new CMSEnvelopedDataGenerator();
        
        envelopedDataGenerator.addKeyTransRecipient(certificate);
        CMSProcessableByteArray input = new CMSProcessableByteArray(clearBytes);
        CMSEnvelopedData envelopedData = envelopedDataGenerator.generate(input,
                CMSEnvelopedDataGenerator.AES128_CBC, "SC");
        
        return envelopedData.getEncoded();
    }
    
    /**
     * Get first alias in keystore
     * 
     * @param keyStore
     * @return
     * @throws KeyStoreException
     */
    public static String extractFirstAlias(KeyStore keyStore) throws KeyStoreException {
        return keyStore.aliases().nextElement();
    }
    
    /**
     * Generate self signed certificate
     * 
     * @return certificate
     * @throws InvalidKeyException
     * @throws IllegalStateException
     * @throws NoSuchAlgorithmException
     * @throws SignatureException
     * @throws KeyStoreException
     * @throws CertificateException
     * @throws IOException
     * @throws OperatorCreationException
     * @throws NoSuchProviderException
     */
    public static KeyStore generateNewSelfSignedCertificate(String aName, int bitSize)
            throws InvalidKeyException, IllegalStateException, NoSuchAlgorithmException,
            SignatureException, KeyStoreException, CertificateException, IOException,
            OperatorCreationException, NoSuchProviderException {
        Date notBefore = new Date(System.currentTimeMillis() - (1000L * 60 * 60 * 48));
        Date notAfter = new Date(System.currentTimeMillis() + (1000L * 60 * 60 * 24 * 365)
                * 20);
        BigInteger serialNumber = new BigInteger("1");
        // generate a key pair
        KeyPair keyPair = makeKeyPair(bitSize);
        X509V3CertificateGenerator x509V3CertificateGenerator = new X509V3CertificateGenerator();
        
        String mySubject = "cn=" + aName;
        X509Name x509CName = new X509Name(mySubject);
        
        x509V3CertificateGenerator.setSerialNumber(serialNumber);
        x509V3CertificateGenerator.setIssuerDN(x509CName);
        x509V3CertificateGenerator.setNotBefore(notBefore);
        x509V3CertificateGenerator.setNotAfter(notAfter);
        x509V3CertificateGenerator.setSubjectDN(x509CName);
        x509V3CertificateGenerator.setPublicKey(keyPair.getPublic());
        x509V3CertificateGenerator.setSignatureAlgorithm("SHA1withRSA");
        
        x509V3CertificateGenerator.addExtension(X509Extensions.BasicConstraints,
                true,
                new BasicConstraints(true));
        
        X509Certificate x509Certificate = x509V3CertificateGenerator.generate(keyPair.getPrivate());
        return makePkcs12(keyPair.getPrivate(), x509Certificate, aName);
    }
    
    /**
     * Get decrypt data from SignedData data
     * 
     * @param signedData
     * @return data
     * @throws CMSException
     */
    public static byte[] getSignedData(byte[] signedData) throws CMSException {
        CMSSignedData decryptData = new CMSSignedData(signedData);
        return (byte[]) decryptData.getSignedContent().getContent();
    }
    
    /**
     * Get signer certificate
     * 
     * @param signedData
     * @return
     * @throws CMSException
     * @throws NoSuchProviderException
     * @throws NoSuchStoreException
     */
    public static X509Certificate getSignerCertificate(byte[] signedData) throws CMSException,
            NoSuchProviderException, NoSuchStoreException {
        CMSSignedData signedInfo = new CMSSignedData(signedData);
        Store store = signedInfo.getCertificates("Collection", "SC");
        Iterator certIt = store.getMatches(new X509CertStoreSelector()).iterator();
        return certIt.hasNext() ? (X509Certificate) certIt.next() : null;
    }
    
    /**
     * Generate KeyPair
     * 
     * @param bitSize
     * @return KeyPair
     * @throws NoSuchAlgorithmException
     */
    public static KeyPair makeKeyPair(int bitSize) throws NoSuchAlgorithmException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(bitSize, new SecureRandom());
        KeyPair keyPair = generator.generateKeyPair();
        return keyPair;
    }
    
    /**
     * Generate keystore by signKey and certificate
     * 
     * @param signKey
     * @param certificate
     * @param Name
     * @return keystore
     * @throws KeyStoreException
     * @throws NoSuchAlgorithmException
     * @throws CertificateException
     * @throws IOException
     * @throws NoSuchProviderException
     */
    public static KeyStore makePkcs12(Key signKey, X509Certificate certificate,
            String Name) throws KeyStoreException,
            NoSuchAlgorithmException, CertificateException, IOException,
            NoSuchProviderException {
        
        PKCS12BagAttributeCarrier bagattr = (PKCS12BagAttributeCarrier) certificate;
        bagattr.setBagAttribute(PKCSObjectIdentifiers.pkcs_9_at_friendlyName, new DERBMPString(
                Name));
        
        Certificate[] chain = new Certificate[1];
        chain[0] = certificate;
        
        KeyStore keyStore = null;
        if (signKey != null) {
            keyStore = KeyStore.getInstance("PKCS12", "SC");
            keyStore.load(null, null);
            keyStore.setKeyEntry(Name, signKey, null, chain);
        }
        return keyStore;
    }
    
    /**
     * Get private key from keyStore
     * 
     * @param keyStore
     * @return key
     * @throws KeyStoreException
     * @throws NoSuchAlgorithmException
     * @throws UnrecoverableKeyException
     */
    public static Key privateKeyFromPkcs12(KeyStore keyStore) throws KeyStoreException,
            NoSuchAlgorithmException, UnrecoverableKeyException {
        return keyStore.getKey(extractFirstAlias(keyStore), null);
    }
    
    /**
     * trying to generate a new cert using a one-time scep challenge.
     * 
     * @param scepClient
     * @param receivedContent
     * @param originalKeyStore
     * @param keyPair
     * @param context
     * @return signed request
     * @throws StreamParsingException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws NoSuchProviderException
     * @throws SignatureException
     * @throws CertificateEncodingException
     * @throws OperatorCreationException
     * @throws CMSException
     * @throws IOException
     * @throws KeyStoreException
     * @throws UnrecoverableKeyException
     */
    public static byte[] scepGetCertPart1(ScepClient scepClient,
            byte[] receivedContent, KeyStore originalKeyStore, KeyPair keyPair, Context context)
            throws StreamParsingException, InvalidKeyException,
            NoSuchAlgorithmException,
            NoSuchProviderException, SignatureException,
            CertificateEncodingException,
            OperatorCreationException,
            CMSException,
            IOException,
            KeyStoreException,
            UnrecoverableKeyException {
        final ByteArrayInputStream inStream = new ByteArrayInputStream(receivedContent);
        final X509CertParser parser = new X509CertParser();
        parser.engineInit(inStream);
        X509Certificate x509Certificate = (X509Certificate) parser.engineRead();
        String subjectString = scepClient.subjectString;
        DERObjectIdentifier derKeyUsage = X509Extension.keyUsage;
        
        // Challenge Password
        DERObjectIdentifier challengeOID = new DERObjectIdentifier("1.2.840.113549.1.9.7");
        DERPrintableString challengeAvalue = new DERPrintableString(
                scepClient.challenge);
        Attribute challengeAsn1Attribute = new Attribute(challengeOID, new DERSet(challengeAvalue));
        
        // CSR subject
        X509Name subject = new X509Name(subjectString);
        
        // Plain edrekeyusage Value
        KeyUsage keyUsageValue = new KeyUsage(246);
        
        ASN1EncodableVector edrekeyusage = new ASN1EncodableVector();
        edrekeyusage.add(X509Extension.keyUsage);
        edrekeyusage.add(DERBoolean.TRUE);
        edrekeyusage.add(new DEROctetString(keyUsageValue));
        
        Attribute edrKeyusageAvalue = new Attribute(
                derKeyUsage,
                new DERSet(new DERSequence(new DERSequence(edrekeyusage))));
        // ObjectIdentifier of senderNonce = 2.16.840.1.113733.1.9.5
        DERObjectIdentifier nonceAsn1ObjectIdentifier = new DERObjectIdentifier(
                "2.16.840.1.113733.1.9.5");
        byte[] senderNonce = new byte[16];
        new SecureRandom().nextBytes(senderNonce);
        ASN1Set nonceAsn1Set = new DERSet(new DEROctetString(senderNonce));
        Attribute nonceasn1Attribute = new Attribute(nonceAsn1ObjectIdentifier, nonceAsn1Set);
        
        // ObjectIdentifier of transactionID = 2.16.840.1.113733.1.9.7
        DERObjectIdentifier transAsn1ObjectIdentifier = new DERObjectIdentifier(
                "2.16.840.1.113733.1.9.7");
        
        ASN1Set randomValue = new DERSet(new DEROctetString(new byte[16]));
        Attribute transAsn1Attribute = new Attribute(transAsn1ObjectIdentifier, randomValue);
        
        // ObjectID of messageType = 2.16.840.1.113733.1.9.2
        DERObjectIdentifier messAsn1ObjectIdentifier = new DERObjectIdentifier(
                "2.16.840.1.113733.1.9.2");
        
        ASN1Set messageTypeSet = new DERSet(new DEROctetString(new byte[16]));
        
        Attribute messageTypeAttribute = new Attribute(messAsn1ObjectIdentifier, messageTypeSet);
        
        // Create a new Vector so we can add some attributes
        ASN1EncodableVector signedAttributes = new ASN1EncodableVector();
        
        signedAttributes.add(challengeAsn1Attribute.toASN1Object());
        signedAttributes.add(edrKeyusageAvalue.toASN1Object());
        signedAttributes.add(messageTypeAttribute.toASN1Object());
        signedAttributes.add(nonceasn1Attribute.toASN1Object());
        signedAttributes.add(transAsn1Attribute.toASN1Object());
        
        ASN1EncodableVector someVectorOfAttributes = new ASN1EncodableVector();
        // CSR attributes: the challenge and key usage also used in the
        // signed attributes
        someVectorOfAttributes.add(challengeAsn1Attribute.toASN1Object());
        someVectorOfAttributes.add(edrKeyusageAvalue.toASN1Object());
        
        // Create the PKCS10 request:
        PKCS10CertificationRequest pkcs10 = new PKCS10CertificationRequest("SHA1withRSA",
                subject, keyPair.getPublic(), new DERSet(someVectorOfAttributes),
                keyPair.getPrivate());
        
        // envelope with oldcert
        byte[] envel = envelopeForRecipient(pkcs10.getDEREncoded(),
                x509Certificate);
        
        // Sign with old cert
        byte[] retval = signWithCert(
                envel, originalKeyStore, signedAttributes);
        return retval;
    }
    
    /**
     * trying to generate a new cert using a pcks7 response from a sceprequest. The response is
     * used only when a certificate of the GetCACert answer (the CA's, or its RA's) signed it.
     * 
     * @param receivedContent
     * @param caCertificates the GetCACert answer
     * @param originalKeyStore
     * @param keyPair
     * @return keystore
     * @throws NoSuchProviderException
     * @throws CMSException the response is not signed by the CA
     * @throws KeyStoreException
     * @throws NoSuchAlgorithmException
     * @throws UnrecoverableKeyException
     * @throws NoSuchStoreException
     * @throws CertificateException
     * @throws IOException
     */
    public static KeyStore scepGetCertPart2(byte[] receivedContent, byte[] caCertificates,
            KeyStore originalKeyStore,
            KeyPair keyPair) throws NoSuchProviderException, CMSException, KeyStoreException,
            NoSuchAlgorithmException, UnrecoverableKeyException, NoSuchStoreException,
            CertificateException,
            IOException, StreamParsingException, OperatorCreationException {
        final X509CertParser parser = new X509CertParser();
        parser.engineInit(new ByteArrayInputStream(caCertificates));
        Collection<?> caCerts = parser.engineReadAll();
        boolean signedByCa = false;
        for (Object signerInfo : new CMSSignedData(receivedContent).getSignerInfos().getSigners()) {
            SignerInformation signer = (SignerInformation) signerInfo;
            for (Object caCert : caCerts) {
                X509Certificate cert = (X509Certificate) caCert;
                signedByCa |= signer.getSID().match(new JcaX509CertificateHolder(cert)) && signer.verify(
                        new JcaSimpleSignerInfoVerifierBuilder().setProvider("SC").build(cert));
            }
        }
        if (!signedByCa) {
            throw new CMSException("SCEP response not signed by the CA");
        }
        byte[] deEnvelopedMessage = getSignedData(receivedContent);
        KeyStore newKeyStore = null;
        X509Certificate signerCert;
        signerCert = getSignerCertificate(deenvelopeWithCertificate(deEnvelopedMessage,
                originalKeyStore));
        
        // build new keystore with cert and keypair
        newKeyStore = makePkcs12(keyPair.getPrivate(), signerCert, "ScepCertificate");
        
        return newKeyStore;
    }
    
    /**
     * Signature Data by keyStore
     * 
     * @param plainData
     * @param keyStore
     * @return SignatureData
     * @throws IOException
     * @throws CertificateEncodingException
     * @throws KeyStoreException
     * @throws NoSuchAlgorithmException
     * @throws UnrecoverableKeyException
     * @throws OperatorCreationException
     * @throws CMSException
     */
    public static byte[] signWithCert(NSDictionary plainData, KeyStore keyStore)
            throws IOException,
            CertificateEncodingException, KeyStoreException, NoSuchAlgorithmException,
            UnrecoverableKeyException, OperatorCreationException, CMSException {
        String jsonString = JSONPropertyListParser.toJSONPropertyList(plainData);
        byte[] base64Bytes = jsonString.getBytes("UTF-8");
        return signWithCert(base64Bytes, keyStore);
    }
    
    public static byte[] signWithCert(byte[] plainData, KeyStore keyStore)
            throws KeyStoreException,
            NoSuchAlgorithmException, UnrecoverableKeyException, CertificateEncodingException,
            OperatorCreationException, CMSException, IOException {
        Key key = privateKeyFromPkcs12(keyStore);
        return signWithCert(plainData, certificateFromPkcs12(keyStore), (PrivateKey) key);
    }
    
    public static byte[] signWithCert(byte[] plainData, KeyStore keyStore,
            ASN1EncodableVector signedAttributes)
            throws KeyStoreException,
            NoSuchAlgorithmException, UnrecoverableKeyException, CertificateEncodingException,
            OperatorCreationException, CMSException, IOException {
        Key key = privateKeyFromPkcs12(keyStore);
        return signWithCert(plainData, certificateFromPkcs12(keyStore), (PrivateKey) key,
                signedAttributes);
    }
    
    /**
     * Signature Data by keyStore
     * 
     * @param plainData
     * @param certificate
     * @param key
     * @return SignatureData
     * @throws OperatorCreationException
     * @throws CertificateEncodingException
     * @throws CMSException
     * @throws IOException
     */
    public static byte[] signWithCert(byte[] plainData, X509Certificate certificate, PrivateKey key)
            throws OperatorCreationException, CertificateEncodingException, CMSException,
            IOException {
        CMSProcessableByteArray input = new CMSProcessableByteArray(plainData);
        
        CMSSignedDataGenerator signGen = new CMSSignedDataGenerator();
        
        ContentSigner sha1Signer = new JcaContentSignerBuilder("SHA1withRSA")
                .setProvider("SC").build(key);
        
        SignerInfoGenerator signerInfo = new JcaSignerInfoGeneratorBuilder(
                new JcaDigestCalculatorProviderBuilder().setProvider("SC").build()).build(
                sha1Signer, certificate);
        
        signGen.addSignerInfoGenerator(signerInfo);
        
        // create a CertStore containing the certificates we want encapsulated
        // in the signature
        Store x509Certs = x509StoreWithCertificate(certificate);
        signGen.addCertificates(x509Certs);
        
        CMSSignedData signedData = signGen.generate(input, true);
        return signedData.getEncoded();
    }
    
    public static byte[] signWithCert(byte[] plainData, X509Certificate certificate, PrivateKey key,
            ASN1EncodableVector signedAttributes)
            throws OperatorCreationException, CertificateEncodingException, CMSException,
            IOException {
        
        CMSSignedDataGenerator signGen = new CMSSignedDataGenerator();
        
        DefaultSignedAttributeTableGenerator signedAttributeTableGenerator = new DefaultSignedAttributeTableGenerator(
                new AttributeTable(signedAttributes));
        
        ContentSigner sha1Signer = new JcaContentSignerBuilder("SHA1withRSA")
                .setProvider("SC").build(key);
        
        SignerInfoGenerator signerInfo = new JcaSignerInfoGeneratorBuilder(
                new JcaDigestCalculatorProviderBuilder().setProvider("SC").build())
                .setSignedAttributeGenerator(signedAttributeTableGenerator)
                .build(sha1Signer, certificate);
        signGen.addSignerInfoGenerator(signerInfo);
        
        // CertStore containing the certificate want to be encapsulated in
        // the signature
        Store x509Certs = x509StoreWithCertificate(certificate);
        signGen.addCertificates(x509Certs);
        // Create the SignedData which is the result of the signing
        CMSProcessableByteArray input = new CMSProcessableByteArray(plainData);
        CMSSignedData signedData = signGen.generate(input, true);
        return signedData.getEncoded();
    }
    
    /**
     * Generate jcaCertStore
     * 
     * @param certificate
     * @return jcaCertStore
     * @throws CertificateEncodingException
     */
    public static Store x509StoreWithCertificate(X509Certificate certificate)
            throws CertificateEncodingException {
        List<X509Certificate> list = new ArrayList<X509Certificate>();
        list.add(certificate);
        return new JcaCertStore(list);
    }
}
