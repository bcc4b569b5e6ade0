/*
 * Drives PaymentController through the channel against a local PaymentServer fed by a temporary
 * items file, with Example.Game collecting the callbacks in order. Each test calls Load before
 * anything else, and StartServer only after Load, because the file lists owned items under the
 * controller's device id. Alipay's PayTask answers unpaid unless a test sets PayTask.paid. WeChat
 * answers are built with Example.WeChatAnswer and handed to the controller directly.
 */
package com.brineria.channel_pujia8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alipay.sdk.app.EnvUtils;
import com.alipay.sdk.app.PayTask;
import com.brineria.channel_pujia8.payment.PaymentController;
import com.brineria.channel_pujia8.plugin.AlipayFragment;
import com.brineria.gameworks_payment_java.ChannelStoreManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import paymentserver.PaymentServer;

/** The channel's payment jobs against the payment server stand-in, on gamepayConf.json's port. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final Example.Game game = new Example.Game();
    private PaymentController controller;
    private HttpServer server;

    /**
     * Builds a new channel on the shared activity and gives the controller the shared Game. The
     * sandbox flag decides the Alipay environment the later asserts check.
     */
    private void Load(boolean sandbox) {
        ChannelSDK_pujia8 channel = new ChannelSDK_pujia8();
        channel.Initalize(new ChannelStoreManager(activity, sandbox));
        channel.SetEnvironment();
        controller = (PaymentController) channel.getPaymentController();
        controller.Initalize(game);
    }

    private void StartServer() throws Exception {
        File data = File.createTempFile("items", ".properties");
        // Each item line is price, kind and payment. The device owns noads and gem, but only noads
        // is nonconsumable, so restore answers noads alone.
        Files.write(data.toPath(), ("item.gem=6.00,consumable,alipay\nitem.noads=12.00,nonconsumable,alipay\n"
                + "item.vip=30.00,nonconsumable,wx\nowned." + controller.GetFakeDeviceCRC() + "=noads,gem\n").getBytes());
        // The server reads the file again on every request, so it can be changed between calls.
        server = PaymentServer.start(18600, data.getPath());
    }

    /**
     * From "OnRequestPurchase: T17,gem,6.00,alipay" this takes the text after the first space up
     * to the first comma, giving "T17".
     */
    private String TradeNo(String request) {
        return request.substring(request.indexOf(' ') + 1, request.indexOf(','));
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
        // PayTask.paid and the EnvUtils environment are statics, so they are reset to unpaid and
        // online for the next test.
        PayTask.paid = false;
        EnvUtils.setEnv(EnvUtils.EnvEnum.ONLINE);
    }

    @Test
    public void PriceTableIsAskedUntilItCameThenCached() throws Exception {
        Load(false);
        controller.GetPriceTable();
        // With no server running, the failed request still gives the game an empty table.
        assertEquals("OnPriceGet: {}", game.Next());
        StartServer();
        controller.GetPriceTable();
        String table = "OnPriceGet: {\"gem\":\"6.00\",\"noads\":\"12.00\",\"vip\":\"30.00\"}";
        assertEquals(table, game.Next());
        server.stop(0);
        // The server is gone, yet the same table comes back, so it was kept from the earlier
        // answer.
        controller.GetPriceTable();
        assertEquals(table, game.Next());
    }

    @Test
    public void RestoreReportsTheDevicesNonConsumables() throws Exception {
        Load(false);
        controller.RestorePurchase();
        // Restore follows the same rule: no server gives an empty object.
        assertEquals("OnRestore: {}", game.Next());
        StartServer();
        controller.RestorePurchase();
        // gem is owned too, but it is consumable, so the server leaves it out.
        assertEquals("OnRestore: {\"noads\":\"12.00\"}", game.Next());
    }

    @Test
    public void AlipayPurchase() throws Exception {
        Load(false);
        StartServer();
        controller.PurchaseItem("gem", "Gem", "", true);
        String request = game.Next();
        // The order is reported as trade number, item, amount and payment.
        assertTrue(request, request.matches("OnRequestPurchase: T\\d+,gem,6.00,alipay"));
        // PayTask answers 6001 when unpaid, and the controller passes that code on as the
        // failure's result.
        assertEquals("OnPurchaseFailed: gem,6001", game.Next());
        // Load(false) keeps Alipay in the online environment.
        assertFalse(EnvUtils.isSandBox());
        controller.PurchaseItem("sword", "Sword", "", true);
        // sword is not in the file, so the server answers 404, which Request turns into the error
        // "HTTP 404".
        assertEquals("OnPurchaseFailed: sword,HTTP 404", game.Next());
    }

    @Test
    public void PaidAlipayPurchaseInSandbox() throws Exception {
        Load(true);
        StartServer();
        // Makes PayTask answer 9000 with the out_trade_no taken from the order's orderInfo.
        PayTask.paid = true;
        controller.PurchaseItem("noads", "No ads", "", false);
        String tradeNo = TradeNo(game.Next());
        // The paid answer carries the same trade number that the order request reported.
        assertEquals("OnProcessPurchase: noads,9000," + tradeNo + ",", game.Next());
        // Load(true) switched Alipay to its sandbox.
        assertTrue(EnvUtils.isSandBox());
    }

    @Test
    public void AlipayTradeNoFromResultElseOrderElseNull() {
        Map<String, String> raw = new HashMap<>();
        AlipayFragment fragment = new AlipayFragment();
        // With neither key present, the trade number is the string "null", not null.
        assertEquals("null", fragment.new PayResult(raw).getTradeno());
        raw.put("tradeno", "T2");
        assertEquals("T2", fragment.new PayResult(raw).getTradeno());
        raw.put("result", "{\"alipay_trade_app_pay_response\":{\"out_trade_no\":\"T1\"}}");
        // The out_trade_no inside result takes precedence over the tradeno key.
        assertEquals("T1", fragment.new PayResult(raw).getTradeno());
    }

    @Test
    public void WxPurchaseEndsWithWeChatsAnswer() throws Exception {
        Load(false);
        StartServer();
        controller.PurchaseItem("vip", "VIP", "", false);
        String request = game.Next();
        // vip is sold with wx, so this order goes to WeChat.
        assertTrue(request, request.endsWith(",vip,30.00,wx"));
        Activity payActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // errCode 0 arrives through the pay activity's onCreate.
        controller.WxpayActivityonCreate(payActivity, Example.WeChatAnswer(payActivity, controller.getWxpayAppID(), 0));
        assertEquals("OnProcessPurchase: vip,0," + TradeNo(request) + ",", game.Next());
        // A pay answer finishes the activity given to onCreate.
        assertTrue(payActivity.isFinishing());

        controller.PurchaseItem("vip", "VIP", "", false);
        // Drops the second order's request answer.
        game.Next();
        // onNewIntent reuses the activity kept from onCreate, and errCode -2 ends as a failure
        // with -2 as its result.
        controller.WxpayActivityonNewIntent(Example.WeChatAnswer(payActivity, controller.getWxpayAppID(), -2));
        assertEquals("OnPurchaseFailed: vip,-2", game.Next());
    }
}
