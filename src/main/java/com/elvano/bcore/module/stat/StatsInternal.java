/*
 * Sends one analytics event as a form POST to the configured stats endpoints without waiting for
 * the reply, which is only logged.
 */
package com.elvano.bcore.module.stat;

import com.elvano.bcore.base.BCoreHttp;
import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.base.BCoreUrls;

import java.util.HashMap;
import java.util.Map;

/**
 * 统计上报
 */
public class StatsInternal {
    private static final StatsInternal mInstance = new StatsInternal();

    public static StatsInternal getInstance() {
        return mInstance;
    }

    public void report(final String event, String desc, String detail, Map<String, String> data) {
        BCoreLog.d("report: " + event + ", " + desc + ", " + detail);
        // The caller's map is copied, so it is not modified, and it must be non-null. Entries
        // named event, desc or detail in it are overwritten by the arguments.
        Map<String, String> params = new HashMap<String, String>(data);
        params.put("event", event);
        params.put("desc", desc);
        params.put("detail", detail);
        // The send happens on its own thread, so report returns at once. A null desc or detail is
        // sent as an empty value by the encoder.
        new BCoreHttp().send(BCoreHttp.BCoreHttpMethod.POST, BCoreUrls.getInstance().getStatsUrls(), params, new BCoreHttp.BCoreHttpListener() {
            @Override
            public void onResult(String result) {
                BCoreLog.d("report " + event + " 结果: " + result);
            }
        });
    }
}
