/*
 * Passes ad results from Java to Lua by queuing a task on the runtime's dispatcher, which raises a
 * named Runtime event when it runs. The ad bridges can therefore report from any callback without
 * touching the Lua stack themselves.
 */
package com.cydenia.utils;

import com.ansca.corona.CoronaActivity;
import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeTask;
import com.naef.jnlua.LuaState;

import java.util.Map;

/**
 * Hands results of the ad bridges to Lua as Corona runtime events.
 */
public class BL_Events {

    /**
     * Called on the UI thread. On the Lua side it builds one event table, {name = name} with each
     * param as a string field, and dispatches it to Runtime, so that every
     * Runtime:addEventListener(name, listener) gets it. With no activity the event is dropped.
     */
    public static void sendRuntimeEvent(final String name, final Map<String, String> params) {
        CoronaActivity activity = CoronaEnvironment.getCoronaActivity();
        if (activity == null) {
            return;
        }
        // The task runs later, so name and params are read only then, and changes made to the map
        // before it runs show up in the event.
        activity.getRuntimeTaskDispatcher().send(new CoronaRuntimeTask() {
            @Override
            public void executeUsing(CoronaRuntime runtime) {
                LuaState L = runtime.getLuaState();
                L.getGlobal("Runtime");
                L.getField(-1, "dispatchEvent");
                // The stack is now Runtime, dispatchEvent, Runtime; the second Runtime is the self
                // argument of the method call.
                L.pushValue(-2);
                L.newTable();
                L.pushString(name);
                L.setField(-2, "name");
                for (Map.Entry<String, String> param : params.entrySet()) {
                    L.pushString(param.getValue());
                    // Fields are set in order, so a param keyed "name" overwrites the event name
                    // set above.
                    L.setField(-2, param.getKey());
                }
                // Calling with 2 arguments and 0 results pops the function and both arguments, so
                // pop(1) removes only the Runtime from getGlobal and leaves the stack as it was.
                L.call(2, 0);
                L.pop(1);
            }
        });
    }
}
