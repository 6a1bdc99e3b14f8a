/*
 * Stand-in for JNLua's JavaFunction (outside code): a Java function that Lua can call.
 */
package com.naef.jnlua;

public interface JavaFunction {

    /**
     * Called with the function's arguments at stack indexes 1..n; returns how many values on top
     * of the stack it returns.
     */
    int invoke(LuaState L);
}
