/*
 * Issues the platform backend requests: login verification, order creation, order listing and
 * consuming, the payment check endpoints and the user-agreement fetch, plus building an
 * RSA-encrypted token. Every method is static and gathers its inputs from the PlatformData
 * singleton, ConfigHandler and AppUtils. As a result, the account, server and role sent by
 * getOrderList and consumeOrder are whatever login and role updates last stored. loginVerify,
 * getOrderId, orderFinishCheck, orderListCheck and getUserAgreementUrl report back through a
 * passed callback, PlatformCallback or stored preferences. getOrderList and consumeOrder call
 * sendSync and return the raw response text, or null when no HTTPS base URL is configured.
 */
package com.mellerel.bcore.platform.internal;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.mellerel.bcore.platform.PlatformCallback;
import com.mellerel.bcore.platform.PlatformHandler;
import com.mellerel.bcore.platform.PlatformModule;
import com.mellerel.bcore.platform.internal.callback.IOrderCallback;
import com.mellerel.bcore.platform.internal.callback.IVerifyCallback;
import com.mellerel.bcore.platform.internal.data.GameParams;
import com.mellerel.framework.constant.PreferenceTools;
import com.mellerel.framework.queue.QueueUtil;
import com.elvano.android.framework.CryptUtils;
import com.elvano.bcore.base.BCoreHttp;
import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.base.BCoreModuleManager;
import com.elvano.bcore.base.BCoreUrls;
import com.elvano.bcore.module.config.ConfigHandler;
import com.elvano.bcore.module.stat.StatsInternal;
import com.elvano.bcore.utils.AppUtils;
import com.elvano.bcore.utils.EncryptUtils;
import com.elvano.bcore.utils.ProgressBarUtil;
import com.elvano.bcore.utils.UesBase64;
import com.elvano.bcore.utils.UesUtils;

