/*
 * Keeps app settings and the signed-in user's details in the private SharedPreferences file
 * "config", one getter and setter pair per key. On construction it seeds defaults such as device
 * metrics and the selected city, but only when no system version has been saved yet. Each setter
 * opens its own editor and commits synchronously, so every call is a separate write. Token,
 * mobile, password, state, location and a few other values pass through the BASE64 helper: setters
 * encode non-empty text, and getters decode non-empty text, falling back to a fixed value when
 * decoding throws. Empty strings are stored and returned unchanged.
 */
package com.zallelix.user.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.zallelix.user.R;
import com.zallelix.user.constant.Constants;
import com.zallelix.user.library.utils.BASE64;
import com.zallelix.user.model.UserResponse;

/**
 * Config配置
 */
public class DbConfig {
    /**
     * Opened once in the constructor on the same file that the seeding step edits.
     */
    private SharedPreferences preferences;// 数据库
    private final String DB_NAME = "config";
    /**
     * Kept for the seeding step and for reading the default city resource in getCity.
     */
    private Context context;

    public DbConfig(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(DB_NAME, Context.MODE_PRIVATE);
        init();
    }

    private void init() {
        // SYS_VERSION reads 0 only when it was never written, because the SDK level saved below is
        // always at least 1. Seeding therefore runs on first construction, or again after the key
        // or the file has been cleared.
        if (preferences.getInt(Constants.SYS_VERSION, 0) == 0) {// 初始化版本
            SharedPreferences.Editor sharedata = context.getSharedPreferences(DB_NAME, Context.MODE_PRIVATE).edit();
            // Clearing first means seeding wipes every key in the file, not only the ones written
            // below.
            sharedata.clear();
            // Written only during seeding and never refreshed, so getSysVersion reports the SDK
            // level at seeding time, not the current one.
            sharedata.putInt(Constants.SYS_VERSION, Build.VERSION.SDK_INT);
            sharedata.putString(Constants.ANDROID_ID, Settings.Secure.getString(
                    context.getContentResolver(), Settings.Secure.ANDROID_ID));
            sharedata.putInt(Constants.IGNORE_VERSION_CODE, 0);
            sharedata.putBoolean(Constants.IS_FIRST, true);
            DisplayMetrics dm = new DisplayMetrics();
            // Screen size and density are captured once here; getWidth, getHeight and getDensity
            // return these stored numbers.
            dm = context.getResources().getDisplayMetrics();
            sharedata.putInt(Constants.WIDTH, dm.widthPixels);
            sharedata.putInt(Constants.HEIGHT, dm.heightPixels);
            sharedata.putFloat(Constants.DENSITY, dm.density);
            sharedata.putInt(Constants.NETWORK_MODE, 0);
            sharedata.putBoolean(Constants.AUTO_SHARE, false);
            sharedata.putString(Constants.USER_ID, "");
            sharedata.putString(Constants.USER, "");
            sharedata.putString(Constants.PASSWORD, "");
            sharedata.putString(Constants.MOBILE, "");
            sharedata.putString(Constants.STATE, "");
            sharedata.putString(Constants.CITY, context.getString(R.string.beijing));
            sharedata.putString(Constants.USER_AVATAR, "");
            sharedata.putString(Constants.HOME_CATEGOTY, "");
            sharedata.putString(Constants.MORE_CATEGOTY, "");
            // commit writes synchronously, so the defaults are on disk before the constructor
            // returns.
            sharedata.commit();

        }
    }

    public void updateUserInfo(UserResponse resp) {
        // All fields are cleared first and then written from the response. If encoding a new token
        // or mobile throws, that setter catches it and skips its write, so the field keeps the
        // empty value from the first pass rather than the previous user's.
        if (resp != null) {
            setUser("");
            setUserId("");
            setToken("");
            setUserMobile("");
            setUserAvatar("");
            setState("");
            // Sex resets to "0", not to the empty string as the other fields do.
            setUserSex("0");

            setUser(resp.getName());
            setUserId(String.valueOf(resp.getId()));
            setToken(resp.getToken());
            setUserMobile(resp.getMobile());
            setUserAvatar(resp.getIcon());
            setState(resp.getState());
            setUserSex(resp.getSex());
        } else {
            setUser("");
            setUserId("");
            setToken("");
            setUserMobile("");
            setUserAvatar("");
            setState("");
            setUserSex("0");
        }
    }

