package com.bellenix.app.noneui.VBTSAPI;

/**
 * GET connection: parameters go on the query string.
 */
class HttpConnGet extends HttpConn {

    HttpConnGet(String api, int version, boolean sec) {
        super(api, version, sec);
        mMethod = GET;
    }

    @Override
    void setParam(String key, String value) {
        if (value == null) {
            return;
        }
        setUrlParam(key, value);
    }
}
