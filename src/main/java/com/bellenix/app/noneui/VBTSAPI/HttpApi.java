/*
 * Serves as the base of each server call. A subclass constructor fills reqParams, an HttpConn and
 * a CommonRspParams. run() then sends the request and parses the JSON reply into the response
 * object. On success it syncs local data, and it posts the result code to any Handler registered
 * through needReport. setParams sends the login keys in the URL and all other keys through the
 * connection's setParam. The static helpers turn return codes into user messages and apply server
 * timestamps to outings, groups and tasks. execute updates MyApplication.hasAccount, and that flag
 * also picks the fallback text in getErrorStr.
 */
package com.bellenix.app.noneui.VBTSAPI;

import android.os.Handler;
import android.os.Message;

import com.bellenix.app.noneui.BmsObject;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.AppSettings;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.group.BmsGroup;
import com.bellenix.app.noneui.huodong.Outting;
import com.bellenix.app.noneui.task.CommonTask;
import com.bellenix.app.util.Logger;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpApi implements Runnable {
    public static final int RET_OK                    = 0;
    public static final int RET_PART_RETURNED         = 1;
    public static final int RET_UNKNOWN               = 100;
    public static final int RET_INVALID_PARAM         = 101;
    public static final int RET_INVALID_CID           = 102;
    public static final int RET_INVALID_UID           = 103;
    public static final int RET_INVALID_SIG           = 104;
    public static final int RET_INVALID_LOGIN         = 200;
    public static final int RET_INVALID_TOKEN        = 201;
    public static final int RET_NEED_RELOGIG          = 202;
    public static final int RET_NEED_UPGRADE          = 203;
    public static final int RET_TOO_FAST_REQPWDCODE   = 204;
    public static final int RET_RESET_PWD_FAIL        = 205;
    public static final int RET_INVALID_PROTOCOL      = 301;
    public static final int RET_INVALID_API           = 302;
    public static final int RET_INVALID_ACCESS        = 303;
    public static final int REJECT_INVALID_UID        = 401;
    public static final int REJECT_DUE_TO_ALREADY_FRIEND        = 402;
    public static final int RET_QUIT_OUTING_ERR        = 712;
    public static final int RET_INVALID_REQ           = 1001;
    public static final int RET_REJECTED              = 1002;
    public static final int RET_SYSTEM_ERR            = 99;

    public static String getErrorStr(int retCode)
    {
        String result = "";

        // Codes with no case, including RET_OK, fall to the default branch, whose text depends on
        // two flags. The literal case 1 has the same value as RET_PART_RETURNED.
        switch(retCode)
        {
            case HttpApi.RET_INVALID_PARAM:
                result = "输入错误信息，请检查后再试";
                break;
            case HttpApi.RET_INVALID_CID:
                result = "非正版授权应用，请尽快卸载";
                break;
            case HttpApi.RET_INVALID_UID:
                result =  "用户识别失败，请重新登录";
                break;
            case HttpApi.RET_INVALID_SIG:
                result =  "老版本应用，为保证数据安全性，请下载最新版本";
                break;
            case HttpApi.RET_INVALID_LOGIN:
                result =  "登录失败，请检查密码或登录名";
                break;
            case HttpApi.RET_INVALID_TOKEN:
            case HttpApi.RET_NEED_RELOGIG:
                result = "登录信息已失效，请重新登录";
                break;
            case HttpApi.RET_NEED_UPGRADE:
                result =  "当前版本不兼容,需要升级到新版本";
                break;
            case HttpApi.RET_TOO_FAST_REQPWDCODE:
                result =  "正在处理中，请勿频繁重置密码";
                break;
            case HttpApi.RET_RESET_PWD_FAIL:
                result =  "重置密码失败，请重试";
                break;
            case HttpApi.RET_SYSTEM_ERR:
                result =  "目前无法接收相关数据，正在调查中，请稍后再试";
                break;
            case 1:
                result =  "无查询权限";
                break;
            case HttpApi.RET_INVALID_PROTOCOL:
            case HttpApi.RET_INVALID_API:
                result =  "版本不匹配，请下载最新版本";
                break;
            case HttpApi.REJECT_INVALID_UID:
                result = "无法找到该用户";
                break;
            case HttpApi.REJECT_DUE_TO_ALREADY_FRIEND:
                result = "已是好友";
                break;
            case HttpApi.RET_INVALID_ACCESS:
                result = "无访问权限";
                break;
            case HttpApi.RET_REJECTED:
                result =  "操作请求被服务器拒绝，请稍后再试";
                break;
            case HttpApi.RET_INVALID_REQ:
                result =  "无访问权限或版本不匹配，请下载最新版本";
                break;
            case HttpApi.RET_QUIT_OUTING_ERR:
                result =  "已分配任务或产生账单";
                break;
            default:
                // autoLoginEnabled is checked first, so hasAccount only matters when auto login is
                // on. execute sets hasAccount to false on a connection error.
                if(!MyApplication.autoLoginEnabled){
                    result =  "无网络连接，请确认有可用网络";
                }else if(!MyApplication.hasAccount){
                    result =  "无法连接INTERNET，请确认有可用网络";
                }else{
                    result =  "网络不稳定,请稍后再试";
                }
                break;
        }

        return result;
    }

    public int getRetCode() {
        return retCode;
    }

    /**
     * Subclasses override this to hand their object to the Handler. When it returns null, run()
     * sends rspParams.error instead.
     */
    public Object getRetObj() {
        return null;
    }

    protected void setMultipleTS(JSONArray timestamp, boolean object_inited, String tag,
                                 Outting ot, CommonTask tk, BmsGroup grp) {
        if (timestamp == null || timestamp.length() <= 0) {
            return;
        }

        // The outing is resolved in this order: the given outing, then the task's outing, then the
        // group's outing. The last two are looked up in DataStore.activities by outingId. If none
        // resolves, nothing is refreshed.
        if (ot == null) {
            if (tk != null) {
                ot = (Outting) DataStore.activities.get(tk.outingId);
                if (ot == null) {
                    Logger.log(Logger.levelError, tag, String.format("tid: %d => oit %d, but My.mOuttings.get null",
                            tk.getObjId(), tk.outingId));
                    return;
                }
            } else if (grp != null) {
                ot = (Outting) DataStore.activities.get(grp.outingId);
                if (ot == null) {
                    Logger.log(Logger.levelError, tag, String.format("gid: %d => oit %d, but My.mOuttings.get null",
                            grp.getObjId(), grp.outingId));
                    return;
                }
            } else {
                Logger.log(Logger.levelError, tag, " ot, tk, grp are all null");
                return;
            }
        }

        // Each entry is handled on its own, and a JSONException only logs and moves on to the next
        // entry. a_ts refreshes the outing. g_ts and t_ts refresh the outing's group or task whose
        // id equals type_id. Other types, and ids the outing does not hold, are ignored. For
        // example, an entry with type g_ts and type_id 5 refreshes group 5.
        for (int j = 0; j < timestamp.length(); j++) {
            try {
                JSONObject ats = timestamp.getJSONObject(j);

                if (ats.getString("type").compareTo("a_ts") == 0) {
                    ot.refreshTimeStamp(ats.getLong("ts"), object_inited);
                } else if (ats.getString("type").compareTo("g_ts") == 0) {
                    BmsGroup grp1 = ot.getGroup(ats.getInt("type_id"));
                    if (grp1 != null) {
                        grp1.refreshTimeStamp(ats.getLong("ts"), object_inited);
                    }
                } else if (ats.getString("type").compareTo("t_ts") == 0) {
                    CommonTask tk1 = (CommonTask) ot.getTask(ats.getInt("type_id"));
                    if (tk1 != null) {
                        tk1.refreshTimeStamp(ats.getLong("ts"), object_inited);
                    }
                }
            } catch (JSONException e) {
                Logger.log(Logger.levelError, tag, "timestamp error: " + timestamp.toString());
            }
        }

    }

    final int VERSION = 1;
    final boolean SECURITY = false;

    /**
     * conn, API, reqParams and rspParams are set by a subclass constructor before run(). hdr and
     * what come from needReport. retCode holds the last code given to report().
     */
    HttpConn conn;
    String 	API;
    Handler hdr;
    int what;
    /**
     * Its joined picture URLs replace the value of any picture key in setParams. When it is null,
     * those keys are dropped.
     */
    BmsObject picObj;
    int retCode;
    CommonRspParams rspParams;
    final HttpApi$MapStrArray reqParams;

    public HttpApi() {
        hdr = null;
        conn = null;
        API = null;
        what = -1;
        picObj = null;
        retCode = 0;
        reqParams = new HttpApi$MapStrArray(this);
        rspParams = null;
    }

    /**
     * Only the first entry's ts is applied, to obj. Its type is not checked. On a parse error obj
     * is left as it was.
     */
    protected void setSingleTS(BmsObject obj, boolean object_inited, JSONArray timestamp, String tag) {
        if (timestamp == null || timestamp.length() <= 0) {
            return;
        }

        JSONObject ats;
        try {
            ats = timestamp.getJSONObject(0);
            obj.refreshTimeStamp(ats.getLong("ts"), object_inited);
        } catch (JSONException e) {
            Logger.log(Logger.levelWarn, tag, "timestamp error: " + timestamp.toString());
        }
    }

    // Fills every public field of rParams from the JSON member of the same name.
    boolean parseRsp(String json, CommonRspParams rParams) {
        // Starting from RET_UNKNOWN means a null or unparsable reply cannot keep a RET_OK left by
        // an earlier call.
        rParams.ret = RET_UNKNOWN;

        try {
            if(json != null){
                JSONObject rsp = new JSONObject(json);
                Field[] fields = rParams.getClass().getFields();
                String name;
                Class<?> type;

                for(int i = 0; i < fields.length; i++ ){
                    name = fields[i].getName();
                    type = fields[i].getType();

                    // isNull is true both for a missing member and for JSON null, so such fields
                    // keep their current value.
                    if ( rsp.isNull(name) ) {
                        continue;
                    }

                    // Fields whose type name contains Long get getLong, so even a small number is
                    // stored as a Long. Every other field gets the raw value from opt, for example
                    // a JSONArray for group_list.
                    if(type.getName().contains("Long")) {
                        Long val = rsp.getLong(name);
                        fields[i].set(rParams, val);
                    }else{
                        Object o = rsp.opt(name);
                        fields[i].set(rParams, o);
                    }
                }
                // A null json skips this block and reaches the final return false.
                return true;
            }
        } catch (JSONException e) {
            Logger.log(Logger.levelWarn, "HttpApi", "parseRsp() JSONException: " + e.getMessage());
            return false;
        } catch (IllegalAccessException e) {
            Logger.log(Logger.levelWarn, "HttpApi", "parseRsp() IllegalAccessException: " + e.getMessage());
            return false;
        }

        return false;
    }

    void setParams(HttpConn conn) {
        String key;
        String val;

        // Pairs are sent in insertion order. A null value drops its pair, so a null notify_content
        // is not sent.
        for (int i = 0; i < reqParams.size(); i++) {
            key = reqParams.keyAt(i);
            val = reqParams.valueAt(i);

            if (val == null) {
                continue;
            }

            // These four keys go into the URL query string. The other keys go through setParam.
            if (key.compareTo("cid") == 0 ||
                    key.compareTo("sig") == 0 ||
                    key.compareTo("uid") == 0 ||
                    key.compareTo("token") == 0)
            {
                conn.setUrlParam(key, val);
            } else if ((key.compareTo("activity_picture_url") == 0 ||
                    key.compareTo("group_picture_url") == 0 ||
                    key.compareTo("bill_picture_url") == 0 ||
                    key.compareTo("img_url") == 0) )
            {
                // For picture keys the stored value is ignored and picObj's joined URLs are sent
                // instead. The key is dropped when picObj is null or the join returns null.
                if (picObj == null) {
                    continue;
                }

                val = picObj.joinPicUrls(true);

                if (val == null) {
                    continue;
                }

                conn.setParam(key, val);
            } else {
                conn.setParam(key, val);
            }
        }
    }

    boolean execute(HttpConn conn, CommonRspParams rParams) {
        String rspJsonStr;
        boolean ret;

        ret = false;

        // setParams has to run before perform, because it extends the URL and supplies the
        // parameters that perform sends.
        setParams(conn);

        rspJsonStr = conn.perform();
        if (MyApplication.debugLogging) {
            Logger.log(Logger.levelDebug, "httpapi", String.format("response: %s", rspJsonStr));
        }
        if (rspJsonStr == null) {
            Logger.log(Logger.levelCritical, API, "Execute() return rspJsonStr null");
        } else {
            // perform reports failures as sentinel strings. A connection error sets hasAccount to
            // false. URL and non-200 errors skip parsing, so rParams.ret keeps its earlier value.
            // Any other text counts as a reply: it sets hasAccount to true and is parsed.
            switch (rspJsonStr) {
                case HttpConn.RET_CONN_ERROR:
                    MyApplication.hasAccount = false;
                    break;
                case HttpConn.RET_URL_ERROR:
                case HttpConn.RET_NONE_HTTP_OK:
                    break;
                default:
                    MyApplication.hasAccount = true;
                    if (!parseRsp(rspJsonStr, rParams)) {
                        Logger.log(Logger.levelWarn, API, "Execute() parseRsp return false.");
                        return ret;
                    }
                    break;
            }

            // Only a parsed ret equal to RET_OK returns true. For example, a reply with ret 201
            // returns false, and run() then reports 201.
            if (rParams.ret == null || rParams.ret != RET_OK) {
                Logger.log(Logger.levelWarn, API, String.format("Execute() return not RET_OK:  %d. %s", rParams.ret, rParams.error));
            } else {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * This must be called before run() for a message to be posted. what becomes the Message's what
     * field.
     */
    void needReport(Handler hdr, int what) {
        this.hdr = hdr;

        this.what = what;

    }

    void report(int retCode, int retLevel, Object retObj) {
        this.retCode = retCode;

        if (hdr != null) {
            Message msg;

            // The message carries retCode as arg1, retLevel as arg2 and retObj as obj.
            msg = hdr.obtainMessage(this.what, retCode, retLevel, retObj);

            msg.sendToTarget();
        }

        // Clearing hdr means each needReport yields at most one message. RET_INVALID_TOKEN also
        // starts a new login, whether or not a handler was set.
        hdr = null;
        if(this.retCode == RET_INVALID_TOKEN){
            MyApplication.getInstance().redoLogin(true, false);
        }
    }

    @Override
    public void run() {
        boolean ret;
        int level = 0;

        // doSync runs only after execute succeeds. On failure, DataStore.handleFailure gives the
        // level that is sent as arg2.
        ret = execute(conn, rspParams);

        if (ret) {
            rspParams.doSync();
        } else {
            level = DataStore.handleFailure(this);
        }

        Object retObj = getRetObj();

        if (retObj == null) {
            retObj = rspParams.error;
        }

        // The code reported is the parsed ret, or its earlier value when nothing was parsed.
        report(rspParams.ret, level, retObj);
        return;
    }

    void setCommonReqParams() {
        AppSettings me = MyApplication.getUserSession();

        // These four keys are the ones setParams moves into the URL.
        reqParams.put("cid", me.getCid());
        reqParams.put("sig", me.getSig());
        reqParams.put("token", me.getToken());
        reqParams.put("uid", String.valueOf(me.getUid()));
    }
}
