/*
 * Parses and serializes an account with Gson and answers binding questions from its fields. An
 * email, a mobile (plain or encrypted) or any third-party entry counts as a binding.
 * parseAccountInfo returns null for empty text, malformed JSON, or JSON without a user id, so a
 * non-null result always has a non-empty user id. Most fields have getters only; in this class
 * they are filled by Gson through reflection.
 */
package com.ixriza.sdk.user.base.model;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.util.LinkedHashMap;
import java.util.Map;

/** An account as the server returns it and the SDK keeps it: its ids, session, passport and bindings. */
public class AccountInfo {
    private String userId;
    private String name;
    private String sessionId;
    private String identifyType;
    private String email;
    private boolean emailVerified;
    private String mobile;
    private String encryptMobile;
    private String areaCode;
    private String regionCode;
    private boolean guest;
    /**
     * A JSON answer without this key keeps true, because Gson builds the object through its no-arg
     * constructor, which runs this initializer. The same holds for thirdParties' empty map.
     */
    private boolean canAutoLogin = true;
    private boolean showRedHot;
    private String inheritcode;
    private String token;
    private String sgdid;
    /** Third-party platform → the account's name there. */
    private Map<String, String> thirdParties = new LinkedHashMap<>();

    public static AccountInfo parseAccountInfo(String json) {
        if (TextUtils.isEmpty(json)) return null;
        try {
            AccountInfo info = new Gson().fromJson(json, AccountInfo.class);
            // Example: {"name":"a"} parses but has no userId, so it yields null rather than a
            // half-filled account.
            return info == null || TextUtils.isEmpty(info.userId) ? null : info;
        } catch (Exception e) {
            return null;
        }
    }

    public String toJson() {
        return new Gson().toJson(this);
    }

    public boolean hasBoundEmail() {
        return !TextUtils.isEmpty(email);
    }

    public boolean hasBoundMobile() {
        // A mobile kept only in encrypted form still counts as bound.
        return !TextUtils.isEmpty(mobile) || !TextUtils.isEmpty(encryptMobile);
    }

    public boolean hasEmailVerified() {
        // The verified flag alone is not enough; the email must also be present.
        return hasBoundEmail() && emailVerified;
    }

    public boolean hasBoundTo(String platform) {
        // thirdParties becomes null when the JSON carries an explicit null for it, hence the null
        // checks here and in the methods below.
        return thirdParties != null && thirdParties.containsKey(platform);
    }

    public boolean hasBoundOtherThirdParty() {
        return thirdParties != null && !thirdParties.isEmpty();
    }

    /** Bound to any way of signing in back: a passport or a third party. */
    public boolean hasBoundToChannel() {
        return hasBoundEmail() || hasBoundMobile() || hasBoundOtherThirdParty();
    }

    public String getThirdPartyName(String platform) {
        return thirdParties == null ? null : thirdParties.get(platform);
    }

    public Map<String, String> getThirdParties() {
        return thirdParties;
    }

    public String getUserId() {
        // A missing id reads as an empty string, so callers can compare it without a null check.
        return userId == null ? "" : userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getIdentifyType() {
        return identifyType;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEncryptMobile() {
        return encryptMobile;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public boolean isGuest() {
        return guest;
    }

    public boolean getCanAutoLogin() {
        return canAutoLogin;
    }

    public void setCanAutoLogin(boolean canAutoLogin) {
        this.canAutoLogin = canAutoLogin;
    }

    public boolean isShowRedHot() {
        return showRedHot;
    }

    public String getInheritcode() {
        return inheritcode;
    }

    public void setInheritcode(String inheritcode) {
        this.inheritcode = inheritcode;
    }

    public String getToken() {
        return token;
    }

    public String getSgdid() {
        return sgdid;
    }
}
