/*
 * Form-encoding version of HttpConn: each non-null value is URL-encoded as UTF-8 and appended to
 * mContent as key=value, with pairs joined by '&'.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.util.Logger;

import java.net.URLEncoder;

/**
 * POST connection: parameters go into the form-encoded body (ASCII after encoding).
 */
class HttpConnPost extends HttpConn {

    HttpConnPost(String api, int version, boolean sec) {
        super(api, version, sec);
        mMethod = POST;
    }

    @Override
    void setParam(String key, String value) {
        // A null value is dropped, so its key does not appear in the body at all.
        if (value == null) {
            return;
        }
        try {
            value = URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            Logger.log(Logger.levelWarn, "HttpConnPost", "setParam() exception: " + e.getMessage());
        }
        if (mContent.length() != 0) {
            mContent += "&";
        }
        mContent += key + "=" + value;
    }
}