    /**
     * 获取广告条
     *
     * @return
     */
    public String getBanner() {
        return preferences.getString(Constants.BANNER, "");
    }

    /**
     * 保存广告条
     *
     * @param banner
     */
    public void setBanner(String banner) {
        SharedPreferences.Editor sharedata = preferences.edit();
        sharedata.putString(Constants.BANNER, banner);
        sharedata.commit();
    }

    /**
     * 获取主页分类
     *
     * @return
     */
    public String getCatalog() {
        return preferences.getString(Constants.CATALOG, "");
    }

    /**
     * 保存主页分类
     *
     * @param catalog
     */
    public void setCatalog(String catalog) {
        SharedPreferences.Editor sharedata = preferences.edit();
        sharedata.putString(Constants.CATALOG, catalog);
        sharedata.commit();
    }

    /**
     * 获取主页ICON
     *
     * @return
     */
    public String getHomeCategoty() {
        return preferences.getString(Constants.HOME_CATEGOTY, "");
    }

    /**
     * 保存主页ICON
     *
     * @param homeCategoty
     */
    public void setHomeCategoty(String homeCategoty) {
        SharedPreferences.Editor sharedata = preferences.edit();
        sharedata.putString(Constants.HOME_CATEGOTY, homeCategoty);
        sharedata.commit();
    }

    /**
     * 获取更多ICON
     *
     * @return
     */
    public String getMoreCategoty() {
        return preferences.getString(Constants.MORE_CATEGOTY, "");
    }

    /**
     * 保存更多ICON
     *
     * @param moreCategoty
     */
    public void setMoreCategoty(String moreCategoty) {
        SharedPreferences.Editor sharedata = preferences.edit();
        sharedata.putString(Constants.MORE_CATEGOTY, moreCategoty);
        sharedata.commit();
    }

    /**
     * 获取用户头像
     *
     * @return
     */
    public String getUserAvatar() {
        return preferences.getString(Constants.USER_AVATAR, "");
    }

    /**
     * 设置用户头像
     *
     * @param icon
     */
    public void setUserAvatar(String icon) {
        SharedPreferences.Editor sharedata = preferences.edit();
        sharedata.putString(Constants.USER_AVATAR, icon);
        sharedata.commit();
    }

    /**
     * 获取用户性别
     *
     * @return
     */
    public String getUserSex() {
        return preferences.getString(Constants.SEX, "");
    }

    /**
     * 设置用户性别
     *
     * @param sex
     */
    public void setUserSex(String sex) {
        SharedPreferences.Editor sharedata = preferences.edit();
        sharedata.putString(Constants.SEX, sex);
        sharedata.commit();
    }

    /**
     * 获取用户选择城市
     *
     * @return
     */
    public String getCity() {
        // The fallback is the same city resource that the seeding step writes.
        return preferences.getString(Constants.CITY, context.getString(R.string.beijing));
    }

    /**
     * 设置用户选择城市
     *
     * @param city
     */
    public void setCity(String city) {
        SharedPreferences.Editor sharedata = preferences.edit();
        sharedata.putString(Constants.CITY, city);
        sharedata.commit();
    }

    /**
     * 获取当前系统SDK版本
     *
     * @return
     */
    public int getSysVersion() {
        return preferences.getInt(Constants.SYS_VERSION, 0);
    }

    /**
     * 获取AndroidID
     *
     * @return
     */
    public String getAndroidId() {
        return preferences.getString(Constants.ANDROID_ID, "!!@#$%^");
    }

    /**
     * 获取忽略版本号
     *
     * @return
     */
    public int getVersionIgnoreCode() {
        return preferences.getInt(Constants.IGNORE_VERSION_CODE, 0);
    }

    /**
     * 设置忽略版本号
     *
     * @param code 0-有新版本(默认) 其它版本号代表最新版本,不提示
     */
    public void setVersionIgnoreCode(int code) {
        SharedPreferences.Editor sharedata = preferences.edit();
        sharedata.putInt(Constants.IGNORE_VERSION_CODE, code);
        sharedata.commit();
    }


