/*
 * Stand-in for the Corona runtime's CoronaRuntimeTaskDispatcher (the engine that hosts this
 * code): it runs tasks later on the Lua side, which is the main looper here.
 */
package com.ansca.corona;

import android.os.Handler;
import android.os.Looper;

import com.naef.jnlua.LuaState;

public class CoronaRuntimeTaskDispatcher {

    private final CoronaRuntime runtime;

    public CoronaRuntimeTaskDispatcher(LuaState L) {
        runtime = new CoronaRuntime(L);
    }

    public void send(final CoronaRuntimeTask task) {
        // Here tasks run on the main looper, not Corona's own Lua thread.
        new Handler(Looper.getMainLooper()).post(() -> task.executeUsing(runtime));
    }
}
