/*
 * Parses an authorisation result map. It takes resultStatus and result from the map and ignores
 * every other key. It then splits result on & and takes the auth_code and result_code pieces,
 * stripping their surrounding quotes when asked.
 */
package com.ralneria.coolplay.domain;

import android.text.TextUtils;

import java.util.Map;

/**
 * The result map of an Alipay authorisation (keys resultStatus, result, memo). result is a
 * "key=value&key=value" string holding result_code and auth_code.
 */
public class AuthResult {

    private String resultStatus;
    private String result;
    private String resultCode;
    private String authCode;

    /**
     * @param removeBrackets strip the quotes around the values of result
     */
    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        // A null map leaves all four fields null.
        if (rawResult == null) {
            return;
        }
        for (String key : rawResult.keySet()) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = rawResult.get(key);
            } else if (TextUtils.equals(key, "result")) {
                result = rawResult.get(key);
            }
        }
        // With no result string, resultCode and authCode stay null.
        if (TextUtils.isEmpty(result)) {
            return;
        }
        // For example, result_code=200&auth_code="ab" with removeBrackets true gives resultCode
        // 200 and authCode ab.
        for (String value : result.split("&")) {
            if (value.startsWith("auth_code")) {
                authCode = removeBrackets(getValue("auth_code=", value), removeBrackets);
            } else if (value.startsWith("result_code")) {
                resultCode = removeBrackets(getValue("result_code=", value), removeBrackets);
            }
        }
    }

    private String removeBrackets(String str, boolean remove) {
        if (remove && !TextUtils.isEmpty(str)) {
            if (str.startsWith("\"")) {
                // Removes only the leading quote; the check below then drops at most one trailing
                // quote.
                str = str.replaceFirst("\"", "");
            }
            if (str.endsWith("\"")) {
                str = str.substring(0, str.length() - 1);
            }
        }
        return str;
    }

    private String getValue(String header, String data) {
        // Returns everything after the header; for example, header auth_code= on auth_code=xy
        // gives xy.
        return data.substring(header.length());
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAuthCode() {
        return authCode;
    }
}
