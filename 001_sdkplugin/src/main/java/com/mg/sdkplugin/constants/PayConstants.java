/*
 * Relative order endpoint paths; two end in '?' or '=' so parameters can be appended directly.
 */
package com.mg.sdkplugin.constants;

/**
 * 支付的常量
 */
public class PayConstants {
    public static final String PAY = "order/?";
    public static final String CHECK_PAY_STATE = "order/adPayResultAction/?cp_order_num=";
    public static final String REPORT_CHANNEL = "order/report";
}
