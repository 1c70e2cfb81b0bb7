package com.telravio.android;

import com.telravio.android.http.TelravioHttpClient;
import com.telravio.android.utils.DeviceUtils;
import com.telravio.android.utils.RootUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * REST client
 *
 */
class RestClient {

	private static final String KEY_SYSTEM_ID = "systemid";
	private static final String KEY_USER = "user";
	private static final String KEY_PASSWORD = "password";
	private static final String KEY_PERSIST = "persist";

	private static final String KEY_UUID = "uuid";
	private static final String KEY_SERVICE = "target";
	private static final String KEY_JB = "jb";
	private static final String KEY_UDID = "udid";
	private static final String KEY_TENANT = "tenant";
	private static final String KEY_DEVICE_NAME = "name";
	private static final String KEY_DEVICE_VERSION = "version";
	private static final String KEY_DEVICE_PRODUCT = "product";
	private static final String KEY_GROUPS = "Groups";

	private static final String KEY_JAILBROKEN = "jailbroken";
	private static final String KEY_OS_TYPE = "osType";
	private static final String KEY_PACKAGE_NAME = "pkgname";
	private static final String KEY_VERSION_CODE = "vercode";
	private static final String KEY_VERSION_NAME = "vername";

	private static final String TAG = "RestClient";
	private static final String URL_LOGIN = "/security/Login";
	private static final String URL_SDK_REGISTER = "/IosAppRest/SdkRegister";
	private static final String URL_SDK_UNREGISTER = "/IosAppRest/SdkUnRegister";
	private static final String URL_UPDATE_STATUS = "/IosAppRest/UpdateJBStatus";
	private static final String URL_REQUEST_SAML_TOKEN = "/sdk/getsamltoken";
	private static final String URL_ALLOWED_TO_ENROLL = "/IosAppRest/AllowedToEnrollDevice";
	private static final String URL_GET_CERT = "/IosAppRest/UserCert";
	private static final String URL_USER_LOOKUP = "/sdk/userlookup";

	private static final String URL_FAST_ENROLL = "/mobile/FastAndroidEnroll";

	private final String mDomainUrl;
	private TelravioHttpClient mClient;

	/**
	 * @param domain
	 *            URL domain; a trailing "/" is removed
	 */
	public RestClient(String domain, TelravioHttpClient client) {
		this.mDomainUrl = clearUrl(domain);
		this.mClient = client;
	}

	private String clearUrl(String domain) {
		if (domain.endsWith("/")) {
			domain = domain.substring(0, domain.length() - 1);
		}
		return domain;
	}

	/**
	 * Do HTTP post operation
	 * 
	 * @param url
	 * @param params
	 * @return response result
	 */
	private JSONObject doPost(String url, List<NameValuePair> params) throws JSONException, TelravioHttpException,
			IOException {
		HttpPost request = new HttpPost(url);
		if (params != null) {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params);
			request.setEntity(entity);
		}

		// Execute request
		HttpResponse response = executeRequest(request);

