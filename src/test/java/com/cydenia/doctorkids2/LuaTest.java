/*
 * Base of the Lua tests. Before each test it builds and starts CoronaActivity, which calls the
 * app's runtime listeners, and then installs events and log(). lua() and luaOffTheUiThread() run
 * Lua text in that single Lua state and pump the main looper, where dispatched tasks and ad
 * answers arrive.
 */
package com.cydenia.doctorkids2;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ansca.corona.CoronaActivity;
import com.naef.jnlua.LuaState;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app from its manifest, with a Lua listener that keeps every ad event in the global
 * table events.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LuaTest {

    protected CoronaActivity activity;

    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(CoronaActivity.class).setup().get();
        // log() joins each event's status, plus :info when present, with spaces; a loaded event
        // then a noads one with info No fill give "loaded noads:No fill". An event without status
        // makes log() raise an error.
        lua("events = {}",
                "for _, name in ipairs{'SuperawesomeEvent', 'AdmobEvent', 'ChartboostEvent', 'lib_ads_event'} do",
                "  Runtime:addEventListener(name, function(event) events[#events + 1] = event end)",
                "end",
                "function log()",
                "  local statuses = {}",
                "  for i, event in ipairs(events) do",
                "    statuses[i] = event.status .. (event.info and ':' .. event.info or '')",
                "  end",
                "  return table.concat(statuses, ' ')",
                "end");
    }

    /**
     * Runs the main looper until idle, the Lua lines, then the looper again; returns tostring of
     * the lines' first result.
     */
    protected String lua(String... lines) {
        // The first idle finishes earlier queued work before the lines read state; the second
        // delivers what the lines queued.
        shadowOf(Looper.getMainLooper()).idle();
        String result = run(lines);
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    /**
     * Runs the Lua lines on another thread, as the engine runs Lua apart from the UI thread, so
     * UI work waits for the looper, which runs after.
     */
    protected void luaOffTheUiThread(String lines) throws InterruptedException {
        // join waits for the Lua to finish; UI work it posted only runs at the idle after that.
        Thread thread = new Thread(() -> run(lines));
        thread.start();
        thread.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String run(String... lines) {
        LuaState L = activity.getRuntime().getLuaState();
        // The lines become a function body, so a return in them gives the result, and no return
        // gives "nil". The extra parentheses keep only the first value.
        L.load("return tostring(((function()\n" + String.join("\n", lines) + "\nend)()))", "=test");
        L.call(0, 1);
        String result = L.toString(-1);
        L.pop(1);
        return result;
    }
}
