/*
 * Builds endpoint lists by appending fixed API paths to each base URL read from configuration.
 * Each getter reads the configuration again and returns a new array, which the caller may change
 * freely.
 */
package com.elvano.bcore.base;

import com.elvano.bcore.module.config.ConfigHandler;

/**
 * 服务器地址，基础地址来自配置 https_urls（逗号分隔，按顺序尝试）
 */
public class BCoreUrls {
    private static final BCoreUrls mInstance = new BCoreUrls();

    public static BCoreUrls getInstance() {
        return mInstance;
    }

    public String[] getHttpsUrls() {
        String urls = ConfigHandler.getInstance().getConfigInfo("https_urls", "").trim();
        // The trim and the split pattern drop spaces around commas: " a , b " gives ["a", "b"]. A
        // missing or blank setting gives an empty array rather than [""].
        return urls.isEmpty() ? new String[0] : urls.split("\\s*,\\s*");
    }

    public String[] getLoginVerifyUrls() {
        return withPath("/Api/Login/verify");
    }

    public String[] getOrderIDUrls() {
        return withPath("/Api/Pays/getOrderId");
    }

    public String[] getUserAgreementUrls() {
        return withPath("/Api/User/agreement");
    }

    public String[] getStatsUrls() {
        return withPath("/Api/Stats/report");
    }

    private String[] withPath(String path) {
        String[] urls = getHttpsUrls();
        for (int i = 0; i < urls.length; i++) {
            // The path is appended as is, so a base ending in "/" yields a double slash, as in
            // "h/" + "/Api/..." = "h//Api/...".
            urls[i] = urls[i] + path;
        }
        return urls;
    }
}
