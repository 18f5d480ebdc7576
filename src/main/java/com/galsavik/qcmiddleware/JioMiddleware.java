package com.galsavik.qcmiddleware;

import android.app.Application;

import com.qualcomm.ltebc.LTEApplication;

/**
 * JioMiddleware
 *
 * Description: Application entry point that hands its context to the LTE broadcast middleware
 *              and starts it.
 *
 */

public class JioMiddleware extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Set the context before LTEApplicationCreate, because the middleware and its broadcasts
        // read it from this static field.
        LTEApplication.applicationContext = getApplicationContext();
        LTEApplication.getInstance().LTEApplicationCreate();
    }
}
