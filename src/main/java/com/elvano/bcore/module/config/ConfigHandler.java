/*
 * Loads key-value settings once, as UTF-8, from a properties file on the classpath, when the class
 * is first used, and answers lookups with a fallback. If the file cannot be found, the failure is
 * only logged and every lookup returns its fallback.
 */
package com.elvano.bcore.module.config;

import com.elvano.bcore.base.BCoreLog;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 配置读取，配置文件 bcore_config.properties 随代码发布，只读取一次
 */
public class ConfigHandler {
    private static final ConfigHandler mInstance = new ConfigHandler();
    private final Properties mConfig = new Properties();

    private ConfigHandler() {
        try {
            // getResourceAsStream returns null when the file is absent. The InputStreamReader
            // constructor then throws, and the catch below handles it.
            InputStream in = ConfigHandler.class.getClassLoader().getResourceAsStream("bcore_config.properties");
            mConfig.load(new InputStreamReader(in, "UTF-8"));
            in.close();
        } catch (Exception e) {
            BCoreLog.w("读取配置失败: " + e);
        }
    }

    public static ConfigHandler getInstance() {
        return mInstance;
    }

    public String getConfigInfo(String key, String defValue) {
        // The fallback is used only for an absent key. A key present with an empty value returns
        // "".
        return mConfig.getProperty(key, defValue);
    }
}
