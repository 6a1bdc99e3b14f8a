/*
 * Stand-in for JNLua's NamedJavaFunction (outside code): a Java function with its Lua name.
 */
package com.naef.jnlua;

public interface NamedJavaFunction extends JavaFunction {

    String getName();
}
