/*
 * Checks the wiring the app sets up at start: Admob and Chartboost are global functions, and
 * require finds the SuperAwesome plugin through its Java loader. It also checks that BL_Events
 * delivers an event carrying every param.
 */
package com.cydenia.doctorkids2;

import static org.junit.Assert.assertEquals;

import com.cydenia.utils.BL_Events;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class CoronaApplicationTest extends LuaTest {

    @Test
    public void startRegistersTheAdFunctionsAndRequireGivesThePlugin() {
        assertEquals("function function table", lua(
                "return type(Admob) .. ' ' .. type(Chartboost) .. ' ' .. type(require 'plugin.cydenia.lib_ads.superawesome')"));
    }

    @Test
    public void runtimeEventReachesLuaWithAllItsFields() {
        Map<String, String> params = new HashMap<>();
        params.put("provider", "test");
        params.put("status", "loaded");
        // The event reaches Lua only when lua() idles the main looper, because the dispatcher
        // posts it there.
        BL_Events.sendRuntimeEvent("lib_ads_event", params);
        assertEquals("1 lib_ads_event test loaded", lua(
                "local e = events[1] return #events .. ' ' .. e.name .. ' ' .. e.provider .. ' ' .. e.status"));
    }
}
