/*
 * Holds a set of push-related fields in the private SharedPreferences file "push_config": name,
 * star, mobile, icon, specialty, shop code, shop ID, price, grab time and an ID. Values are stored
 * as plain strings with no encoding, and each getter returns "" when its key is absent. Each
 * setter commits at once, so writing all ten fields means ten separate writes. Setting one field
 * leaves the others untouched, so any field a caller does not overwrite keeps its old value.
 */
package com.zallelix.user.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Push配置
 *
 */
public class PushConfig {
    private static final String NAME = "name";
    private static final String STAR = "star";
    private static final String MOBILE = "mobile";
    private static final String ICON = "icon";
    /**
     * The skill accessors read and write the stored key "specialty_id".
     */
    private static final String SKILL_ID = "specialty_id";
    private static final String SHOP_CODE = "shop_code";
    private static final String SHOP_ID = "shop_id";
    private static final String PRICE = "price";
    /**
     * getDate and setDate read and write this "grabTime" key.
     */
    private static final String GRABTIME = "grabTime";
    private static final String ID = "id";

    private SharedPreferences preferences;// 数据库
    private final String DB_NAME = "push_config";

    public PushConfig(Context context) {
        // Unlike DbConfig, nothing is seeded here, so every field reads "" until it is set.
        preferences = context.getSharedPreferences(DB_NAME, Context.MODE_PRIVATE);
    }

    public String getIcon() {
        return preferences.getString(ICON, "");
    }

    public void setIcon(String value) {
        // Each setter in this class follows the same pattern: a fresh editor, one put and a
        // synchronous commit on the calling thread.
        SharedPreferences.Editor sharedata = preferences.edit();
        sharedata.putString(ICON, value);
        sharedata.commit();
    }

    public String getMobile() {
        return preferences.getString(MOBILE, "");
    }

    public void setMobile(String value) {
        SharedPreferences.Editor sharedata = preferences.edit();
        sharedata.putString(MOBILE, value);
        sharedata.commit();
    }

    public String getName() {
        return preferences.getString(NAME, "");
    }

    public void setName(String value) {
        SharedPreferences.Editor sharedata = preferences.edit();
        sharedata.putString(NAME, value);
        sharedata.commit();
    }

    public String getPrice() {
        return preferences.getString(PRICE, "");
    }

    public void setPrice(String value) {
        SharedPreferences.Editor sharedata = preferences.edit();
        sharedata.putString(PRICE, value);
        sharedata.commit();
    }

    public String getShopcode() {
        return preferences.getString(SHOP_CODE, "");
    }

    public void setShopcode(String value) {
        SharedPreferences.Editor sharedata = preferences.edit();
        sharedata.putString(SHOP_CODE, value);
        sharedata.commit();
    }

    public String getShopID() {
        return preferences.getString(SHOP_ID, "");
    }

    public void setShopID(String value) {
        SharedPreferences.Editor sharedata = preferences.edit();
        sharedata.putString(SHOP_ID, value);
        sharedata.commit();
    }

    public String getSkill() {
        return preferences.getString(SKILL_ID, "");
    }

    public void setSkill(String value) {
        SharedPreferences.Editor sharedata = preferences.edit();
        sharedata.putString(SKILL_ID, value);
        sharedata.commit();
    }

    public String getStar() {
        return preferences.getString(STAR, "");
    }

    public void setStar(String value) {
        SharedPreferences.Editor sharedata = preferences.edit();
        sharedata.putString(STAR, value);
        sharedata.commit();
    }

    public String getID() {
        return preferences.getString(ID, "");
    }

    public void setID(String value) {
        SharedPreferences.Editor sharedata = preferences.edit();
        sharedata.putString(ID, value);
        sharedata.commit();
    }

    public String getDate() {
        return preferences.getString(GRABTIME, "");
    }

    public void setDate(String value) {
        SharedPreferences.Editor sharedata = preferences.edit();
        sharedata.putString(GRABTIME, value);
        sharedata.commit();
    }
}