    /**
     * 辅导页是否显示
     *
     * @return
     */
    public Boolean getIsFirst() {
        // Seeding writes true, so this false fallback applies only if the key has been removed.
        return preferences.getBoolean(Constants.IS_FIRST, false);
    }

    /**
     * 辅导页是否显示
     *
     * @param isFirst
     */
    public void setIsFirst(Boolean isFirst) {
        SharedPreferences.Editor sharedata = preferences.edit();
        sharedata.putBoolean(Constants.IS_FIRST, isFirst);
        sharedata.commit();
    }


    /**
     * 获取分辨率宽度
     *
     * @return
     */
    public int getWidth() {
        // The fallbacks of 480, 800 and 1.5 in these three getters apply only when the seeded
        // metrics are missing.
        return preferences.getInt(Constants.WIDTH, 480);
    }

    /**
     * 获取分辨率高度
     *
     * @return
     */
    public int getHeight() {
        return preferences.getInt(Constants.HEIGHT, 800);
    }

    /**
     * 获取密度
     *
     * @return
     */
    public float getDensity() {
        return preferences.getFloat(Constants.DENSITY, 1.5f);
    }

    /**
     * 获取当前网络模式
     *
     * @return
     */
    public int getNetworkMode() {
        return preferences.getInt(Constants.NETWORK_MODE, 0);
    }

    /**
     * 设置当前网络模式
     *
     * @param mode
     */
    public void setNetworkMode(int mode) {
        SharedPreferences.Editor sharedata = preferences.edit();
        sharedata.putInt(Constants.NETWORK_MODE, mode);
        sharedata.commit();
    }

    /**
     * 自动分享到SNS
     *
     * @return
     */
    public Boolean getAutoShare() {
        return preferences.getBoolean(Constants.AUTO_SHARE, false);
    }

    /**
     * 设置自动分享到SNS
     *
     * @param autoShare 默认false
     */
    public void setAutoShare(Boolean autoShare) {
        SharedPreferences.Editor sharedata = preferences.edit();
        sharedata.putBoolean(Constants.AUTO_SHARE, autoShare);
        sharedata.commit();
    }

    /**
     * 获取用户ID
     *
     * @return
     */
    public String getUserId() {
        return preferences.getString(Constants.USER_ID, "");
    }

    /**
     * 设置用户ID
     *
     * @param userId
     */
    public void setUserId(String userId) {
        SharedPreferences.Editor sharedata = preferences.edit();
        sharedata.putString(Constants.USER_ID, userId);
        sharedata.commit();
    }

    /**
     * 获取用户
     *
     * @return
     */
    public String getUser() {
        return preferences.getString(Constants.USER, "");
    }

    /**
     * 设置用户
     *
     * @param user
     */
    public void setUser(String user) {
        SharedPreferences.Editor sharedata = preferences.edit();
        sharedata.putString(Constants.USER, user);
        sharedata.commit();
    }
    /**
     * 获取用户密码
     *
     * @return
     */
    public String getPassword() {
        // An empty stored value is returned without decoding, and a value that fails to decode is
        // logged and treated as no password.
        String password = preferences.getString(Constants.PASSWORD, "");
        if (!"".equals(password)) {
            try {
                password = new String(BASE64.decode(password));
            } catch (Exception e) {
                Log.e("config", e.getMessage());
                password = "";
            }
        }
        return password;
    }

    /**
     * 设置用户密码
     *
     * @param password
     */
    public void setPassword(String password) {
        SharedPreferences.Editor sharedata = preferences.edit();
        // If encoding throws, nothing is put for the key before the commit, so the previously
        // stored value remains.
        if (!"".equals(password)) {
            try {
                // getBytes() here and new String(...) in getPassword both use the platform default
                // charset, which is UTF-8 on Android, so the text round-trips.
                sharedata.putString(Constants.PASSWORD, new String(BASE64.encode(password.getBytes())));
            } catch (Exception e) {
                Log.e("config", e.getMessage());
            }
        } else {
            sharedata.putString(Constants.PASSWORD, "");
        }
        sharedata.commit();
    }

