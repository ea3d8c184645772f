/*
 * Builds MainActivity through create, start and resume, then checks that the static db it shares
 * with the rest of the app is open.
 */
package com.torvinor.mohammad.sql_trial;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsWithItsDatabaseOpen() {
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(MainActivity.db.isOpen());
    }
}
