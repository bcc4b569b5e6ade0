// Stand-in for the game payment framework (not the maker's code): what it hands the channel, given by the host.
package com.brineria.gameworks_payment_java;

import android.app.Activity;

public class ChannelStoreManager {
    private final Activity mActivity;
    private final boolean mSandbox;

    public ChannelStoreManager(Activity activity, boolean sandbox) {
        mActivity = activity;
        mSandbox = sandbox;
        Elysium.sCurrentActivity = activity;
    }

    public Activity getCurrentActivity() {
        return mActivity;
    }

    public boolean isSandboxEnabled() {
        return mSandbox;
    }
}
