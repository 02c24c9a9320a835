package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.SettingsSnapshot;

/**
 * Asks for the latest app version. The reply fills a SettingsSnapshot: enabled = a newer version
 * exists, changed = prompt in a dialog (otherwise the upgrade is forced), name = new version name,
 * value = download URL, detail = description.
 */
public class MiscCheckVersion extends HttpApi implements Runnable {
    SettingsSnapshot obj;

    public MiscCheckVersion() {
        API = "/misc/check_version";
        obj = new SettingsSnapshot(MyApplication.getUserSession());

        setCommonReqParams();
        reqParams.put("cver", MyApplication.getInstance().getVersionName(false));
        reqParams.put("vcode", String.valueOf(MyApplication.getInstance().getVersionCode()));
        reqParams.put("device", "android");

        rspParams = new RspParams();
        conn = new HttpConnGet(API, 1, false);
    }

    @Override
    public Object getRetObj() {
        return obj;
    }

    class RspParams extends CommonRspParams {
        public Boolean new_version = null;
        public Boolean prompt = null;
        public String version_name = null;
        public String download_url = null;
        public String description = null;

        @Override
        void doSync() {
            obj.enabled = new_version != null && new_version;
            obj.changed = prompt == null || prompt;
            obj.name = version_name;
            obj.value = download_url;
            obj.detail = description;
        }
    }
}
