package com.bellenix.app.noneui.VBTSAPI;

/**
 * Base of every response: HttpApi.parseRsp fills the public fields by name, doSync applies them.
 */
abstract class CommonRspParams {
    public Integer ret = HttpApi.RET_UNKNOWN;
    public String error = null;

    CommonRspParams() {
    }

    abstract void doSync();
}