import java.io.ByteArrayOutputStream;
import java.security.PublicKey;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformHttp {
    
    /**
     * 登录验证
     */
    public static void loginVerify(final String user_id, String token, final IVerifyCallback callBack) {
        BCoreLog.d("loginVerify");

        // 统计
        StatsInternal.getInstance().report("LoginVerify", "调用登录验证接口", user_id, PlatformData.getInstance().getStatsData());
        // 打开progress
        BCoreLog.d("loginVerify: 打开progressBar");
        // The progress bar opened here is hidden again only inside onResult, after parsing and
        // whatever the resulting status.
        ProgressBarUtil.showProgressBar(PlatformModule.getInstance().getActivity());
        
        // http拼接部分
        BCoreLog.d("loginVerify: 开始拼接http参数");
        Map<String, String> loginParam = new HashMap<String, String>();
        loginParam.put("user_id", user_id);
        loginParam.put("token", token);
        // The device data is sent as Base64 of the string's bytes in the platform default charset.
        loginParam.put("data", CryptUtils.base64Encode(AppUtils.getDeviceData().getBytes()));
        // 打印登录参数名
        BCoreLog.d("loginParam=" + loginParam.keySet());
        
        // http开始后的回调
        String[] url  = BCoreUrls.getInstance().getLoginVerifyUrls();
        BCoreLog.d("loginVerify: 拼接完毕，开始http请求");
        Map<String, String> headParam = new HashMap<String, String>();
        // The X-Game-Id header takes the yz_game_id config value through getStatsData, which
        // builds the whole stats map to supply this one entry.
        headParam.put("X-Game-Id", PlatformData.getInstance().getStatsData().get("game_id"));
        new BCoreHttp().send(BCoreHttp.BCoreHttpMethod.POST, url, headParam, loginParam, new BCoreHttp.BCoreHttpListener() {
            
            @Override
            public void onResult(String result) {
                BCoreLog.d("loginVerify: http回调");
                // json解析后回调给游戏
                int status;
                String msg;
                try {
                    JSONObject json = new JSONObject(result);
                    BCoreLog.d("loginVerify: 开始解析static msg");
                    status = json.getInt("status");
                    msg = json.getString("msg");
                    
                } catch (Exception e) {
                    msg = Log.getStackTraceString(e);
                    BCoreLog.d("loginVerify: 登录验证失败");
                    status = -123;
                }

                // 关闭progress
                ProgressBarUtil.hideProgressBar(PlatformModule.getInstance().getActivity());
                // 登录验证失败(status != 1)
                if(status != 1){
                    // Status 429 also opens a queue dialog on the UI thread that cannot be
                    // cancelled by the user. Other failure statuses only pass status and msg on to
                    // the callback.
                    if(status == 429){
                        // 弹出排队界面
                        PlatformModule.getInstance().getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                final Activity activity = BCoreModuleManager.getInstance().getActivity();
                                QueueUtil builder =new QueueUtil(activity);
                                builder.setCancelable(false);
                                builder.setCanceledOnTouchOutside(false);
                                // The dialog is built before this check, but it is shown only
                                // while an activity exists and is not finishing.
                                if (activity != null && !activity.isFinishing()) {
                                    builder.shows();
                                }
                            }
                        });
                    }
                }else{
                    BCoreLog.d("loginVerify: 登录验证成功");
                    // On success the callback receives the whole response text instead of just
                    // msg.
                    msg = result;
                }

                // 将结果回调给游戏
                if(callBack != null) {
                    BCoreLog.d("loginVerify: 开始调用httpcallback");
                    callBack.onFinish(status, msg);
                }

                BCoreLog.d("loginVerify: 关闭progressBar");
            }
        });
    }
    
    /**
     * 获取订单ID 
     */
    public static void getOrderId(
      final float amount, String user_id, String payment_sdk_id, String server_id, int channelId,
      String device_id, String product_id, String product_name,
      String game_role_id, String time, String custom_data, final IOrderCallback callBack)
    {
        BCoreLog.d("getOrderId");

        // http拼接部分
        Map<String, String> payParam = new HashMap<String, String>();
        payParam.put("user_id", user_id);
        payParam.put("osdk_conf_id", ConfigHandler.getInstance().getConfigInfo("osdk_conf_id", ""));
        payParam.put("payment_sdk_id", payment_sdk_id);
        payParam.put("server_id", server_id);
        // A channelId of 0 means none was given, so the channel is read from the current activity.
        // For example, 0 uses the AppUtils value and 12 sends "12".
        payParam.put("channel_id", channelId != 0 ? String.valueOf(channelId) : AppUtils.getChannelId(PlatformModule.getInstance().getActivity()));
        // String.valueOf on a float always includes a decimal part, e.g. 6f is sent as "6.0".
        payParam.put("amount", String.valueOf(amount));
        payParam.put("device_id", device_id);
        payParam.put("version", "1.0");
        payParam.put("product_id", product_id);
        payParam.put("product_name", product_name);
        payParam.put("game_role_id", game_role_id);
        payParam.put("time", time);
        payParam.put("custom_data", custom_data);
        payParam.put("data", CryptUtils.base64Encode(AppUtils.getDeviceData().getBytes()));

        // scheme_id is sent only when it is configured to a non-empty value.
        if(!ConfigHandler.getInstance().getConfigInfo("scheme_id", "").equals("")) {
            payParam.put("scheme_id", ConfigHandler.getInstance().getConfigInfo("scheme_id", ""));
        }
        BCoreLog.d("payParam=" + payParam.toString());
        
        // http开始后的回调
        String[] url   = BCoreUrls.getInstance().getOrderIDUrls();
        BCoreLog.d("getOrderId: 拼接http参数结束，开始http请求");
        new BCoreHttp().send(BCoreHttp.BCoreHttpMethod.POST, url, payParam, new BCoreHttp.BCoreHttpListener() {
            
            @Override
            public void onResult(String result) {
                BCoreLog.d("getOrderId: http回调");
                // json解析后回调给游戏
                int status;
                String msg = "";
                String orderid = "";
                try {
                    JSONObject json = new JSONObject(result);
                    BCoreLog.d("getOrderId: 开始解析static msg orderid");
                    status = json.getInt("status");
                    if(status == 1) {
                        orderid = json.getString("orderId");
                    } else {
                        BCoreLog.d("getOrderId: 获取订单号失败");
                        msg = json.getString("msg");
                    }
                } catch (JSONException e) {
                    BCoreLog.d("getOrderId: 解析崩溃获取订单号失败");
                    status = -140;
                    msg = e.getMessage();
                }
                BCoreLog.d("json result :" + result + ",status=" + status + ", msg=" + msg);
                // 将结果回调给游戏
                if(callBack != null) {
                    BCoreLog.d("getOrderId: http回调");
                    // The callback gets the raw response whenever that is non-empty, and falls
                    // back to msg only for a null or empty result. So even on a failure status the
                    // caller sees the full response text.
                    callBack.onFinish(status, TextUtils.isEmpty(result) ? msg : result, orderid);
                }
            }
        });
    }
    
    /**
     * 获取所有订单 
     */
    public static String getOrderList(String gameId, String sdkId) {
        BCoreLog.d("getOrderList");

        String strResult = null;

        String[] url = BCoreUrls.getInstance().getHttpsUrls();
        // Only the first configured HTTPS base URL is used; with none configured, null is returned
        // without sending a request.
        if (url == null || url.length <= 0) {
            return strResult;
        }

        StringBuffer urlBuffer = new StringBuffer();
        urlBuffer.append(url[0]).append("/Api/Enquiry/getOrderList_C");

        // http拼接部分
        Map<String, String> urlMap = new HashMap<String, String>();
        GameParams gameParams = PlatformData.getInstance().getGameData();
        urlMap.put("gameId", gameId);
        // The sdkId field carries the login SDK id from PlatformHandler, while this method's sdkId
        // argument is sent as configId.
        urlMap.put("sdkId", PlatformHandler.getInstance().getLoginSdkId());
        urlMap.put("configId", sdkId);
        urlMap.put("userId", gameParams.getAccountId());
        urlMap.put("serverId", gameParams.getServerId());
        urlMap.put("roleId", gameParams.getRoleId());
        // The time is sent in whole seconds, e.g. 12,345 ms becomes "12".
        urlMap.put("time", (System.currentTimeMillis() / 1000) + "");

        // The request runs synchronously, and the raw response string goes back unparsed to the
        // caller.
        strResult = new BCoreHttp().sendSync(BCoreHttp.BCoreHttpMethod.POST, urlBuffer.toString(), urlMap);

        return strResult;
    }
    
    /**
     * 消耗订单
     */
    public static String consumeOrder(String gameId, String sdkId, String orderId) {
        BCoreLog.d("consumeOrder");

        String strResult = null;

        String[] url = BCoreUrls.getInstance().getHttpsUrls();
        if (url == null || url.length <= 0) {
            return strResult;
        }

        StringBuffer urlBuffer = new StringBuffer();
        // Uses the same parameters as getOrderList plus orderId, sent to the finish endpoint under
        // the first HTTPS base URL.
        urlBuffer.append(url[0]).append("/Api/Enquiry/finishOrder_C");

        // http拼接部分
        Map<String, String> urlMap = new HashMap<String, String>();
        GameParams gameParams = PlatformData.getInstance().getGameData();
        urlMap.put("gameId", gameId);
        urlMap.put("sdkId", PlatformHandler.getInstance().getLoginSdkId());
        urlMap.put("configId", sdkId);
        urlMap.put("userId", gameParams.getAccountId());
        urlMap.put("serverId", gameParams.getServerId());
        urlMap.put("roleId", gameParams.getRoleId());
        urlMap.put("orderId", orderId);
        urlMap.put("time", (System.currentTimeMillis() / 1000) + "");

        strResult = new BCoreHttp().sendSync(BCoreHttp.BCoreHttpMethod.POST, urlBuffer.toString(), urlMap);

        return strResult;
    }

    /**
     * 用公钥分段加密token，并拼接配置id、渠道id和时间戳后base64编码
     */
    public static String generateToken(String token) {
        int blockCount = 0;
        BCoreLog.d("generateToken");
        PublicKey publicKey = UesUtils.getPublicKeyFromBase64String(PlatformConst.PUBLIC_KEY);
        String encryptedKey;
        try {
            int length = token.getBytes().length;
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // RSA 每段最多加密245字节
            for (int offset = 0; length - offset > 0; offset = blockCount * 245) {
                byte[] block;
                if (length - offset <= 245) {
                    block = UesUtils.encryptRSAEx(token.getBytes("UTF-8"), offset, length - offset, publicKey);
                } else {
                    block = UesUtils.encryptRSAEx(token.getBytes("UTF-8"), offset, 245, publicKey);
                }
                outputStream.write(block, 0, block.length);
                blockCount++;
            }
            byte[] encrypted = outputStream.toByteArray();
            outputStream.close();
            encryptedKey = UesBase64.encode(encrypted);
            BCoreLog.d("encryptedKey=" + encryptedKey);
        } catch (Exception e) {
            BCoreLog.w(Log.getStackTraceString(e));
            // Any failure during encryption makes the method return "" instead of throwing.
            return "";
        }
        // The returned token is Base64 of "encryptedKey&osdk_conf_id&channelId&seconds", so the
        // RSA output ends up Base64-encoded twice.
        String result = EncryptUtils.toBase64fromString(encryptedKey + "&"
                + ConfigHandler.getInstance().getConfigInfo("osdk_conf_id", "") + "&"
                + AppUtils.getChannelId(PlatformModule.getInstance().getActivity()) + "&"
                + System.currentTimeMillis() / 1000L);
        BCoreLog.d("generateToken finished");
        return result;
    }

    public static void orderFinishCheck(String orderId, String userId) {
        BCoreLog.d("orderFinishCheck");

        // The base URL comes from the pay_check_url config, with a built-in default when that is
        // unset.
        String orderUrl = ConfigHandler.getInstance().getConfigInfo("pay_check_url", "https://pay-check.example") + "/Api/Pays/Finish";

        // http拼接部分
        Map<String, String> urlMap = new HashMap<String, String>();
        urlMap.put("order_id", orderId);
        urlMap.put("user_id", userId);
        BCoreLog.d("Param=" + urlMap.toString());

        // http开始后的回调
        new BCoreHttp().send(BCoreHttp.BCoreHttpMethod.GET, orderUrl, urlMap, new BCoreHttp.BCoreHttpListener() {
            @Override
            public void onResult(String result) {
                // json解析后回调给游戏
                try {
                    JSONObject json = new JSONObject(result);
                    BCoreLog.d("getOrderId: 开始解析static msg orderid");
                    int status = json.getInt("status");
                    // The message is read from a "json" key, not "msg"; if that key is missing, an
                    // exception is thrown and handled by the catch below.
                    String message = json.getString("json");

                    PlatformCallback.getInstance().orderFinishCheckResult(message, status);

                } catch (Throwable e) {
                    // Catching Throwable means any failure, including a null result, is reported
                    // as status 0 with a fixed parse-failure message.
                    PlatformCallback.getInstance().orderFinishCheckResult("JSON数据解析失败", 0);
                }
            }
        });
    }

    public static void orderListCheck(String configId, String userId){

        BCoreLog.d("orderFinishCheck");

        String orderUrl = ConfigHandler.getInstance().getConfigInfo("pay_check_url", "https://pay-check.example") + "/Api/Pays/List";

        // http拼接部分
        Map<String, String> urlMap = new HashMap<String, String>();
        urlMap.put("osdk_config_id", configId);
        urlMap.put("user_id", userId);
        BCoreLog.d("Param=" + urlMap.toString());
        new BCoreHttp().send(BCoreHttp.BCoreHttpMethod.GET, orderUrl, urlMap, new BCoreHttp.BCoreHttpListener() {
            @Override
            public void onResult(String result) {
                // json解析后回调给游戏
                try {
                    JSONObject json = new JSONObject(result);
                    BCoreLog.d("getOrderId: 开始解析static msg orderid");
                    int status = json.getInt("status");
                    String message = json.getString("json");
                    // The receipts array is passed on as its JSON text. If it is missing, the
                    // whole result is reported as a failure with an empty list string.
                    JSONArray jsonArray = json.getJSONArray("receipts");

                    PlatformCallback.getInstance().orderListCheckResult(message, status, jsonArray.toString());

                } catch (Throwable e) {
                    PlatformCallback.getInstance().orderListCheckResult("JSON数据解析失败", 0, "");
                }
            }
        });

    }

    /**
     * 获取用户隐私信息
     */
    public static void getUserAgreementUrl(final Activity activity) {
        BCoreLog.d("getUserAgreementUrl");

        // Stores a default privacy version on first use, so the response handler always has a
        // stored version to compare against.
        if(TextUtils.isEmpty(PreferenceTools.getString(activity, "privacyVersion"))){
            PreferenceTools.saveString(activity,"privacyVersion","v1.0.0");
        }

        long currentTimeMillis = System.currentTimeMillis();
        long date_timeStamp = PreferenceTools.getLong(activity,"date_timeStamp");
        // The fetch runs at most once per 24 hours (86,400,000 ms). With a fetch stored at time T,
        // a call at T + 3 h returns here and one at T + 25 h proceeds. A stored -1 counts as never
        // fetched.
        if(date_timeStamp != -1 && (currentTimeMillis-date_timeStamp < 24*60*60*1000L) ){
            // 距离上一次获取的时间还未超过一天，无需获取
            BCoreLog.d("无需获取userAgreement ");
            return;
        }

        final String[] url  = BCoreUrls.getInstance().getUserAgreementUrls();
        if (url == null || url.length <= 0) {
            return;
        }

        HashMap<String, String> headMap = new HashMap<String, String>();
        new BCoreHttp().send(BCoreHttp.BCoreHttpMethod.GET, url, headMap, new BCoreHttp.BCoreHttpListener() {
            @Override
            public void onResult(String result) {
                BCoreLog.d("getUserAgreementUrl: http回调");
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    // Every field is read before the status check, so a response missing any of
                    // them throws and nothing is saved. The timestamp stays unchanged, and the
                    // next call tries again.
                    int status =  jsonObject.getInt("status");
                    String msg = jsonObject.getString("msg");
                    JSONObject services = jsonObject.getJSONObject("services");
                    String servicesUrl = services.getString("url");
                    JSONObject privacy = jsonObject.getJSONObject("privacy");
                    String privacyUrl = privacy.getString("url");
                    String version = privacy.getString("version");
                    BCoreLog.d( "getUserAgreementUrl: " + msg);
                    // 当状态为1时才回调成功
                    if (status == 1) {
                        BCoreLog.d("getUserAgreementUrl success");
                        // 将返回的url地址存储于本地。
                        PreferenceTools.saveString(activity, "services", servicesUrl);
                        PreferenceTools.saveString(activity, "privacy", privacyUrl);
                        String currentVersion = PreferenceTools.getString(activity,"privacyVersion");
                        // A null or unchanged version leaves the stored version and isRead as they
                        // were.
                        if ((version != null) && !version.equals(currentVersion)){
                            // 将版本号更换为当前获取到的版本号
                            PreferenceTools.saveString(activity,"privacyVersion",version);
                            // 标记用户需要重新同意
                            PreferenceTools.saveBoolean(activity,"isRead",false);
                        }

                        // The timestamp is saved only when status is 1, so after any other status
                        // the next call fetches again.
                        long current_timeStamp = System.currentTimeMillis();
                        // 保存当前时间戳
                        PreferenceTools.saveLong(activity,"date_timeStamp",current_timeStamp);
                    }
                } catch (Exception e) {
                    BCoreLog.d("获取用户隐私失败:" + Log.getStackTraceString(e));
                }
            }
        });

    }
}
