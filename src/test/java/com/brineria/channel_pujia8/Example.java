/*
 * Runs the channel's whole life cycle and its payment jobs in order under Robolectric. It
 * initialises, sets the environment, fetches prices, buys one item, restores, then sends the back
 * key and the closing callbacks. Game collects what the controller sends to the game, and Next
 * waits for each answer while running the main looper. A WeChat purchase is answered as unpaid
 * through WeChatAnswer, since no WeChat app runs here, while an Alipay purchase gets its answer
 * without that step.
 */
package com.brineria.channel_pujia8;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;

import com.brineria.channel_pujia8.payment.PaymentController;
import com.brineria.gameworks_payment_java.ChannelStoreManager;
import com.brineria.gameworks_payment_java.IPaymentCallback;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the game's part, which is not served: loads the plug-in, runs its jobs and prints every callback.
 * Run: mvn test -Dtest=Example [-Ditem=vip] [-Dsandbox=true]
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /** The game's IPaymentCallback: prints each answer and keeps it as "Kind: text". */
    public static class Game implements IPaymentCallback {
        /**
         * Answers are kept in arrival order, and Next removes them from the front.
         */
        private final List<String> answers = new ArrayList<>();

        /**
         * Each answer is printed as well as stored, so a run of Example shows every callback.
         */
        private void Add(String answer) {
            System.out.println(answer);
            answers.add(answer);
        }

        public void OnProcessPurchaseCallback(String result) { Add("OnProcessPurchase: " + result); }
        public void OnPurchaseFailedCallback(String result) { Add("OnPurchaseFailed: " + result); }
        public void OnRestoreCallback(String result) { Add("OnRestore: " + result); }
        public void OnRequestPurchaseCallback(String result) { Add("OnRequestPurchase: " + result); }
        public void OnPriceGetCallback(String result) { Add("OnPriceGet: " + result); }

        /** Lets the main looper run until the next answer comes. */
        public String Next() throws InterruptedException {
            // Waits at most 1000 rounds of 10 ms, about 10 s, and stops as soon as an answer is
            // there.
            for (int i = 0; answers.isEmpty() && i < 1000; i++) {
                Thread.sleep(10);
                // Robolectric runs tasks posted to the main looper only when the test idles it, so
                // without this the answers PaymentNetwork posts would never arrive.
                shadowOf(Looper.getMainLooper()).idle();
            }
            // A timeout returns "no answer" instead of throwing, so a missing callback does not
            // stop the run.
            return answers.isEmpty() ? "no answer" : answers.remove(0);
        }
    }

    /** WeChat the app, not rebuilt: its pay answer (errCode -2: unpaid), made by the SDK's own sender. */
    public static Intent WeChatAnswer(Activity activity, String appId, int errCode) {
        // The PayResp is written into the bundle that MMessageActV2.send places in an activity
        // intent aimed at this package's WXPayEntryActivity.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = activity.getPackageName();
        args.targetClassName = "WXPayEntryActivity";
        args.token = "com.tencent.mm.openapi.token";
        args.content = "weixin://sendresp?appid=" + appId;
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        MMessageActV2.send(activity, args);
        // Robolectric records the started activity instead of opening it, so its intent is taken
        // here, given the token under wx_token_key, and handed to the controller by the caller.
        return shadowOf(activity).getNextStartedActivity().putExtra("wx_token_key", args.token);
    }

    @Test
    public void Run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelSDK_pujia8 channel = new ChannelSDK_pujia8();
        // Boolean.getBoolean reads the -Dsandbox system property and gives false when it is
        // missing.
        channel.Initalize(new ChannelStoreManager(activity, Boolean.getBoolean("sandbox")));
        channel.onApplicationCreate(activity.getApplication());
        channel.onCreate(activity, null);
        channel.onStart();
        channel.onResume();
        channel.SetEnvironment();

        Game game = new Game();
        PaymentController controller = (PaymentController) channel.getPaymentController();
        // The Game is given to the controller before any job starts.
        controller.Initalize(game);
        controller.GetPriceTable();
        // Game prints the price answer itself, and Next only waits for it.
        game.Next();
        // The item is gem100 unless -Ditem is given. The name, description and consumable flag are
        // fixed here.
        controller.PurchaseItem(System.getProperty("item", "gem100"), "item", "an item of the game", true);
        String answer = game.Next();
        // Only a reported order still has a payment result to come. A failed order ends this step
        // with its single answer.
        if (answer.startsWith("OnRequestPurchase")) {
            // The request answer ends with the payment kind, for example "OnRequestPurchase:
            // T5,vip,30.00,wx".
            if (answer.endsWith(",wx")) {
                Activity payActivity = Robolectric.buildActivity(Activity.class).setup().get();
                // A fresh activity plays WXPayEntryActivity and receives an unpaid answer made for
                // the controller's WeChat app id.
                controller.WxpayActivityonCreate(payActivity, WeChatAnswer(payActivity, controller.getWxpayAppID(), -2));
            }
            // Waits for the purchase result, which comes from WeChat's answer or from Alipay.
            game.Next();
        }
        controller.RestorePurchase();
        game.Next();

        System.out.println("GetFakeDeviceCRC: " + controller.GetFakeDeviceCRC());
        System.out.println("Channel: " + channel.getChannelName() + " " + channel.getChannelVersion());
        // Prints whether the back key was handled and whether it finished the activity given to
        // Initalize.
        System.out.println("Back handled: " + channel.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
                + ", activity finishing: " + activity.isFinishing());
        channel.onPause();
        channel.onStop();
        channel.onDestroy();
    }
}
