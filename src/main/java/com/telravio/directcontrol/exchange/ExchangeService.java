/*
 * Exposes an IMDMClientService binder to bound clients and turns each call into a broadcast that
 * ExchangeReceiver handles, returning a ServiceResponse at once. configComplete, doRegister and
 * requestConfig each send one broadcast; doCommand sends nothing and returns null.
 */
package com.telravio.directcontrol.exchange;

import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.telravio.directcontrol.utilities.LogUtil;
import com.mdm.android.aidl.IMDMClientService;
import com.mdm.android.aidl.RegisterRequest;
import com.mdm.android.aidl.ServiceResponse;
import com.samsung.redex.proxy.app.ReDexService;
import com.samsung.redex.proxy.content.ReDexIntent;

public final class ExchangeService extends ReDexService{
    private static final String TAG = "ExchangeService";
    
    private final IMDMClientService.Stub mBinder = new IMDMClientService.Stub()
    {
    	
        @Override
        public ServiceResponse configComplete(String categorie) throws RemoteException
        {
            // Code 0 when a category is given and 3 when it is null. The broadcast goes out in
            // both cases, with the possibly null category as its extra.
            ServiceResponse serviceResponse = null;
            if (null != categorie)
            {
                serviceResponse = new ServiceResponse(0, "Configuration complete request");
            }
            else
            {
                serviceResponse = new ServiceResponse(3, "Configuration complete request");
            }
            
            Intent intent = new Intent(ExchangeReceiver.ACCOUNT_CREATED);
            ReDexIntent.putExtra(intent, ExchangeReceiver.RESULT, categorie);
            sendBroadcast(intent);
            
            return serviceResponse;
        }
        
        @Override
        public ServiceResponse doCommand(String jsonArgs) throws RemoteException
        {
            return null;
        }
        
        @Override
        public ServiceResponse doRegister(RegisterRequest request) throws RemoteException
        {
            LogUtil.debug(TAG, "doRegister-Begin");
            LogUtil.debug(TAG, request.agentPackageName);
            ServiceResponse serviceResponse = null;
            // Only an isResponse of exactly 1 gives code 0; any other value gives code 1. The
            // request is forwarded either way for the receiver to handle.
            if(1 == request.isResponse)
            {
                serviceResponse = new ServiceResponse(0, "Registration done");
            }
            else
            {
                serviceResponse = new ServiceResponse(1, "Signature check failed");
            }
            
            Intent intent = new Intent(ExchangeReceiver.REGISTRATION);
            ReDexIntent.putExtra(intent, ExchangeReceiver.RESULT, request);
            sendBroadcast(intent);
            LogUtil.debug(TAG, "doRegister-End");
            
            return serviceResponse;
        }
        
        @Override
        public ServiceResponse requestConfig() throws RemoteException {
            // Always reports success; configuration starts only later, when ExchangeReceiver
            // handles REQUEST_CONFIG.
            ServiceResponse serviceResponse = new ServiceResponse(0, "success");
            Intent intent = new Intent(ExchangeReceiver.REQUEST_CONFIG);
            sendBroadcast(intent);
            return serviceResponse;
        }
    };
    
    public ExchangeService()
    {
        LogUtil.debug(TAG, "ExchangeService-Begin");
        LogUtil.debug(TAG, "ExchangeService-End");
    }
    
    @Override
    public void redexonCreate() {
    }

    @Override
    public IBinder redexonBind(Intent intent) {
        LogUtil.debug(TAG, "Received Client service BIND request");
        return mBinder;
    }
}
