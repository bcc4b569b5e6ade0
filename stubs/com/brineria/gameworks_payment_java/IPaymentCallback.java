// Stand-in for the game payment framework (not the maker's code): the game's callback.
package com.brineria.gameworks_payment_java;

public interface IPaymentCallback {
    void OnProcessPurchaseCallback(String result);
    void OnPurchaseFailedCallback(String result);
    void OnRestoreCallback(String result);
    void OnRequestPurchaseCallback(String result);
    void OnPriceGetCallback(String result);
}
