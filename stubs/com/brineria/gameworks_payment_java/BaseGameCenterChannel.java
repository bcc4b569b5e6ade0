// Stand-in for the game payment framework that loads this plug-in (not the maker's code): what the plug-in overrides.
package com.brineria.gameworks_payment_java;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.brineria.gameworks_payment_java.payment.BasePaymentController;

public abstract class BaseGameCenterChannel {
    public abstract void Initalize(ChannelStoreManager pStoreManager);
    public abstract void onApplicationCreate(Application application);
    public abstract void onCreate(Activity activity, Bundle savedInstanceState);
    public abstract void onNewIntent(Intent intent);
    public abstract Intent getIntent();
    public abstract void onDestroy();
    public abstract void onPause();
    public abstract void onResume();
    public abstract void onStart();
    public abstract void onStop();
    public abstract Activity getCurrentActivity();
    public abstract boolean onKeyDown(int keyCode, KeyEvent event);
    public abstract boolean isSandboxEnabled();
    public abstract BasePaymentController getPaymentController();
    public abstract void SetEnvironment();
    public abstract String getChannelName();
    public abstract String getChannelVersion();
    public abstract ChannelStoreManager getStoreManager();
}
