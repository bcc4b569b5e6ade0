/*
 * Receives WeChat's pay answer from the intent delivered to a pay entry activity and reports it
 * for the controller's current purchase and trade number. A successful answer becomes a processed
 * purchase and any other answer a failed one, after which the activity is finished. onCreate must
 * come first so there is an activity to finish. onNewIntent only passes a later intent through the
 * same API.
 */
package com.brineria.channel_pujia8.payment;

import android.app.Activity;
import android.content.Intent;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Takes WeChat's pay answer in the game's WXPayEntryActivity and reports it to the controller.
 */
public class WxpayHandler implements IWXAPIEventHandler {

    private final PaymentController mController;
    private final IWXAPI mWxapi;
    /**
     * Null until onCreate, so an answer handled before that finishes no activity. onNewIntent
     * keeps the activity from the last onCreate.
     */
    private Activity mActivity;

    public WxpayHandler(PaymentController controller) {
        mController = controller;
        // The controller's activity and WeChat app id are read once, here, and are not refreshed
        // later.
        mWxapi = WXAPIFactory.createWXAPI(controller.getActivity(), controller.getWxpayAppID());
    }

    public void onCreate(Activity activity, Intent intent) {
        // Set before handleIntent, so an answer dispatched at once can already finish this
        // activity.
        mActivity = activity;
        mWxapi.handleIntent(intent, this);
    }

    public void onNewIntent(Intent intent) {
        mWxapi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Answers of other types are ignored and leave the activity open.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // On success the errCode, 0, is sent as the purchase result, together with the
                // controller's current trade number.
                mController.SendProcessPurchase(mController.getCurrentPurchaseID(), String.valueOf(resp.errCode), mController.getCurrentTradeNo());
            } else {
                mController.SendPurchaseFailed(mController.getCurrentPurchaseID(), String.valueOf(resp.errCode));
            }
            if (mActivity != null) {
                mActivity.finish();
            }
        }
    }
}
