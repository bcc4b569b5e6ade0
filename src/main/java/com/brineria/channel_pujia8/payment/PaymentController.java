/*
 * Handles payments for the pujia8 channel. Purchase, price and restore requests go to a
 * PaymentNetwork, and results go back to the game's IPaymentCallback as strings joined by commas.
 * Initalize must come before any request, because it stores the callback and creates the network
 * object. SetEnvironment loads gamepayConf.json from assets and records its WXPAY_APP_ID. Shared
 * state is the purchase ID from PurchaseItem, the trade number from SendRequestPurchase and a
 * cached price table. Wxpay activity events go to a WxpayHandler that is created on first use.
 */
package com.brineria.channel_pujia8.payment;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.brineria.channel_pujia8.data.QAndroidConfigFile;
import com.brineria.gameworks_payment_java.BaseGameCenterChannel;
import com.brineria.gameworks_payment_java.IPaymentCallback;
import com.brineria.gameworks_payment_java.payment.BasePaymentController;
import com.brineria.gameworks_payment_java.payment.INetworkEventCallback;
import com.brineria.gameworks_payment_java.utility.Utility;

import java.util.Map;

public class PaymentController extends BasePaymentController {

    public final static String DEBUG_TAG = "PaymentController";

    /**
     * PurchaseItem overwrites this on every new purchase, so it holds only the item most recently
     * started.
     */
    private String mCurrentPurchaseID;
    private String mCurrentTradeNo;
    private String mCurrentWxpayID;

    private IPaymentCallback mGameCallback;

    private PaymentNetwork mPaymentNetwork;

    /**
     * Holds an empty config until SetEnvironment replaces it with the deserialized
     * gamepayConf.json.
     */
    private QAndroidConfigFile mPayInfo = new QAndroidConfigFile();

    private WxpayHandler wxpayHandler;

    public PaymentController(BaseGameCenterChannel gamecenter) {
        super(gamecenter);
    }

    @Override
    public void Initalize(IPaymentCallback pGameCallback) {
        mGameCallback = pGameCallback;
        // The network object is made here, not in the constructor, so purchase, price and restore
        // calls need Initalize to have run.
        mPaymentNetwork = new PaymentNetwork(this);
    }

    @Override
    public Activity getActivity() {
        return getGameCenter().getCurrentActivity();
    }

    @Override
    public void SetEnvironment() {
        Log.d(DEBUG_TAG, "channel_pujia8::PaymentController::SetEnvironment()");

        // Asset access goes through getActivity, so a current activity must exist when this runs.
        String tinfo = Utility.ReadTextFileFromAssets(getActivity(), "gamepayConf.json");
        mPayInfo = Utility.JsonDeserialize(tinfo, QAndroidConfigFile.class);

        setWxpayAppID(mPayInfo.WXPAY_APP_ID);
    }

    @Override
    public void PurchaseItem(String purchaseID, String itemName, String itemDesc, boolean isConsumable) {
        // The ID is stored before the network call, so any callback raised during the purchase can
        // read it through getCurrentPurchaseID.
        mCurrentPurchaseID = purchaseID;
        mPaymentNetwork.PurchaseItem(purchaseID, itemName, itemDesc, isConsumable);
    }

    @Override
    public void RestorePurchase() {
        RequestNonConsumablesTable(new INetworkEventCallback() {
            @Override
            public void OnSuccess(Map<String, String> args) {
                // The JSON under "result" is passed on unchanged. On failure "{}" is sent instead,
                // so the game gets a restore reply either way.
                SendRestore(args.get("result"));
            }

            @Override
            public void OnFail(Map<String, String> args) {
                SendRestore("{}");
            }
        });
    }

    @Override
    public String getCurrentPurchaseID() {
        return mCurrentPurchaseID;
    }

    public String getCurrentTradeNo() {
        return mCurrentTradeNo;
    }

    public void setCurrentTradeNo(String value) {
        mCurrentTradeNo = value;
    }

    public QAndroidConfigFile getPayInfo() {
        return mPayInfo;
    }

    public String getWxpayAppID() {
        return mCurrentWxpayID;
    }

    public void setWxpayAppID(String value) {
        mCurrentWxpayID = value;
    }


    @Override
    public String GetFakeDeviceCRC() {
        return Utility.GetFakeDeviceCRC();
    }

