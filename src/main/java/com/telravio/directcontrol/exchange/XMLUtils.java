/*
 * Builds XML command strings for an agent and parses a Configuration element back into an
 * ExchangeAccount. Every builder wraps its body in the same AgentCommands/Command envelope, whose
 * type attribute names the command. setConfigXML nests the user policies and a fixed suppression
 * list inside a Configure element. setPoliciesXML sends only the user policies. The class is
 * stateless and static-only.
 */
package com.telravio.directcontrol.exchange;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Create xml for exchange configuration and perform parsing xml.
 * 
 */
public final class XMLUtils {
	/**
	 * The first %s is the command type and the second is the body; for example, getGetLogXML
	 * produces a Command of type 'getlogs' with an empty body.
	 */
	private static final String HEADER = "<?xml version='1.0' encoding='utf-8'?><AgentCommands><Command type='%s'>%s</Command></AgentCommands>";

	private static final String CONFIGURE = "configure";

	private static final String GETPOLICIES = "getpolicies";

	private static final String SETSUPPRESSIONS = "SetSuppressions";

	private static final String SETUSERCONFIGURATION = "SetUserConfiguration";

	private static final String SETPOLICIES = "setpolicies";
	
	private static final String WIPE = "wipe";
	
	/**
	 * Formatted with "" this yields "<wipe ></wipe>".
	 */
	private static final String WIPE_FORMAT = "<wipe %s></wipe>";

	private static final String GETPOLICIES_FORMAT = "<GetPolicies>%s</GetPolicies>";

	/**
	 * Seven placeholders, in this order: correlationid, userid, email, server, domain, deviceid
	 * and body; allowanyservercert is fixed at '0'.
	 */
	private static final String CONFIGURE_FORMAT = 
			"<Configure correlationid='%s' userid='%s' email='%s' server='%s' domain='%s' deviceid='%s' allowanyservercert='0'>%s</Configure>";

	/**
	 * Same as CONFIGURE_FORMAT but without domain, leaving six placeholders.
	 */
	private static final String CONFIGURE_FORMAT_WITHOUT_DOMAIN =
			"<Configure correlationid='%s' userid='%s' email='%s' server='%s' deviceid='%s' allowanyservercert='0'>%s</Configure>";
			
	private static final String SETUSERCONFIGURATION_FORMAT = "<SetUserConfiguration userid='%s'>%s</SetUserConfiguration>";

	private static final String POLICIES_FORMAT = "<Policies>%s</Policies>";

	private static final String POLICY_FORMAT = "<Policy name='%s' value='%s'/>";

	private static final String EMAILMOVETOANY = "EmailMoveToAny";
	
    private static final String EMAILSYNCHISTORY = "EmailSyncHistory";

	/**
	 * These integer codes are used only by getSetSuppressions, which joins them into one
	 * comma-separated policy value.
	 */
	private static final int SERVER_INFORMATION = 150;

	private static final int VIEW_SECURITY_POLICIES = 229;

	private static final int BACKUP_SETTINGS = 230;

	private static final int RESTORE_SETTINGS = 231;
	
	private static final int EXPORT_SETTINGS = 232;

	private static final int ISA_FLAG_SETTINGS = 151;

	private static final int DEVICE_TYPE_STRING = 202;
	
	private static final int CLIENT_CERTIFICATE_SETTINGS = 225;

	private static final int QUICK_CONFIGURATION_BUTTON = 101;

	private static final int CONNECTION_MODE = 102;

	private static final int USERID_DOMAIN_EMAIL = 103;

	private static final int BACKUP_DATABASE = 300;

	private static final int RESTORE_DATABASE = 301;
	
	private static final int WIPE_DATA = 302;
	
	private static final int WIPE_SD_ON_REMOTE_WIPE = 303;

	/**
	 * No instances; all members are static.
	 */
	private XMLUtils() {

	}

