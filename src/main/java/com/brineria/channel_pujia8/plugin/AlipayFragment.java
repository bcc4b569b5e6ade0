/*
 * Connects a payment controller to the Alipay SDK. InitPlugin must run first, because it stores
 * the controller and its activity, which every later step uses. ExecutePay then starts a worker
 * thread that calls PayTask.payV2, adds the purchase and trade ids to the returned map, and posts
 * that map to mAliPayHandle. The handler wraps the map in PayResult, shows a toast and reports
 * success or failure back to the controller. PayResult reads the raw map and pulls the merchant
 * trade number out of the JSON in its "result" entry.
 */
package com.brineria.channel_pujia8.plugin;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.brineria.gameworks_payment_java.payment.BasePaymentController;
import com.brineria.gameworks_payment_java.utility.Utility;

import java.util.Map;

public class AlipayFragment implements IPaymentFragment {
    private final String DEBUG_TAG = "AliPayPlugin";
    private BasePaymentController mParent;
    private Activity mActivity;
    private String mChannelId;
    private boolean isLoaded = false;
    private static final int SDK_PAY_FLAG = 1;

    /**
     * A Handler built without a Looper binds to the looper of the thread that constructs this
     * object, so handleMessage runs there and can show toasts, while the pay thread only posts to
     * it.
     */
    private Handler mAliPayHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    Log.d(DEBUG_TAG, payResult.toString());
                    String resultStatus = payResult.getResultStatus();
                    String purchaseid = payResult.getPurchaseid();
                    String tradeno = payResult.getTradeno();
                    // Only status "9000" counts as success; any other value, including null when
                    // the map had no "resultStatus", takes the failure branch.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(mActivity, "支付成功", Toast.LENGTH_SHORT).show();
                        mParent.SendProcessPurchase(purchaseid, resultStatus, tradeno);
                    } else {
                        Toast.makeText(mActivity, "支付失败", Toast.LENGTH_SHORT).show();
                        // A missing status is reported as "6004", so the controller never receives
                        // a null status.
                        if (resultStatus == null) {
                            resultStatus = "6004";
                        }
                        mParent.SendPurchaseFailed(purchaseid, resultStatus);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    @Override
    public boolean IsPluginLoaded() {
        return false;
    }

    @Override
    public void InitPlugin(BasePaymentController parent) {
        this.mParent = parent;
        this.mActivity = parent.getActivity();
    }

    @Override
    public void SetEnvironment(String app_id, String channel_id) {
        isLoaded = true;
        this.mChannelId = channel_id;
    }

    @Override
    public void ExecutePay(String orderInfo, String purchaseID, String tradeNo) {

        // Sandbox mode is switched on at most once here and is never switched back to production.
        if (mParent.getGameCenter().isSandboxEnabled() && !EnvUtils.isSandBox()) {
            EnvUtils.setEnv(EnvUtils.EnvEnum.SANDBOX);
        }

        Log.d(DEBUG_TAG, "[Alipay Execute]Get方式请求，result--->" + orderInfo);
        // An empty order string starts no thread, so neither SendProcessPurchase nor
        // SendPurchaseFailed is called for that purchase.
        if (orderInfo.length() > 0) {

            Runnable payRunnable = new Runnable() {

                @Override
                public void run() {
                    // payV2 blocks until the payment flow returns, which is why it runs on this
                    // worker thread and hands its result back through a message.
                    PayTask alipay = new PayTask(mActivity);
                    Map<String, String> result = alipay.payV2(orderInfo, true);
                    // These keys are the ones PayResult reads to fill purchaseid and reftradeno,
                    // so the handler can match the SDK result to the caller's purchase.
                    result.put("purchaseid", purchaseID);
                    result.put("tradeno", tradeNo);

                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    mAliPayHandle.sendMessage(msg);
                }
            };

            Thread payThread = new Thread(payRunnable);
            payThread.start();
        }
    }

    public class PayResult {
        private String resultStatus;
        private String result;
        private String memo;
        private String purchaseid;
        private String tradeno;
        private String reftradeno;

        /**
         * A null map leaves every field null, which the handler then reports as status "6004".
         */
        public PayResult(Map<String, String> rawResult) {

            if (rawResult == null) {
                return;
            }
            for (String key : rawResult.keySet()) {
                if (TextUtils.equals(key, "resultStatus")) {
                    resultStatus = rawResult.get(key);
                } else if (TextUtils.equals(key, "result")) {
                    result = rawResult.get(key);
                    try {
                        final int Max_TradeNo_Length = 4;
                        // Only results longer than four characters that contain "{" are parsed.
                        // Backslashes are stripped first so that escaped JSON deserializes. Any
                        // failure, such as a missing response object, sets tradeno to "".
                        if (result.length() > Max_TradeNo_Length && result.contains("{")) {
                            String presult = result.replace("\\", "");
                            Log.d(DEBUG_TAG, "Get result:" + presult);
                            TResult tResult = Utility.JsonDeserialize(presult, TResult.class);
                            TAlipay_trade_app_pay_response resp = tResult.alipay_trade_app_pay_response;
                            tradeno = resp.out_trade_no;
                        }
                    } catch (Exception ex) {
                        tradeno = "";
                    }
                } else if (TextUtils.equals(key, "memo")) {
                    memo = rawResult.get(key);
                } else if (TextUtils.equals(key, "purchaseid")) {
                    purchaseid = rawResult.get(key);
                    Log.d(DEBUG_TAG, "Get purchaseid:" + purchaseid);
                } else if (TextUtils.equals(key, "tradeno")) {
                    reftradeno = rawResult.get(key);
                    Log.d(DEBUG_TAG, "Get tradeno:" + reftradeno);
                }
            }

        }

        @Override
        public String toString() {
            return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
        }

        public String getResultStatus() {
            return resultStatus;
        }

        public String getMemo() {
            return memo;
        }

        public String getResult() {
            return result;
        }

        public String getPurchaseid() {
            return purchaseid;
        }

        /**
         * A non-null parsed tradeno always wins. If it is "" after a parse failure, "null" is
         * returned and reftradeno is not consulted. reftradeno is used only when no trade number
         * was parsed at all, and it must be longer than one character.
         */
        public String getTradeno() {
            if (tradeno != null) {
                if (tradeno.length() > 1) {
                    return tradeno;
                } else {
                    return "null";
                }
            } else if (reftradeno != null && reftradeno.length() > 1) {
                return reftradeno;
            }
            return "null";
        }

        /**
         * The field names mirror the JSON keys of the result payload, so renaming them stops
         * JsonDeserialize from filling them.
         */
        public class TResult {
            public TAlipay_trade_app_pay_response alipay_trade_app_pay_response;
            public String sign;
            public String sign_type;
        }


        public class TAlipay_trade_app_pay_response {
            public String code;
            public String msg;
            public String app_id;
            public String out_trade_no;
            public String trade_no;
            public String charset;
            public String total_amount;
            public String seller_id;
            public String timestamp;
        }
    }
}
