/*
 * Holds one process-wide set of game session data: a GameParams object that login, payment and
 * role updates fill in, and that getStatsData and the HTTP helpers read later. The update methods
 * each write into whichever GameParams is current. clear swaps in a fresh GameParams, so values
 * read afterwards are its initial ones until the updates run again. getStatsData combines the
 * stored values with configuration, channel and module data into a flat string map used for stats
 * reports and request headers.
 */
package com.mellerel.bcore.platform.internal;

import android.text.TextUtils;

import com.mellerel.bcore.platform.PlatformHandler;
import com.mellerel.bcore.platform.PlatformModule;
import com.mellerel.bcore.platform.internal.data.GameParams;
import com.elvano.android.framework.JsonUtils;
import com.elvano.android.framework.json.JSONObject;
import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.module.config.ConfigHandler;
import com.elvano.bcore.repair.RepairOut;
import com.elvano.bcore.utils.AppUtils;
import com.elvano.bcore.utils.EncryptUtils;
import com.elvano.bcore.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据管理类
 */
public class PlatformData {
    /**
     * clear replaces this object rather than emptying it, so a reference obtained earlier from
     * getGameData keeps showing the old values.
     */
    private GameParams mGameParams;
    
    /**
     * Holder idiom: the singleton is built when this nested class is first initialized, which
     * happens on the first getInstance call, so construction is lazy and happens once.
     */
    private static class InstanceImpl {
        private static final PlatformData mInstance = new PlatformData();
    }
    
    private PlatformData() {
        mGameParams = new GameParams();
    }
    
    public static final PlatformData getInstance() {
        return PlatformData.InstanceImpl.mInstance;
    }

    public void clear() {
        mGameParams = new GameParams();
    }

    /**
     * 获取保存的游戏参数
     * @return game_params
     */
    public GameParams getGameData() {
        return mGameParams;
    }
    
    /**
     * 获取统计参数
     */
    public Map<String, String> getStatsData() {
        // Every value is a String, and null server or role fields become "", so readers of these
        // keys never get null.
        Map<String, String> data = new HashMap<String, String>();
        data.put("server_id", mGameParams.getServerId() != null ? mGameParams.getServerId() : "");
        data.put("account", mGameParams.getAccountId() != null ? mGameParams.getAccountId() : "");
        data.put("role_id", mGameParams.getRoleId() != null ? mGameParams.getRoleId() : "");
        data.put("role_name", mGameParams.getRoleName() != null ? mGameParams.getRoleName() : "");
        data.put("role_level", mGameParams.getRoleLevel() != null ? mGameParams.getRoleLevel() : "");
        data.put("os_config_id", ConfigHandler.getInstance().getConfigInfo("osdk_conf_id", ""));
        data.put("channel_id", AppUtils.getChannelId());
        data.put("framework_version", PlatformModule.getInstance().getModuleVersion());
        data.put("game_id", ConfigHandler.getInstance().getConfigInfo("yz_game_id", ""));
        // The same parameter map serves both lookups, with the second put overwriting "key". A
        // null result from either call is reported as "0".
        Map<String, Object> opParams = new HashMap<String, Object>();
        opParams.put("key", "opid");
        Object opId = RepairOut.invoke("com.elvano.bcore.module.elvano.ElvanoModule", "getValue", opParams);
        data.put("op_id", opId != null ? opId.toString() : "0");
        opParams.put("key", "opgameid");
        Object opGameId = RepairOut.invoke("com.elvano.bcore.module.elvano.ElvanoModule", "getValue", opParams);
        data.put("op_game_id", opGameId != null ? opGameId.toString() : "0");
        // vip_grade 为空时取 vip
        String vip_grade = mGameParams.getData("vip_grade", "");
        if(TextUtils.isEmpty(vip_grade)){
            data.put("vip_grade",mGameParams.getData("vip",""));
        }else{
            data.put("vip_grade",vip_grade);
        }
        data.put("login_sdk_id",PlatformHandler.getInstance().getLoginSdkId());
        data.put("osdk_game_id", ConfigHandler.getInstance().getConfigInfo("osdk_game_id", ""));
        
        BCoreLog.v("getStatsData: " + data);
        return data;
    }
    
    // 登录成功保存数据
    public void updateLoginData(String data) {
        JSONObject dataObj = JsonUtils.parseObject(data);
        // If data is not parseable JSON, nothing is changed.
        if (dataObj != null) {
            // 保存游戏返回的登录数据
            mGameParams.setLoginData(dataObj.getString("data"));
            // 取出平台账号信息
            String ticket = EncryptUtils.deBase64fromString(dataObj.getString("osdk_ticket"));
            // The osdk_ticket field is Base64-decoded and then parsed. If it is not JSON, the
            // login data saved above stays, but the account id and osdk user id keep their earlier
            // values.
            JSONObject ticketObj = JsonUtils.parseObject(ticket);
            if (ticketObj != null) {
                mGameParams.setAccountId(ticketObj.getString("user_id"));
                mGameParams.setOsdkUserId(ticketObj.getString("osdk_user_id"));
            }
        }
    }
    
    // 支付成功保存数据
    public void updatePayData(Map<String, Object> data) {
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            // Each entry is stored as a string, and a later payment with the same key overwrites
            // the earlier value.
            mGameParams.setData(entry.getKey(), StringUtil.toString(entry.getValue()));
        }
    }
    
    // 保存角色数据
    public void updateRoleData(Map<String, Object> data) {
        if (data != null) {
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                String key = entry.getKey();
                if ("server_id".equals(key)) {
                    mGameParams.setServerId(StringUtil.toString(entry.getValue()));
                } else if ("server_name".equals(key)) {
                    mGameParams.setServerName(StringUtil.toString(entry.getValue()));
                } else if ("role_id".equals(key)) {
                    mGameParams.setRoleId(StringUtil.toString(entry.getValue()));
                } else if ("role_name".equals(key)) {
                    mGameParams.setRoleName(StringUtil.toString(entry.getValue()));
                } else if ("level".equals(key)) {
                    mGameParams.setRoleLevel(StringUtil.toString(entry.getValue()));
                } else {
                    mGameParams.setData(key, StringUtil.toString(entry.getValue()));
                }
            }
        } else {
            // A null map only logs, and the existing role data is left unchanged.
            BCoreLog.d("data params is null, update failed");
        }
    }
}
