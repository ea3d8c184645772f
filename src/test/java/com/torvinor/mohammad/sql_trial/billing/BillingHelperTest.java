/*
 * Checks BillingHelper.dispose. While asyncInProgress is set, it throws a BillingException naming
 * asyncOperation. Once that flag is cleared, it unbinds the service connection from context, marks
 * itself disposed and nulls context and serviceConnection. The test sets those package-visible
 * fields directly instead of binding a billing service.
 */
package com.torvinor.mohammad.sql_trial.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BillingHelperTest {

    @Test
    public void disposeIsRefusedDuringAnAsyncOperationThenUnbinds() {
        Application app = RuntimeEnvironment.getApplication();
        BillingHelper helper = new BillingHelper();
        helper.context = app;
        // A connection that does nothing gives dispose something to unbind.
        helper.serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        // Kept because dispose nulls the field, and the unbind check needs the original object.
        ServiceConnection connection = helper.serviceConnection;
        helper.asyncInProgress = true;
        helper.asyncOperation = "purchase";
        try {
            helper.dispose();
            fail("disposed during an async operation");
        } catch (BillingHelper.BillingException e) {
            assertEquals("Can't dispose because an async operation (purchase) is in progress.", e.getMessage());
        }
        helper.asyncInProgress = false;
        try {
            helper.dispose();
        } catch (BillingHelper.BillingException e) {
            fail(e.getMessage());
        }
        // Robolectric's application shadow records every connection passed to unbindService.
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(connection));
        assertTrue(helper.disposed);
        assertNull(helper.context);
        assertNull(helper.serviceConnection);
    }
}
