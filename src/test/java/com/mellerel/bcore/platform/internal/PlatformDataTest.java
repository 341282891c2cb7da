/*
 * Robolectric tests of the PlatformData singleton. They check how login responses fill GameParams,
 * and how role and pay maps feed both GameParams and the stats map. Each test starts from clear(),
 * because the singleton's state would otherwise carry over from one test to the next.
 */
package com.mellerel.bcore.platform.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mellerel.bcore.platform.internal.data.GameParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PlatformDataTest {
    private final PlatformData platformData = PlatformData.getInstance();

    @Before
    public void setUp() {
        platformData.clear();
    }

    /**
     * Uses the JDK encoder to build Base64 tickets in the form the login data is expected to
     * carry.
     */
    private static String base64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void updateLoginDataSavesLoginDataAndTicketIds() {
        // The "data" field becomes loginData. "osdk_ticket" is Base64 of JSON whose user_id
        // becomes accountId and whose osdk_user_id becomes osdkUserId.
        platformData.updateLoginData("{\"data\":\"login-1\",\"osdk_ticket\":\""
                + base64("{\"user_id\":\"u9\",\"osdk_user_id\":\"o9\"}") + "\"}");
        // This reference is kept and checked again later, which shows that updates change the same
        // GameParams object.
        GameParams params = platformData.getGameData();
        assertEquals("login-1", params.getLoginData());
        assertEquals("u9", params.getAccountId());
        assertEquals("o9", params.getOsdkUserId());

        // a ticket that is not JSON replaces the login data and keeps the ids
        platformData.updateLoginData("{\"data\":\"login-2\",\"osdk_ticket\":\"" + base64("plain") + "\"}");
        assertEquals("login-2", params.getLoginData());
        assertEquals("u9", params.getAccountId());

        // Text that is not JSON changes nothing: loginData and both ids keep their earlier values.
        platformData.updateLoginData("not json");
        assertEquals("login-2", params.getLoginData());
        assertEquals("o9", params.getOsdkUserId());
    }

    @Test
    public void roleAndPayDataFeedStatsDataAndClearKeepsEarlierParams() {
        Map<String, Object> role = new HashMap<String, Object>();
        role.put("server_id", "s1");
        role.put("server_name", "一服");
        // The role id and level are ints here, and stats reports them as the strings "42" and "7".
        role.put("role_id", 42);
        role.put("role_name", "hero");
        // The "level" key feeds stats role_level, and "vip" feeds vip_grade.
        role.put("level", 7);
        role.put("vip", 3);
        platformData.updateRoleData(role);
        Map<String, Object> pay = new HashMap<String, Object>();
        pay.put("server_id", "s-pay");
        // A null pay value is stored as "", so getData returns "" rather than its "-" fallback.
        pay.put("role_name", null);
        platformData.updatePayData(pay);

        GameParams params = platformData.getGameData();
        assertEquals("一服", params.getServerName());
        assertEquals("3", params.getData("vip", ""));
        // The pay server_id goes only into the extra-fields map; stats server_id stays "s1" from
        // the role data.
        assertEquals("s-pay", params.getData("server_id", ""));
        assertEquals("", params.getData("role_name", "-"));

        Map<String, String> stats = platformData.getStatsData();
        assertEquals("s1", stats.get("server_id"));
        assertEquals("42", stats.get("role_id"));
        assertEquals("hero", stats.get("role_name"));
        assertEquals("7", stats.get("role_level"));
        // No login happened in this test, so account is empty.
        assertEquals("", stats.get("account"));
        assertEquals("3", stats.get("vip_grade"));
        // These ids are fixed expected values that the role and pay data do not affect.
        assertEquals("1001", stats.get("os_config_id"));
        assertEquals("2001", stats.get("game_id"));
        assertEquals("3001", stats.get("osdk_game_id"));
        assertEquals("1", stats.get("channel_id"));
        assertEquals("1", stats.get("login_sdk_id"));
        assertEquals("0", stats.get("op_id"));
        assertEquals("0", stats.get("op_game_id"));

        Map<String, Object> vip = new HashMap<String, Object>();
        // A role map carrying vip_grade directly replaces the earlier grade taken from "vip".
        vip.put("vip_grade", "5");
        platformData.updateRoleData(vip);
        assertEquals("5", platformData.getStatsData().get("vip_grade"));

        // clear() installs a new GameParams instead of resetting the old one. The old reference
        // keeps "s1", the new one has null, and stats falls back to "".
        platformData.clear();
        assertEquals("s1", params.getServerId());
        assertNull(platformData.getGameData().getServerId());
        assertEquals("", platformData.getStatsData().get("server_id"));
    }
}
