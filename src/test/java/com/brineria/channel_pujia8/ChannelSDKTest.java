/*
 * Checks under Robolectric three things the channel does on its own. A second Initalize keeps the
 * first store manager, only the back key is handled, and SetEnvironment creates the
 * PaymentController and takes the activity's intent.
 */
package com.brineria.channel_pujia8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;

import com.brineria.channel_pujia8.payment.PaymentController;
import com.brineria.gameworks_payment_java.ChannelStoreManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChannelSDKTest {

    /**
     * JUnit creates a new test object for each test, so each test starts with a fresh activity and
     * a channel that is not yet initialised.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final ChannelSDK_pujia8 channel = new ChannelSDK_pujia8();

    @Test
    public void InitalizeKeepsTheFirstManager() {
        // The first manager differs from the second in both activity and sandbox flag, so the
        // asserts show which one was kept.
        ChannelStoreManager first = new ChannelStoreManager(null, true);
        channel.Initalize(first);
        channel.Initalize(new ChannelStoreManager(activity, false));
        assertSame(first, channel.getStoreManager());
        assertTrue(channel.isSandboxEnabled());
        // No intent is taken before SetEnvironment runs.
        assertNull(channel.getIntent());
    }

    @Test
    public void BackFinishesTheActivityOtherKeysPass() {
        channel.Initalize(new ChannelStoreManager(activity, false));
        // A key the channel does not handle returns false, and the activity keeps running.
        assertFalse(channel.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null));
        assertFalse(activity.isFinishing());
        assertTrue(channel.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void SetEnvironmentReadsGamepayConf() {
        channel.Initalize(new ChannelStoreManager(activity, false));
        channel.SetEnvironment();
        // Passes only when SetEnvironment has made a PaymentController with exactly this WeChat
        // app id.
        assertEquals("wx0000000000000001", ((PaymentController) channel.getPaymentController()).getWxpayAppID());
        assertSame(activity.getIntent(), channel.getIntent());
    }
}
