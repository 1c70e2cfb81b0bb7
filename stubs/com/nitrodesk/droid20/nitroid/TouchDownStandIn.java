// Stand-in for the TouchDown mail app (com.nitrodesk.droid20.nitroid) and its service
// com.mdm.android.aidl.MDMAgentService, through which a management app sets up its Exchange account.
package com.nitrodesk.droid20.nitroid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.mdm.android.aidl.IMDMAgentService;
import com.mdm.android.aidl.IMDMClientService;
import com.mdm.android.aidl.RegisterRequest;
import com.mdm.android.aidl.ServiceResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Registers a client: binds the client's service (IMDMClientService) and hands the request back
 * to its doRegister marked as a response. Takes commands from the registered client only: keeps
 * the account a "configure" sends (the user id without its domain, as the app reads it back) and
 * its policies, reports it with configComplete(correlation id), answers "getpolicies" with it,
 * and forgets it on "wipe".
 */
public class TouchDownStandIn extends IMDMAgentService.Stub {
    private final Context mDevice;
    private RegisterRequest mRegistration;
    private IMDMClientService mClient;
    /** The configured account (userid, domain, email, server, deviceid); empty when none. */
    public final Map<String, String> configuration = new HashMap<String, String>();
    public final Map<String, String> policies = new HashMap<String, String>();

    public TouchDownStandIn(Context device) {
        mDevice = device;
    }

    public synchronized ServiceResponse doRegister(RegisterRequest request) {
        final RegisterRequest response = new RegisterRequest();
        response.agentPackageName = request.agentPackageName;
        response.agentServiceClassName = request.agentServiceClassName;
        response.clientPackageName = request.clientPackageName;
        response.clientServiceClassName = request.clientServiceClassName;
        response.clientName = request.clientName;
        response.isResponse = 1;
        mRegistration = response;
        Intent client = new Intent().setClassName(request.clientPackageName, request.clientServiceClassName);
        boolean bound = mDevice.bindService(client, new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) {
                mClient = IMDMClientService.Stub.asInterface(binder);
                try {
                    mClient.doRegister(response);
                } catch (RemoteException e) {
                    mClient = null;
                }
            }

            public void onServiceDisconnected(ComponentName name) {
                mClient = null;
            }
        }, Context.BIND_AUTO_CREATE);
        return bound ? new ServiceResponse(0, "Registering") : new ServiceResponse(1, "No client service " + client);
    }

    public synchronized ServiceResponse doCommand(String xml) throws RemoteException {
        if (mRegistration == null) {
            return new ServiceResponse(2, "Not registered");
        }
        Element command;
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
            command = (Element) doc.getElementsByTagName("Command").item(0);
        } catch (Exception e) {
            return new ServiceResponse(1, e.toString());
        }
        String type = command.getAttribute("type");
        NodeList list = command.getElementsByTagName("Policy");
        for (int i = 0; i < list.getLength(); i++) {
            Element policy = (Element) list.item(i);
            policies.put(policy.getAttribute("name"), policy.getAttribute("value"));
        }
        if ("configure".equals(type)) {
            Element configure = (Element) command.getElementsByTagName("Configure").item(0);
            NamedNodeMap attributes = configure.getAttributes();
            configuration.clear();
            for (int i = 0; i < attributes.getLength(); i++) {
                configuration.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
            }
            String correlationId = configuration.remove("correlationid");
            String user = configuration.get("userid");
            configuration.put("userid", user.substring(user.lastIndexOf('\\') + 1));
            if (mClient != null) {
                mClient.configComplete(correlationId);
            }
        } else if ("getpolicies".equals(type)) {
            return new ServiceResponse(0, configurationXml());
        } else if ("wipe".equals(type)) {
            configuration.clear();
            policies.clear();
        } else if (!"SetUserConfiguration".equals(type)) {
            return new ServiceResponse(1, "Unknown command " + type);
        }
        return new ServiceResponse(0, type);
    }

    private String configurationXml() throws RemoteException {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element element = doc.createElement("Configuration");
            for (Map.Entry<String, String> e : configuration.entrySet()) {
                element.setAttribute(e.getKey(), e.getValue());
            }
            doc.appendChild(element);
            StringWriter out = new StringWriter();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
            return out.toString();
        } catch (Exception e) {
            throw new RemoteException(e.toString());
        }
    }
}
