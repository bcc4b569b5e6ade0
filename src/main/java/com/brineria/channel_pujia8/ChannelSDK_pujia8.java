/*
 * Adapts the payment framework's BaseGameCenterChannel to the "pujia8" channel. Activity and
 * sandbox queries go to the ChannelStoreManager given to Initalize, and payment work goes to a
 * PaymentController built in the constructor. Most lifecycle hooks only log or do nothing, and the
 * back key closes the activity through Elysium. Initalize must run before getIntent,
 * getCurrentActivity, isSandboxEnabled or SetEnvironment, because those calls use the stored
 * manager.
 */
package com.brineria.channel_pujia8;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.brineria.channel_pujia8.payment.PaymentController;
import com.brineria.gameworks_payment_java.BaseGameCenterChannel;
import com.brineria.gameworks_payment_java.ChannelStoreManager;
import com.brineria.gameworks_payment_java.Elysium;
import com.brineria.gameworks_payment_java.payment.BasePaymentController;

public class ChannelSDK_pujia8 extends BaseGameCenterChannel {

    public static final String DEBUG_TAG = "ChannelSDK_pujia8";

    private ChannelStoreManager parentStoreManager;

    /**
     * This guard makes Initalize take effect only once, so a later call with a different manager
     * is ignored and the first manager stays in use.
     */
    boolean isInitalized = false;

    private BasePaymentController mPaymentController;

    public ChannelSDK_pujia8() {
        // The controller gets this channel so that its getActivity can reach the current activity
        // through getCurrentActivity here.
        mPaymentController = new PaymentController(this);

        Log.d(DEBUG_TAG, "init PaymentController");
    }

    @Override
    public void Initalize(ChannelStoreManager pStoreManager) {
        if (!isInitalized) {
            Log.d(DEBUG_TAG, "Initalize ChannelSDK_pujia8");
            isInitalized = true;
            parentStoreManager = pStoreManager;
        }
    }

    @Override
    public void onApplicationCreate(Application application) {
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public Intent getIntent() {
        // The manager is asked twice. Null comes back when no activity is current, so callers must
        // allow for a null intent.
        if (parentStoreManager.getCurrentActivity() != null) {
            return parentStoreManager.getCurrentActivity().getIntent();
        } else {
            return null;
        }
    }

    @Override
    public void onDestroy() {
        Log.i(DEBUG_TAG, "onDestroy()");
    }

    @Override
    public void onPause() {
        Log.i(DEBUG_TAG, "onPause()");
    }

    @Override
    public void onResume() {
        Log.i(DEBUG_TAG, "onResume()");
    }

    @Override
    public void onStart() {
        Log.i(DEBUG_TAG, "onStart()");
    }

    @Override
    public void onStop() {
        Log.i(DEBUG_TAG, "onStop()");
    }

    @Override
    public Activity getCurrentActivity() {
        return parentStoreManager.getCurrentActivity();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only KEYCODE_BACK is consumed and returns true. Every other key returns false, so the
        // caller goes on to handle it.
        boolean isreturn = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Elysium.FinishActivity();
                isreturn = true;
                break;
        }
        return isreturn;
    }

    @Override
    public boolean isSandboxEnabled() {
        return parentStoreManager.isSandboxEnabled();
    }

    @Override
    public BasePaymentController getPaymentController() {
        return mPaymentController;
    }

    @Override
    public void SetEnvironment() {
        // The controller reads its config from assets through the current activity, so Initalize
        // and a live activity are needed first.
        mPaymentController.SetEnvironment();
    }

    @Override
    public String getChannelName() {
        return "pujia8";
    }

    @Override
    public String getChannelVersion() {
        // This is a fixed string reported as the channel version. It does not change at runtime.
        return "0.2";
    }

    @Override
    public ChannelStoreManager getStoreManager() {
        return parentStoreManager;
    }
}
