/*
 * Holds the payment server URL and the WeChat and Alipay ids that payments read.
 */
package com.brineria.channel_pujia8.data;

/**
 * The payment settings read from the asset gamepayConf.json.
 */
public class QAndroidConfigFile {
    public String PAY_SERVER_URL;
    public String WXPAY_APP_ID;
    public String ALIPAY_APP_ID;
    public String ALIPAY_CHANNEL_ID;
}
