/*
 * Contract for a payment plug-in. PaymentNetwork calls InitPlugin, SetEnvironment and then
 * ExecutePay on a new instance for each purchase.
 */
package com.brineria.channel_pujia8.plugin;

import com.brineria.gameworks_payment_java.payment.BasePaymentController;

public interface IPaymentFragment {
    boolean IsPluginLoaded();

    void InitPlugin(BasePaymentController parent);

    void SetEnvironment(String app_id, String channel_id);

    void ExecutePay(String orderInfo, String purchaseID, String tradeNo);
}
