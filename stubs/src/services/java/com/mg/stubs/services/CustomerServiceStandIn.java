/*
 * Stand-in for the online customer-service window named in MG_CUSTOMER_SERVICE: counts openings.
 */
package com.mg.stubs.services;

import android.app.Application;

import com.mg.sdkplugin.customerservice.CustomerService;

import java.util.concurrent.atomic.AtomicInteger;

public class CustomerServiceStandIn implements CustomerService {
    public static final AtomicInteger windowsOpened = new AtomicInteger();

    @Override
    public void attachBaseContext(Application application) {
    }

    @Override
    public void openWindow() {
        windowsOpened.incrementAndGet();
    }
}
