/*
 * Stand-in for the Corona runtime's CoronaLua helpers (the engine that hosts this code).
 */
package com.ansca.corona;

import com.naef.jnlua.LuaState;

public class CoronaLua {

    /** Releases a registry reference; a negative one is left alone. */
    public static void deleteRef(LuaState L, int ref) {
        if (ref >= 0) {
            L.unref(LuaState.REGISTRYINDEX, ref);
        }
    }
}
