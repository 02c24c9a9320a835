/*
 * Builds a request URL, sends one HTTP request with HttpURLConnection and returns the reply body
 * as a string. On failure it returns one of three sentinel strings instead. The constructor fixes
 * the scheme, host, API version and path. setUrlParam appends query parameters, and perform sends
 * the request using mMethod and the body in mContent. setParam is abstract, and this class never
 * fills mMethod or mContent except to clear mContent after each perform. Query parameters stay on
 * mUrlStr once added.
 */
package com.bellenix.app.noneui.VBTSAPI;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.util.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

abstract class HttpConn {
    /**
     * HttpApi.execute compares replies against these exact strings.
     */
    public static final String RET_CONN_ERROR   = "RET_CONN_ERROR";
    public static final String RET_URL_ERROR    = "RET_URL_ERROR";
    public static final String RET_NONE_HTTP_OK = "RET_NONE_HTTP_OK";

    final String HTTP = "http://";
    final String HTTPS = "https://";
    /**
     * The host comes from the bugle.domain system property, with a built-in default.
     */
    final String DOMAIN = System.getProperty("bugle.domain", "api.service.example/bugle");
    final int POST = 111;
    final int GET = 222;
    int mMethod;
    String mUrlStr ;
    String mContent = "";
    boolean  mEncryption;
    int 	 mUrlParamNum;
    HttpConn(String api, int version, boolean sec) {
        mEncryption = false;
        mUrlStr = HTTP;
        mUrlParamNum = 0;

        mEncryption = sec;
        if(mEncryption){
            mUrlStr = HTTPS;
        }
        mUrlStr += DOMAIN + "/api" + setVersion(version) + api;
    }

    String setVersion(int version){
        // Versions other than 1 and 2 fall back to /v1.
        String ver = "/v1";;
        switch(version){
            case 1:
                ver = "/v1";
                break;
            case 2:
                ver = "/v2";
                break;
            default:
                break;
        }

        return ver;
    }

    private void setMethod(HttpURLConnection conn) throws IOException {
        // A mMethod equal to neither POST nor GET sets nothing, which leaves HttpURLConnection at
        // its default GET.
        switch(mMethod) {
            case POST:
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                if (MyApplication.debugLogging) {
                    Logger.log(Logger.levelDebug, "HttpApi", conn.toString());
                }
                // An empty body is not written. writeBytes keeps only the low byte of each char,
                // so mContent must already be URL-encoded ASCII.
                if (mContent.length() != 0) {
                    DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                    dos.writeBytes(mContent);
                    dos.flush();
                    dos.close();
                    if (MyApplication.debugLogging) {
                        Logger.log(Logger.levelDebug, "HttpApi", "params: " + URLDecoder.decode(mContent, "UTF-8"));
                    }
                }
                break;
            case GET:
                conn.setRequestMethod("GET");
                if (MyApplication.debugLogging) {
                    Logger.log(Logger.levelDebug, "HttpApi", conn.toString());
                }
                break;
        }
    }
    String perform(){
        int ret;
        String rspStr;
        URL url = null;
        HttpURLConnection conn = null;

        try {
            url = new URL(mUrlStr);
        } catch (Exception e) {
            Logger.log(Logger.levelWarn, "HttpConn", "perform() URL exception: " + e.getMessage());
            return RET_URL_ERROR;
        }

        try {
            conn = (HttpURLConnection) url.openConnection();// 创建连接
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Connection", "close");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Accept", "application/json");
            // The connect timeout is 3 s and each read has 10 s. Going over either one throws, so
            // perform returns RET_CONN_ERROR.
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(10000);

            setMethod(conn);
            ret = conn.getResponseCode();
            // Any status other than 200 returns the sentinel without reading the body.
            if (ret != HttpURLConnection.HTTP_OK) {
                Logger.log(Logger.levelWarn, "HttpConn", "return is not HTTP_OK, but:  " + String.valueOf(ret));
                return RET_NONE_HTTP_OK;
            }
            BufferedInputStream in = new BufferedInputStream(conn.getInputStream());
            byte[] buff = new byte[5000];
            // Collect the raw bytes first so multi-byte characters split between reads decode correctly
            ByteArrayOutputStream body = new ByteArrayOutputStream();

            while ((ret = in.read(buff, 0, buff.length)) != -1) {
                body.write(buff, 0, ret);
            }
            // new String decodes the bytes with the platform default charset.
            rspStr = new String(body.toByteArray());

            in.close();
        }catch(Exception e){
            Logger.log(Logger.levelWarn, "HttpConn", "perform Exception: " + e.getMessage());
            return RET_CONN_ERROR;
        }finally {
            conn.disconnect();
            // mContent is cleared on every path, so a later perform on the same object does not
            // send the body again.
            mContent = "";
        }

        return rspStr;
    }
    void setUrlParam(String key, String value) {
        String char_and = "";

        // The first parameter starts the query with ?, and later ones are joined with &. For
        // example, cid=a then uid=7 give ?cid=a&uid=7.
        if (mUrlParamNum == 0) {
            mUrlStr += "?";
        } else {
            char_and = "&";
        }

        try {
            // Only the value is encoded, not the key. If encoding throws, the raw value is
            // appended.
            value = URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            Logger.log(Logger.levelWarn, "HttpConn", "setUrlParam() exception: " + e.getMessage());
        }

        char_and += key + "=" + value;
        mUrlStr += char_and;

        mUrlParamNum++;
    }
    /**
     * HttpApi.setParams calls this for every parameter that does not go in the URL.
     */
    abstract void setParam(String key, String value);
}