		String result = EntityUtils.toString(response.getEntity());
		JSONObject object = new JSONObject(result);
		return object;
	}

	private JSONObject doPostJson(String url, JSONObject jo) throws JSONException, TelravioHttpException, IOException {
		HttpPost request = new HttpPost(url);
		if (jo != null) {
			request.setHeader("Content-type", "application/json");
			String jsonData = jo.toString();
			request.setEntity(new StringEntity(jsonData, "utf-8"));
		}

		// Execute request
		HttpResponse response = executeRequest(request);
		String result = EntityUtils.toString(response.getEntity());
		JSONObject object = new JSONObject(result);
		return object;
	}

	/**
	 * Execute the request and return the response. A status other than 200
	 * is reported as a TelravioHttpException.
	 * 
	 * @param request
	 * @return
	 * @throws TelravioHttpException
	 * @throws IOException
	 */
	private HttpResponse executeRequest(HttpUriRequest request) throws TelravioHttpException, IOException {
		HttpResponse response = mClient.execute(request);
		int status = response.getStatusLine().getStatusCode();
		switch (status) {
		case 200:
			return response;
		default:
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				entity.consumeContent();
			}
			throw new TelravioHttpException(status, response.getStatusLine().toString());
		}
	}

	/**
	 * login interface This returns JSON string that is the response result. If
	 * it contains error code, then the error occurs.
	 * 
	 * @param systemId
	 *            system id
	 * @param user
	 *            administrator username
	 * @param password
	 *            password
	 * @return response result
	 */

	public JSONObject login(String systemId, String user, String password) throws JSONException, TelravioHttpException,
			IOException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(KEY_SYSTEM_ID, systemId));
		params.add(new BasicNameValuePair(KEY_USER, user));
		params.add(new BasicNameValuePair(KEY_PASSWORD, password));
		params.add(new BasicNameValuePair(KEY_PERSIST, "false"));
		return doPost(this.mDomainUrl + URL_LOGIN, params);
	}

	/**
	 * Register SDK interface Register app that uses android SDK to Telravio
	 * server This returns JSON string that is the response result.
	 * 
	 * @param uuid
	 *            app's id
	 * @param osType
	 *            operation system
	 * @param pkgname
	 *            package name, "com.company.app"
	 * @param vercode
	 *            version code, "1"
	 * @param vername
	 *            version name, "1.0"
	 * @return response result
	 */
	public JSONObject registerSDK(String uuid, String osType, String pkgname, String vercode, String vername)
			throws JSONException, TelravioHttpException, IOException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(KEY_UUID, uuid));
		params.add(new BasicNameValuePair(KEY_OS_TYPE, osType));
		params.add(new BasicNameValuePair(KEY_PACKAGE_NAME, pkgname));
		params.add(new BasicNameValuePair(KEY_VERSION_CODE, vercode));
		params.add(new BasicNameValuePair(KEY_VERSION_NAME, vername));
		return doPost(this.mDomainUrl + URL_SDK_REGISTER, params);
	}

	/**
	 * Unregister SDK interface Unregister app that uses android SDK to Telravio
	 * server This returns JSON string that is the response result.
	 * 
	 * @param uuid
	 *            app's id
	 * @param pkgname
	 *            package name, "com.company.app"
	 * @return response result
	 */
	public JSONObject unregisterSDK(String uuid, String pkgname) throws JSONException, TelravioHttpException,
			IOException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(KEY_UUID, uuid));
		params.add(new BasicNameValuePair(KEY_PACKAGE_NAME, pkgname));
		return doPost(this.mDomainUrl + URL_SDK_UNREGISTER, params);
	}

	/**
	 * Get user's certificate
	 * 
	 * @param uuid
	 * @return
	 */
	public JSONObject getCertificate(String uuid) throws JSONException, TelravioHttpException, IOException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(KEY_UDID, uuid));
		return doPost(this.mDomainUrl + URL_GET_CERT, params);
	}

	/**
	 * Request SAML token
	 * 
	 * @param server
	 * @return
	 */
	public JSONObject requestSAMLToken(String server) throws JSONException, TelravioHttpException, IOException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(KEY_SERVICE, server));
		return doPost(this.mDomainUrl + URL_REQUEST_SAML_TOKEN, params);
	}

	/**
	 * Update jailbroken status
	 * 
	 * @param uuid
	 * @param jailbroken
	 * @return
	 */
	public JSONObject updateStatus(String uuid, boolean jailbroken) throws JSONException, TelravioHttpException,
			IOException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(KEY_UDID, uuid));
		params.add(new BasicNameValuePair(KEY_JAILBROKEN, jailbroken ? "true" : "false"));
		return doPost(this.mDomainUrl + URL_UPDATE_STATUS, params);
	}


	public void setHttpClient(TelravioHttpClient httpClient){
		this.mClient = httpClient;
	}
	
	/**
	 * @return
	 */
	public JSONObject allowedToEnroll() throws JSONException, TelravioHttpException, IOException {
		return doPost(this.mDomainUrl + URL_ALLOWED_TO_ENROLL, null);
	}

	/**
	 * @param udid
	 * @param tenant
	 * @param user
	 * @param password
	 * @return
	 * @throws TelravioHttpException
	 */
	public JSONObject fastEnroll(String udid, String tenant, String user, String password) throws JSONException,
			TelravioHttpException,
			IOException {
		JSONObject jo = new JSONObject();
		jo.put("os", "android");
		jo.put(KEY_JB, RootUtils.isDeviceRooted() ? 1 : 0);
		jo.put(KEY_DEVICE_NAME, DeviceUtils.getDeviceName());
		jo.put(KEY_DEVICE_VERSION, DeviceUtils.getDeviceVersion());
		jo.put(KEY_DEVICE_PRODUCT, DeviceUtils.getDeviceProduct());
		jo.put(KEY_UDID, udid);
		jo.put(KEY_TENANT, tenant);
		jo.put(KEY_USER, user);
		jo.put(KEY_PASSWORD, password);
		return doPostJson(this.mDomainUrl + URL_FAST_ENROLL, jo);
	}
	
	/**
	 * Lookup user info
	 * @param groups
	 * @return
	 */
	public JSONObject userLookup(String[] groups) throws JSONException, TelravioHttpException, IOException{
		String url = this.mDomainUrl + URL_USER_LOOKUP;
		JSONArray ar = new JSONArray();
		for(String g : groups){
			ar.put(g);
		}
		JSONObject jo = new JSONObject();
		jo.put(KEY_GROUPS, ar);
	
		HttpPost request = new HttpPost(url);
		request.setEntity(new StringEntity(jo.toString()));
		HttpResponse response = executeRequest(request);
		String result = EntityUtils.toString(response.getEntity());
		JSONObject object = new JSONObject(result);
		return object;		
	}
}