    /**
     * 获取用户手机号
     *
     * @return
     */
    public String getUserMobile() {
        // Uses the same stored form as the password: an empty value passes through, and a decode
        // failure yields the empty string.
        String mobile = preferences.getString(Constants.MOBILE, "");
        if (!"".equals(mobile)) {
            try {
                mobile = new String(BASE64.decode(mobile));
            } catch (Exception e) {
                Log.e("config", e.getMessage());
                mobile = "";
            }
        }
        return mobile;
    }

    /**
     * 设置手机号
     *
     * @param mobile
     */
    public void setUserMobile(String mobile) {
        SharedPreferences.Editor sharedata = preferences.edit();
        // A null mobile fails the "" check and throws inside the try, so nothing is written for
        // this key.
        if (!"".equals(mobile)) {
            try {
                sharedata.putString(Constants.MOBILE, new String(BASE64.encode(mobile.getBytes())));
            } catch (Exception e) {
                Log.e("config", e.getMessage());
            }
        } else {
            sharedata.putString(Constants.MOBILE, "");
        }
        sharedata.commit();
    }

    /**
     * 获取Token
     *
     * @return
     */
    public String getToken() {
        // The token key is not seeded by init, so it reads "" until setToken or updateUserInfo
        // writes it.
        String token = preferences.getString(Constants.TOKEN, "");
        if (!"".equals(token)) {
            try {
                token = new String(BASE64.decode(token));
            } catch (Exception e) {
                Log.e("config", e.getMessage());
                token = "";
            }
        }
        return token;
    }

    /**
     * 设置Token
     *
     * @param token
     */
    public void setToken(String token) {
        SharedPreferences.Editor sharedata = preferences.edit();
        if (!"".equals(token)) {
            try {
                sharedata.putString(Constants.TOKEN, new String(BASE64.encode(token.getBytes())));
            } catch (Exception e) {
                Log.e("config", e.getMessage());
            }
        } else {
            sharedata.putString(Constants.TOKEN, "");
        }
        sharedata.commit();
    }

    /**
     * 保存用户状态
     *
     * @param state
     */
    public void setState(String state) {
        SharedPreferences.Editor sharedata = preferences.edit();
        // Unlike the token and mobile setters, TextUtils.isEmpty maps null to "" here, and any
        // exception from encoding is not caught in this method.
        if (!TextUtils.isEmpty(state)) {
            sharedata.putString(Constants.STATE, new String(BASE64.encode(state.getBytes())));
        } else {
            sharedata.putString(Constants.STATE, "");
        }
        sharedata.commit();
    }

    /**
     * 获取用户状态
     *
     * @return
     */
    public String getState() {
        String state = preferences.getString(Constants.STATE, "");
        // A decode failure is logged and yields the empty string.
        if (!"".equals(state)) {
            try {
                state = new String(BASE64.decode(state));
            } catch (Exception e) {
                Log.e("config", e.getMessage());
                state = "";
            }
        }
        return state;
    }

    /**
     * 保存请求ID
     *
     * @param reqid
     */

    public void setReqID(String reqid) {
        SharedPreferences.Editor sharedata = preferences.edit();
        if (!TextUtils.isEmpty(reqid)) {
            // Stored under the literal key "reqid" rather than a key from Constants.
            sharedata.putString("reqid", new String(BASE64.encode(reqid.getBytes())));
        } else {
            sharedata.putString("reqid", "");
        }
        sharedata.commit();

    }

    public void setCatalogNAME(String name) {
        SharedPreferences.Editor sharedata = preferences.edit();
        if (!TextUtils.isEmpty(name)) {
            sharedata.putString("catalog_name", new String(BASE64.encode(name.getBytes())));
        } else {
            sharedata.putString("catalog_name", "");
        }
        sharedata.commit();

    }


    /**
     * 获取请求ID
     *
     * @return
     */
    public String getReqID() {
        // Unlike most getters here, a decode failure is not logged; it simply yields "".
        String reqid = preferences.getString("reqid", "");
        if (!"".equals(reqid)) {
            try {
                reqid = new String(BASE64.decode(reqid));
            } catch (Exception e) {
                reqid = "";
            }
        }
        return reqid;
    }

