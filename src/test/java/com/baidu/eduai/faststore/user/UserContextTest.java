/*
 * Checks that the stored token expiry alone drives UserContext's refresh and expiry answers,
 * whether it is written through the preferences or through UserContext.
 */
package com.baidu.eduai.faststore.user;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.baidu.eduai.faststore.utils.FastStorePrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserContextTest {

    @Test
    public void storedExpiryDecidesRefreshAndExpiry() {
        // Expiry times are compared in seconds, so the millisecond clock is divided by 1000.
        long now = System.currentTimeMillis() / 1000;
        UserContext.logOut();
        FastStorePrefUtils.setTokenExpireTime(now + 3600);
        // An expiry one hour ahead needs a refresh but is not yet expired, while three days ahead
        // needs none; so the refresh threshold lies above 3600 s and at or below 259200 s.
        assertTrue(UserContext.needRefreshToken());
        assertFalse(UserContext.isExpiresToken());

        UserContext.setTokenExpireTime(now - 10);
        assertTrue(UserContext.isExpiresToken());
        UserContext.setTokenExpireTime(now + 3 * 86400);
        assertFalse(UserContext.needRefreshToken());
    }
}
