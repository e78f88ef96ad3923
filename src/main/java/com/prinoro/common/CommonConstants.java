/*
 * Holds app-wide constants: a payment callback address, default user id and name, a request code
 * for order payment, and extra key names for order, cart and goods data.
 */
package com.prinoro.common;

public class CommonConstants {

    public static final String URL_PAY_CALLBACK_ALIPAY = "http://pay.example/callback/alipayToMallCallback.action"; //支付宝

    public static final String DEFAULT_USER_ID = "100";
    public static final String DEFAULT_USER_NAME = "00000000000";

    /**
     * 订单付款
     */
    public static final int REQUEST_ID_ORDER_PAY = 1001;

    /**
     * Data is matched by these string values alone, so the writer and the reader must use the same
     * constant; changing a value leaves data stored under the old key unread.
     */
    public static final String KEY_EXTRA_SEL_ADDRESS_ORDER = "order_ex";
    public static final String KEY_EXTRA_SHOPPINGCAR_IDS = "goodsIds";
    public static final String KEY_EXTRA_SHOPPINGCAR_SHOPPING_INF = "shoppingInf";
    public static final String KEY_EXTRA_SHOPPINGCAR_SHOPPING_NUM = "shoppingNum";
    public static final String KEY_EXTRA_SHOPPINGCAR_SHOPPING_PRICE = "shoppingPrice";

    public static final String KEY_EXTRA_GOODS_DETAIL = "goods_detail";
    public static final String KEY_EXTRA_ORDERS_DETAIL = "order_detail";

}
