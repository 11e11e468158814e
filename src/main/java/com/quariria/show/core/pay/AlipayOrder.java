/*
 * Builds the quoted key="value" parameter strings for Alipay mobile orders and appends an RSA
 * signature to them. getTestOrderInfo puts caller data among fixed service, charset, timeout and
 * notify values, and gets its order number from getOutTradeNo. generateAliOrder takes every field
 * from its arguments. Either result goes to signOrder, which signs the unsigned string and then
 * adds the sign and sign_type fields, so all fields must be in place before signing.
 */
package com.quariria.show.core.pay;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * <p>
 * Description:订单工具类
 */
public class AlipayOrder {
    /**
     * Private because every method is static, so the class is never instantiated.
     */
    private AlipayOrder() {
    }

    /**
     * create the order info. 创建订单信息
     */

    public static String getTestOrderInfo(String subject, String body, String price, String PARTNER, String SELLER) {

        // 签约合作者身份ID
        String orderInfo = "partner=" + "\"" + PARTNER + "\"";

        // 签约卖家支付宝账号
        orderInfo += "&seller_id=" + "\"" + SELLER + "\"";

        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=" + "\"" + getOutTradeNo() + "\"";

        // 商品名称
        orderInfo += "&subject=" + "\"" + subject + "\"";

        // 商品详情
        orderInfo += "&body=" + "\"" + body + "\"";

        // 商品金额
        orderInfo += "&total_fee=" + "\"" + price + "\"";

        // 服务器异步通知页面路径
        orderInfo += "&notify_url=" + "\"" + "http://notify.msp.hk/notify.htm"
                + "\"";

        // 服务接口名称， 固定值
        orderInfo += "&service=\"mobile.securitypay.pay\"";

        // 支付类型， 固定值
        orderInfo += "&payment_type=\"1\"";

        // 参数编码， 固定值
        orderInfo += "&_input_charset=\"utf-8\"";

        // 设置未付款交易的超时时间
        // 默认30分钟，一旦超时，该笔交易就会自动被关闭。
        // 取值范围：1m～15d。
        // m-分钟，h-小时，d-天，1c-当天（无论交易何时创建，都在0点关闭）。
        // 该参数数值不接受小数点，如1.5h，可转换为90m。
        orderInfo += "&it_b_pay=\"30m\"";

        // 支付宝处理完请求后，当前页面跳转到商户指定页面的路径，可空
        orderInfo += "&return_url=\"m.alipay.com\"";

        // Each value is placed verbatim between double quotes, with no escaping or URL encoding.
        // Each call generates a new order number.
        return orderInfo;
    }

    /**
     * get the out_trade_no for an order. </br> 获取商户订单号,必须唯一
     */
    public static String getOutTradeNo() {
        // MMddHHmmss always gives a 10-digit timestamp prefix that changes once per second.
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
                Locale.getDefault());
        Date date = new Date();
        String key = format.format(date);
        Random r = new Random();
        // nextInt may be negative, so the appended text can begin with a minus sign.
        key = key + r.nextInt();
        // Keeps the 10 timestamp digits plus the first five characters of the random number. For
        // example, prefix P with random value 1234567890 gives P followed by 12345.
        key = key.substring(0, 15);
        return key;
    }

    /**
     * 生成订单
     */
    public static String generateAliOrder(String partener,
                                          String seller, String orderNO, String price, String notifyurl, String productName, String productDescription, String service, String paymentType, String inputCharset, String itBPay) {
        StringBuilder sb = new StringBuilder();
        sb.append("partner=\"");
        sb.append(partener);
        sb.append("\"&seller_id=\"");
        sb.append(seller);
        sb.append("\"&out_trade_no=\"");
        sb.append(orderNO);// 商户网站唯一订单号
        sb.append("\"&subject=\"");
        // The subject joins the name and description with a hyphen, so Tea and 500g give Tea-500g.
        sb.append(productName + "-" + productDescription);// 商品名称
        sb.append("\"&body=\"");
        sb.append(productDescription);// 商品详情
        sb.append("\"&total_fee=\"");
        sb.append(price + "\"");// 商品金额
        sb.append("&notify_url=\"");
        sb.append(notifyurl + "\"");// 服务器异步通知页面路径
        sb.append("&service=\"").append(service).append("\"");// 服务接口名称,
        sb.append("&payment_type=\"").append(paymentType).append("\"");// 支付类型,
        sb.append("&input_charset=\"").append(inputCharset).append("\"");// 参数编码,固定值
        sb.append("&it_b_pay=\"").append(itBPay).append("\""); // 未付款交易的超时时间
        // No sign or sign_type field is added here, so pass the result to signOrder before use.
        String data = new String(sb);
        return data;
    }

    /**
     * sign the order info. 对订单信息进行签名
     *
     * @param content 待签名订单信息
     */
    public static String signOrder(String content, String prvkey) {
        // The signature covers content exactly as given, before the sign fields are appended.
        String sign = SignUtils.sign(content, prvkey);
        try {
            // If UTF-8 were reported unsupported, the exception is only printed and the signature
            // is used unencoded.
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringBuilder sb = new StringBuilder();
        sb.append(content);
        sb.append("&sign=\"");
        sb.append(sign);
        // The result has the form content&sign="…"&sign_type="RSA".
        sb.append("\"&");
        sb.append(getSignType());
        String signData = new String(sb);
        return signData;
    }

    /**
     * get the sign type we use. 获取签名方式
     */
    public static String getSignType() {
        // This fixed fragment is appended after the sign field and names RSA as the signing
        // method.
        return "sign_type=\"RSA\"";
    }

}
