/*
 * A singleton facade that reads a class name from the MG_CUSTOMER_SERVICE config value, creates
 * that class by reflection as the real CustomerService, and forwards openWindow to it.
 * attachBaseContext must run first. Until it has run, or when the config is empty or loading
 * fails, openWindow only logs an error.
 */
package com.mg.sdkplugin.customerservice;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.mg.gamesdk.util.XmlUtil;

public class CustomerServiceIml implements CustomerService {
    private static final String TAG = "CustomerService";
    private static final CustomerServiceIml INSTANCE = new CustomerServiceIml();
    private CustomerService mImpl;

    public static CustomerServiceIml getInstance() {
        return INSTANCE;
    }

    private CustomerServiceIml() {
    }

    @Override
    public void attachBaseContext(Application application) {
        Log.e(TAG,"tag=====attachBaseContext");
        String config = XmlUtil.getStringValue(application, "MG_CUSTOMER_SERVICE");
        Log.e(TAG,"tag=====config："+config);
        Log.e(TAG, "config==>" + config );
        // With no configured class name nothing is loaded, and mImpl stays as it was.
        if (TextUtils.isEmpty(config)) {
            return;
        }
        try {
            System.err.println("tag=====qiyu init");
            // The named class needs a public no-argument constructor. A failure in loading,
            // creating or casting it is caught below and leaves mImpl unchanged.
            mImpl = (CustomerService) Class.forName(config).newInstance();
            mImpl.attachBaseContext(application);
            if (mImpl ==null){
                Log.e(TAG, "mImpl is null config==>" );
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    public void openWindow() {
        if (mImpl !=null){
            mImpl.openWindow();
        }else {
            Log.e(TAG, "mImpl is null config==>" );
        }

    }

}
