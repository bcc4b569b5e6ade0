/*
 * Talks to the payment server and turns its answers into controller calls. Every request goes
 * through Request, which does a blocking HTTP GET on a new thread and posts the outcome to the
 * main looper, so callbacks and controller calls always run on the main thread. The price and
 * non-consumable requests pass the raw body to the caller's callback. PurchaseItem asks the server
 * for an order and reports it with SendRequestPurchase. It then hands the order to WeChat when its
 * payment is "wx", and to a new AlipayFragment otherwise.
 */
package com.brineria.channel_pujia8.payment;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.brineria.channel_pujia8.data.QAndroidConfigFile;
import com.brineria.channel_pujia8.plugin.AlipayFragment;
import com.brineria.gameworks_payment_java.payment.INetworkEventCallback;
import com.brineria.gameworks_payment_java.utility.Utility;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * Client of the game's payment server. Requests run on their own thread; answers reach the controller on the
 * main thread.
 */
public class PaymentNetwork {

    public final static String DEBUG_TAG = "PaymentNetwork";

    private final PaymentController mController;

    /**
     * Bound to the main looper whatever thread builds this object, so every posted runnable runs
     * on the main thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public PaymentNetwork(PaymentController controller) {
        mController = controller;
    }

    public void RequestProductPrice(INetworkEventCallback callback) {
        Request("price", callback);
    }

    /**
     * The device query is the controller's GetFakeDeviceCRC, passed without URL encoding, so the
     * server answers for that id only.
     */
    public void RequestNonConsumables(INetworkEventCallback callback) {
        Request("nonconsumables?device=" + mController.GetFakeDeviceCRC(), callback);
    }

    /**
     * Success first reports the order with SendRequestPurchase and only then starts a payment,
     * whose result arrives later through other calls. Failure reaches SendPurchaseFailed as
     * purchaseID and the error text.
     */
    public void PurchaseItem(final String purchaseID, String itemName, String itemDesc, boolean isConsumable) {
        Request("order?device=" + mController.GetFakeDeviceCRC() + "&item=" + URLEncoder.encode(purchaseID), new INetworkEventCallback() {
            @Override
            public void OnSuccess(Map<String, String> args) {
                @SuppressWarnings("unchecked")
                Map<String, String> order = Utility.JsonDeserialize(args.get("result"), Map.class);
                String tradeNo = order.get("tradeNo");
                mController.SendRequestPurchase(tradeNo, purchaseID, order.get("amount"), order.get("payment"));

                // Any payment other than exactly "wx", including a missing one, takes the Alipay
                // branch.
                if ("wx".equals(order.get("payment"))) {
                    PayReq req = new PayReq();
                    // The app id comes from the controller, not from the order. The other fields
                    // are copied as the server sent them, and a missing key leaves its field null.
                    req.appId = mController.getWxpayAppID();
                    req.partnerId = order.get("partnerId");
                    req.prepayId = order.get("prepayId");
                    req.nonceStr = order.get("nonceStr");
                    req.timeStamp = order.get("timeStamp");
                    req.packageValue = order.get("packageValue");
                    req.sign = order.get("sign");
                    // A WeChat API is created and registered with the app id on every WeChat
                    // purchase. WeChat's answer does not come back through this callback.
                    IWXAPI wxapi = WXAPIFactory.createWXAPI(mController.getActivity(), req.appId);
                    wxapi.registerApp(req.appId);
                    wxapi.sendReq(req);
                } else {
                    // Each purchase gets a new AlipayFragment, called in the order
                    // IPaymentFragment lists: InitPlugin, then SetEnvironment with the pay info's
                    // Alipay ids, then ExecutePay with the order's orderInfo and trade number.
                    QAndroidConfigFile payInfo = mController.getPayInfo();
                    AlipayFragment alipay = new AlipayFragment();
                    alipay.InitPlugin(mController);
                    alipay.SetEnvironment(payInfo.ALIPAY_APP_ID, payInfo.ALIPAY_CHANNEL_ID);
                    alipay.ExecutePay(order.get("orderInfo"), purchaseID, tradeNo);
                }
            }

            @Override
            public void OnFail(Map<String, String> args) {
                // error is Request's exception message, such as "HTTP 404" for an item the server
                // does not know, and it can be null.
                mController.SendPurchaseFailed(purchaseID, args.get("error"));
            }
        });
    }

    /**
     * Starts one new thread per call, with no reuse or limit. Exactly one of OnSuccess or OnFail
     * later runs on the main thread, with args holding either result or error.
     */
    private void Request(final String path, final INetworkEventCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, String> args = new HashMap<>();
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(mController.getPayInfo().PAY_SERVER_URL + path).openConnection();
                    // Any status other than 200, even another 2xx code, becomes a failure whose
                    // message is "HTTP <code>".
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new Exception("HTTP " + connection.getResponseCode());
                    }
                    // The \A delimiter makes next() return the whole body as one token. An empty
                    // body makes next() throw, so it also ends in OnFail.
                    args.put("result", new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
                } catch (Exception e) {
                    Log.e(DEBUG_TAG, path + ": " + e);
                    args.put("error", e.getMessage());
                }
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The result key alone decides the outcome, so any body counts as success,
                        // even "{}".
                        if (args.containsKey("result")) {
                            callback.OnSuccess(args);
                        } else {
                            callback.OnFail(args);
                        }
                    }
                });
            }
        }).start();
    }
}
