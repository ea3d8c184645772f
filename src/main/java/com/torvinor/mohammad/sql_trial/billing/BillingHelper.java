/*
 * Holds the state of a connection to the in-app billing service and tears it down. dispose refuses
 * to run while asyncInProgress is set, checking under asyncLock. Otherwise it unbinds the service
 * connection from its context and clears the context, connection, service and setup listener. log
 * writes debug messages only when debugLogging is true.
 */
package com.torvinor.mohammad.sql_trial.billing;

import android.content.Context;
import android.content.ServiceConnection;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

public class BillingHelper {
    ServiceConnection serviceConnection;
    Context context;
    boolean disposed;
    boolean setupDone;
    private Object asyncLock = new Object();
    boolean asyncInProgress;
    String asyncOperation;
    boolean debugLogging;

    String logTag;
    IInAppBillingService service;
    BillingListener setupListener;

    /**
     * Clean up
     *
     * @throws BillingException
     */
    public void dispose() throws BillingException {
        // Only the in-progress check runs under asyncLock; the teardown after it runs outside the
        // lock. When an operation is in progress, nothing is changed and the exception names
        // asyncOperation.
        synchronized (asyncLock) {
            if (asyncInProgress) {
                throw new BillingException("Can't dispose because an async operation (" + asyncOperation + ") is in progress.");
            }
        }

        log("Disposing.");
        setupDone = false;
        if (serviceConnection != null) {
            log("Unbinding from service.");
            // Unbinding needs both a connection and a context; with a null context the connection
            // reference is dropped without calling unbindService.
            if (context != null) {
                context.unbindService(serviceConnection);
            }
        }
        disposed = true;
        context = null;
        serviceConnection = null;
        service = null;
        setupListener = null;
    }

    /**
     * Log to debug
     *
     * @param msg the message to log
     */
    void log(String msg) {
        if (debugLogging) {
            Log.d(logTag, msg);
        }
    }

    public static class BillingException extends Exception {
        public BillingException(String result) {
            super(result);
        }
    }

    public interface BillingListener {
    }
}
