/*
 * Stand-in for the Corona runtime's CoronaRuntime (the engine that hosts this code): it holds
 * the Lua state.
 */
package com.ansca.corona;

import com.naef.jnlua.LuaState;

public class CoronaRuntime {

    private final LuaState luaState;

    CoronaRuntime(LuaState luaState) {
        this.luaState = luaState;
    }

    public LuaState getLuaState() {
        return luaState;
    }
}