    @Override
    public void SendProcessPurchase(String purchaseID, String purchaseresult, String tradeNo) {
        // For example, "gem10", "ok" and "T1" become "gem10,ok,T1," with a trailing comma. A null
        // part becomes "null", and commas inside a part are not escaped.
        String dst = purchaseID + "," + purchaseresult + "," + tradeNo + ",";

        if (null != mGameCallback) {
            mGameCallback.OnProcessPurchaseCallback(dst);
        } else {
            Log.e(DEBUG_TAG, "IPaymentCallback is null, can't execute OnProcessPurchaseCallback");
        }
    }


    @Override
    public void SendPurchaseFailed(String product, String result) {
        // For example, "gem10" and "cancel" become "gem10,cancel". Unlike the process-purchase
        // string, there is no trailing comma.
        String dst = product + "," + result;

        if (null != mGameCallback) {
            mGameCallback.OnPurchaseFailedCallback(dst);
        } else {
            Log.e(DEBUG_TAG, "IPaymentCallback is null, can't execute OnPurchaseFailedCallback");
        }
    }

    @Override
    public void SendRestore(String products) {
        if (null != mGameCallback) {
            mGameCallback.OnRestoreCallback(products);
        } else {
            Log.e(DEBUG_TAG, "IPaymentCallback is null, can't execute OnRestoreCallback");
        }
    }

    @Override
    public void SendRequestPurchase(String tradeNo, String purchaseID, String amount, String payment) {
        // The trade number is stored before the callback check, so getCurrentTradeNo is updated
        // even when no callback is set.
        setCurrentTradeNo(tradeNo);
        // For example, "T1", "gem10", "6" and "wx" become "T1,gem10,6,wx".
        String dst = tradeNo + "," + purchaseID + "," + amount + "," + payment;

        if (null != mGameCallback) {
            mGameCallback.OnRequestPurchaseCallback(dst);
        } else {
            Log.e(DEBUG_TAG, "IPaymentCallback is null, can't execute OnRequestPurchaseCallback");
        }
    }

    @Override
    public void WxpayActivityonCreate(Activity activity, Intent intent) {
        // Both Wxpay entry points create the handler lazily and share it, so either one may arrive
        // first and the same handler is reused afterwards.
        if (wxpayHandler == null) {
            wxpayHandler = new WxpayHandler(this);
        }
        wxpayHandler.onCreate(activity, intent);
    }

    @Override
    public void WxpayActivityonNewIntent(Intent intent) {
        if(wxpayHandler == null)
        {
            wxpayHandler = new WxpayHandler(this);
        }
        wxpayHandler.onNewIntent(intent);
    }

    @Override
    public void WxpayActivityonReq() {
    }

    @Override
    public void WxpayActivityononResp() {
    }

    /**
     * "{}" means both "nothing cached" and "empty table". A fetched table that is literally "{}"
     * therefore leads to a fresh request on every call.
     */
    String _cachedpriceTable = "{}";

    @Override
    public void GetPriceTable() {
        // The first call, and any call after a failed fetch, goes to the network. Later calls
        // answer at once from the cache.
        if(_cachedpriceTable.equals("{}")) {
            RequestPriceTable(new INetworkEventCallback() {
                @Override
                public void OnSuccess(Map<String, String> args) {
                    _cachedpriceTable = args.get("result");
                    mGameCallback.OnPriceGetCallback(_cachedpriceTable);
                }

                @Override
                public void OnFail(Map<String, String> args) {
                    // On failure the cache is left as it was, so the next GetPriceTable call tries
                    // the network again.
                    mGameCallback.OnPriceGetCallback("{}");
                }
            });
        } else {
            mGameCallback.OnPriceGetCallback(_cachedpriceTable);
        }
    }

    @Override
    protected void RequestPriceTable(final INetworkEventCallback requestCallback) {
        // The wrapper passes the network's success or failure, with its args, straight to the
        // caller's callback.
        mPaymentNetwork.RequestProductPrice(new INetworkEventCallback() {
            @Override
            public void OnSuccess(Map<String, String> args) {
                requestCallback.OnSuccess(args);
            }

            @Override
            public void OnFail(Map<String, String> args) {
                requestCallback.OnFail(args);
            }
        });
    }
    @Override
    protected void RequestNonConsumablesTable(final INetworkEventCallback networkEventCallback) {
        // The non-consumables lookup is passed through the same way. RestorePurchase reads its
        // "result" entry.
        mPaymentNetwork.RequestNonConsumables(new INetworkEventCallback() {
            @Override
            public void OnSuccess(Map<String, String> args) {
                networkEventCallback.OnSuccess(args);
            }

            @Override
            public void OnFail(Map<String, String> args) {
                networkEventCallback.OnFail(args);
            }
        });
    }
}