    public String getCatalogNAME() {
        // Reads the "catalog_name" key written by setCatalogNAME and gives "" when decoding fails.
        String name = preferences.getString("catalog_name", "");
        if (!"".equals(name)) {
            try {
                name = new String(BASE64.decode(name));
            } catch (Exception e) {
                name = "";
            }
        }
        return name;
    }


    /**
     * 保存纬度
     *
     * @param lat
     */
    public void setLat(String lat) {
        SharedPreferences.Editor sharedata = preferences.edit();
        if (!TextUtils.isEmpty(lat)) {
            sharedata.putString("lat", new String(BASE64.encode(lat.getBytes())));
        } else {
            sharedata.putString("lat", "");
        }
        sharedata.commit();
    }

    /**
     * 获取纬度
     *
     * @return
     */
    public String getLat() {
        String lat = preferences.getString("lat", "");
        if (!"".equals(lat)) {
            try {
                lat = new String(BASE64.decode(lat));
            } catch (Exception e) {
                // A decode failure returns "0" here, whereas getLng returns "" in the same case;
                // an empty stored latitude is still returned as "".
                lat = "0";
            }
        }
        return lat;
    }

    public void setLng(String lng) {
        SharedPreferences.Editor sharedata = preferences.edit();
        if (!TextUtils.isEmpty(lng)) {
            sharedata.putString("lng", new String(BASE64.encode(lng.getBytes())));
        } else {
            sharedata.putString("lng", "");
        }
        sharedata.commit();
    }

    /**
     * 获取经度
     *
     * @return
     */
    public String getLng() {
        String lng = preferences.getString("lng", "");
        if (!"".equals(lng)) {
            try {
                lng = new String(BASE64.decode(lng));
            } catch (Exception e) {
                lng = "";
            }
        }
        return lng;
    }

    /**
     * 保存省份
     *
     * @param province
     */
    public void setProvince(String province) {
        SharedPreferences.Editor sharedata = preferences.edit();
        if (!TextUtils.isEmpty(province)) {
            sharedata.putString("province", new String(BASE64.encode(province.getBytes())));
        } else {
            sharedata.putString("province", "");
        }
        sharedata.commit();
    }

    /**
     * 保存街道地址
     *
     * @param street
     */
    public void setStreet(String street) {
        SharedPreferences.Editor sharedata = preferences.edit();
        if (!TextUtils.isEmpty(street)) {
            sharedata.putString("street", new String(BASE64.encode(street.getBytes())));
        } else {
            sharedata.putString("street", "");
        }
        sharedata.commit();
    }

    /**
     * 保存城市是否手动选择
     *
     * @param self_choose "1"-手动选择 "0"-定位城市
     */
    public void setSelf_choose(String self_choose) {
        // Stored encoded like the location fields, so any reader must decode it to get back "1" or
        // "0".
        SharedPreferences.Editor sharedata = preferences.edit();
        if (!TextUtils.isEmpty(self_choose)) {
            sharedata.putString("self_choose", new String(BASE64.encode(self_choose.getBytes())));
        } else {
            sharedata.putString("self_choose", "");
        }
        sharedata.commit();
    }

    /**
     * 代唤用户手机
     *
     * @param istel
     */
    public void setIsTel(String istel) {
        SharedPreferences.Editor sharedata = preferences.edit();
        if (!TextUtils.isEmpty(istel)) {
            sharedata.putString(Constants.ISTEL, new String(BASE64.encode(istel.getBytes())));
        } else {
            sharedata.putString(Constants.ISTEL, "");
        }
        sharedata.commit();
    }

    /**
     * 获取用户是否选择代唤
     *
     * @return
     */
    public String getIsTel() {
        // When the key is absent, the fallback "1" is itself passed to decode, and a decode
        // failure also gives "1". After setIsTel(""), the stored "" is returned as is.
        String istel = preferences.getString(Constants.ISTEL, "1");
        if (!"".equals(istel)) {
            try {
                istel = new String(BASE64.decode(istel));
            } catch (Exception e) {
                istel = "1";
            }
        }
        return istel;
    }


}
