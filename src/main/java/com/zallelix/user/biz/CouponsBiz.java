/*
 * Coupon operations for the signed-in user; each one is a POST through BizBase.doPost, which adds
 * the token. The two list calls page with a start id and a fixed size of 10 and expect a
 * CouponResponse array. share and noService send no fields of their own and expect an Integer.
 * changeCoupons sends an order id, a coupon id and an item amount and expects a Boolean.
 */
package com.zallelix.user.biz;

import android.content.Context;

import com.zallelix.user.model.CouponResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CouponsBiz extends BizBase {

    public CouponsBiz(Context context) {
        super(context);
    }

    /**
     * Page size sent in the size field, kept as a string because form values are strings.
     */
    public static final String NUMBER = "10";
    public static final int COUPON_INVALID = 0;

    public void getCoupons(String startid) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();

        // The caller supplies the start id that sets where the page of ten begins.
        params.add(new BasicNameValuePair("start", startid));
        params.add(new BasicNameValuePair("size", NUMBER));

        doPost("/app/user/getCoupon", CouponResponse[].class, params);
    }

    public void getUsedCoupons(String startid) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("start", startid));
        params.add(new BasicNameValuePair("size", NUMBER));

        doPost("/app/user/getUsedCoupon", CouponResponse[].class, params);
    }

    public static final int COUPON_EFFCETIVE = 1;

    public void share() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        doPost("/app/user/share", Integer.class, params);
    }

    public void noService() {

        List<NameValuePair> params = new ArrayList<NameValuePair>();

        doPost("/app/user/noservice", Integer.class, params);
    }

    /**
     * All three values are passed on as given, with no check for null or empty strings.
     */
    public void changeCoupons(String order_id, String couponid, String item_amount) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("order_id", order_id));
        params.add(new BasicNameValuePair("couponid", couponid));
        params.add(new BasicNameValuePair("item_amount", item_amount));
        doPost("/app/user/useCoupon2", Boolean.class, params);
    }
}
