/*
 * Builds and posts the request for all parameters: the shared base parameters plus the token, a
 * per-day login counter and a bucket for days since registration. It returns the response text, or
 * "" on any failure. Each call to getAllParam advances the stored daily counter, so every request
 * counts as one more login that day.
 */
package com.games.gp.sdks.account;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.message.BasicNameValuePair;

/**
 * 获取所有参数的接口请求
 */
public class AllParamNet extends BaseNet {

    /**
     * Dates are compared as calendar days in the device's default time zone, as text in this
     * pattern.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

    public AllParamNet(Context ctx) {
        super(ctx);
    }

    //当天登录的次数，同一天内累加，换天后重新从1开始计
    private int getDayCount() {
        // Global.curTime is in seconds, hence the * 1000L.
        SharedPreferences share = mContext.getSharedPreferences("day_count_file", Context.MODE_PRIVATE);
        String nowStr = format.format(new Date(Global.curTime * 1000L));
        String loginTime = share.getString("login_time", "");
        int count = 1;
        SharedPreferences.Editor edit = share.edit();
        // Same stored day: the count goes up, so the third call on one day returns 3. A new day or
        // a first run stores 1 with the new date.
        if (!"".equals(loginTime) && nowStr.equals(loginTime)) {        //说明当天已经记录了几次
            count = share.getInt("day_count", 0) + 1;
            edit.putInt("day_count", count);
        } else {
            edit.putInt("day_count", 1);
            edit.putString("login_time", nowStr);
        }
        edit.commit();
        return count;
    }

    //用户注册时间与当前登陆时间差
    //0表示注册当天，1表示注册1天，2表示注册2天，3表示注册3天，4表示注册4-7天，5表示注册7天以上
    private int getRegCount() {
        // Formatting and parsing back drops the time of day, so days counts whole calendar days
        // between registration and now.
        String regStr = format.format(new Date(Global.regTime * 1000L));
        String nowStr = format.format(new Date(Global.curTime * 1000L));
        long days = 0;
        try {
            Date nowDate = format.parse(nowStr);
            Date regDate = format.parse(regStr);
            // A parse failure leaves days at 0, which maps to bucket 0.
            days = (nowDate.getTime() - regDate.getTime()) / (24 * 60 * 60 * 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Buckets: 0 or negative (future registration) gives 0, 1 to 3 map to themselves, 4 to 7
        // give 4, and more give 5. For example, 5 days gives 4 and 8 days gives 5.
        if (days <= 0) {
            return 0;
        } else if (days == 1) {
            return 1;
        } else if (days == 2) {
            return 2;
        } else if (days == 3) {
            return 3;
        } else if (days > 3 && days <= 7) {
            return 4;
        } else {
            return 5;
        }
    }

    public String getAllParam(String token) {
        try {
            ArrayList<BasicNameValuePair> ls = getBasicParams();
            ls.add(new BasicNameValuePair("token", token));
            // Calling getDayCount here updates the stored counter as a side effect.
            ls.add(new BasicNameValuePair("day_count", String.valueOf(getDayCount())));
            ls.add(new BasicNameValuePair("reg_count", String.valueOf(getRegCount())));

            return HttpClientUtil.postString("https://api.sdk-backend.example/game/getAllParam", ls);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