	/**
	 * Replaces & first so the entities added next are not escaped again; for example, "a<b"
	 * becomes "a&lt;b". A null input returns null, which String.format then writes as "null".
	 */
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("'", "&apos;").replace("\"", "&quot;");
	}

	/**
	 * get exchange account from xml
	 * 
	 * @param xml
	 * @return
	 */
	public static ExchangeAccount getAccountFromXml(String xml) {
		if (xml == null) {
			return null;
		}

		ExchangeAccount account = null;

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// refuse DOCTYPE declarations where the parser supports it, to block external entities
		try {
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// feature not supported by this parser
		}
		dbf.setExpandEntityReferences(false);
		DocumentBuilder db = null;
		try {
			db = dbf.newDocumentBuilder();
			Document doc = null;
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(xml));
			try {
				// On malformed XML or a read error, the stack trace is printed and null is
				// returned.
				doc = db.parse(is);
			} catch (SAXException e) {
				e.printStackTrace();
				return account;
			} catch (IOException e) {
				e.printStackTrace();
				return account;
			}
			doc.getDocumentElement().normalize();
			// Only the first Configuration element anywhere in the document is read; if there is
			// none, null is returned.
			NodeList nodes = doc.getElementsByTagName("Configuration");

			Element element = (Element) nodes.item(0);
			if (element == null) {
				return account;
			}
			String nodeContext = element.getNodeName();

			nodeContext = element.getLocalName();

			if (element.getNodeName().equals("Configuration")) {
				account = new ExchangeAccount();

				// DOM getAttribute returns an empty string, not null, for a missing attribute.
				account.mUserID = element.getAttribute("userid");
				account.mEmail = element.getAttribute("email");
				account.mServer = element.getAttribute("server");
				account.mDomain = element.getAttribute("domain");
				return account;
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}

		return account;
	}

	/**
	 * generate xml for get log
	 * 
	 * @return String in XML
	 */
	public static String getGetLogXML() {
		String str = String.format(HEADER, "getlogs", "");
		return str;
	}

	/**
	 * generate xml to request get policies
	 * 
	 * @return String in XML
	 */
	public static String getPoliciesXML() {
		StringBuffer sb = new StringBuffer();
		String str = String.format(HEADER, GETPOLICIES,
				String.format(GETPOLICIES_FORMAT, ""));
		sb.append(str);
		return sb.toString();
	}

	/**
	 * generate xml for configuring agent
	 * 
	 * @param account
	 * @return String in XML
	 */
	public static String setConfigXML(ExchangeAccount account, String accountid) {
		// accountid becomes the deviceid attribute; mPreventMove true gives EmailMoveToAny '1',
		// and the sync days are written as a number, for example "0" for no limit.
		StringBuffer sb = new StringBuffer();

		StringBuilder policies = new StringBuilder();
		policies.append(
				String.format(POLICY_FORMAT, EMAILMOVETOANY,
						account.mPreventMove ? "1" : "0"))
				.append(String.format(POLICY_FORMAT, EMAILSYNCHISTORY,
						account.mMailNumberOfPastDaysToSync));
		String userConfiguration = String.format(SETUSERCONFIGURATION_FORMAT, escapeXml(account.mUserID),
				policies.toString());

		// The resulting body is Configure, containing SetUserConfiguration followed by a Policies
		// element that holds the suppression list.
		String configure = String.format(CONFIGURE_FORMAT, account.mCorrelationID,
				escapeXml(account.mUserID), escapeXml(account.mEmail),
				escapeXml(account.mServer), escapeXml(account.mDomain),
				escapeXml(accountid), userConfiguration + getSetSuppressions());
		sb.append(String.format(HEADER, CONFIGURE, configure));

		return sb.toString();
	}

	/**
	 * generate xml to request perform policies setting
	 * 
	 * @param account
	 * @return String in XML
	 */
	public static String setPoliciesXML(ExchangeAccount account) {
		// Unlike setConfigXML, this has no Configure wrapper or suppressions, and it writes
		// EmailSyncHistory before EmailMoveToAny.
		String config = getUserConfiguration(account);
		StringBuffer sb = new StringBuffer();
		sb.append(String.format(HEADER, SETUSERCONFIGURATION, config));
		return sb.toString();
	}

	private static String getUserConfiguration(ExchangeAccount account) {
		StringBuilder sb = new StringBuilder();
		sb.append(
				String.format(POLICY_FORMAT, EMAILSYNCHISTORY,
						account.mMailNumberOfPastDaysToSync))
				.append(String.format(POLICY_FORMAT, EMAILMOVETOANY,
						account.mPreventMove ? "1" : "0"));
		return String.format(SETUSERCONFIGURATION_FORMAT, account.mUserID,
				sb.toString());
	}

	/**
	 * Always produces "101,102,103,150,151,202,225,229,230,231,232,300,301,302,303", with no
	 * trailing comma.
	 */
	private static String getSetSuppressions() {
		StringBuilder sb = new StringBuilder();
		sb.append(QUICK_CONFIGURATION_BUTTON).append(',')
				.append(CONNECTION_MODE).append(',')
				.append(USERID_DOMAIN_EMAIL).append(',')
				.append(SERVER_INFORMATION).append(',').append(ISA_FLAG_SETTINGS)
				.append(',').append(DEVICE_TYPE_STRING).append(',')
				.append(CLIENT_CERTIFICATE_SETTINGS).append(',')
				.append(VIEW_SECURITY_POLICIES).append(',')
				.append(BACKUP_SETTINGS).append(',')
				.append(RESTORE_SETTINGS).append(',').append(EXPORT_SETTINGS)
				.append(',').append(BACKUP_DATABASE).append(',')
				.append(RESTORE_DATABASE).append(',')
				.append(WIPE_DATA).append(',')
				.append(WIPE_SD_ON_REMOTE_WIPE);
		// Wraps the list as a single SetSuppressions policy inside a Policies element.
		String setSuppressions = String.format(POLICY_FORMAT, SETSUPPRESSIONS, sb.toString());
		return String.format(POLICIES_FORMAT, setSuppressions);
	}

	/**
	 * generate xml to request a wipe
	 * @return String in XML
	 */
	public static String setWipeXML() {
		// The command type is 'wipe', and the body is an empty wipe element.
		StringBuffer sb = new StringBuffer();
		String str = String.format(HEADER, WIPE,
				String.format(WIPE_FORMAT, ""));
		sb.append(str);
		return sb.toString();
	}
}
