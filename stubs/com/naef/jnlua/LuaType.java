/*
 * Stand-in for JNLua's LuaType (outside code): the Lua types that the code checks for.
 */
package com.naef.jnlua;

public enum LuaType {
    /**
     * Only FUNCTION exists here, while JNLua's LuaType also has NIL, BOOLEAN, NUMBER, STRING,
     * TABLE and more.
     */
    FUNCTION
}
