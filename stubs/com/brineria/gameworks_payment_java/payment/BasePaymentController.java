// Stand-in for the game payment framework (not the maker's code): what the plug-in's controller overrides.
package com.brineria.gameworks_payment_java.payment;

import android.app.Activity;
import android.content.Intent;

import com.brineria.gameworks_payment_java.BaseGameCenterChannel;
import com.brineria.gameworks_payment_java.IPaymentCallback;

public abstract class BasePaymentController {
    private final BaseGameCenterChannel mGameCenter;

    public BasePaymentController(BaseGameCenterChannel gamecenter) {
        mGameCenter = gamecenter;
    }

    public BaseGameCenterChannel getGameCenter() {
        return mGameCenter;
    }

    public abstract void Initalize(IPaymentCallback pGameCallback);
    public abstract Activity getActivity();
    public abstract void SetEnvironment();
    public abstract void PurchaseItem(String purchaseID, String itemName, String itemDesc, boolean isConsumable);
    public abstract void RestorePurchase();
    public abstract String getCurrentPurchaseID();
    public abstract String GetFakeDeviceCRC();
    public abstract void SendProcessPurchase(String purchaseID, String purchaseresult, String tradeNo);
    public abstract void SendPurchaseFailed(String product, String result);
    public abstract void SendRestore(String products);
    public abstract void SendRequestPurchase(String tradeNo, String purchaseID, String amount, String payment);
    public abstract void WxpayActivityonCreate(Activity activity, Intent intent);
    public abstract void WxpayActivityonNewIntent(Intent intent);
    public abstract void WxpayActivityonReq();
    public abstract void WxpayActivityononResp();
    public abstract void GetPriceTable();
    protected abstract void RequestPriceTable(INetworkEventCallback requestCallback);
    protected abstract void RequestNonConsumablesTable(INetworkEventCallback networkEventCallback);
}
