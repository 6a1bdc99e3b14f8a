/*
 * Stand-in for JNLua's LuaState (outside code): a small replacement that hands the Lua work to
 * LuaJ. One LuaState object is one Lua state with LuaJ's standard library. Its stack works as in
 * JNLua: each Java function call sees its own part of it, its arguments at 1..n, and negative
 * indexes count from the top.
 */
package com.naef.jnlua;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

import java.util.ArrayList;
import java.util.List;

public class LuaState {

    /** Pseudo-index of the registry, as LUA_REGISTRYINDEX. */
    public static final int REGISTRYINDEX = -1001000;

    private final Globals globals = JsePlatform.standardGlobals();
    private final LuaTable registry = new LuaTable();
    private final List<LuaValue> stack = new ArrayList<>();
    /** Where the part of the stack of the running Java function starts. */
    private int base = 0;

    private LuaValue get(int index) {
        if (index == REGISTRYINDEX) {
            return registry;
        }
        int i = index > 0 ? base + index - 1 : stack.size() + index;
        return i >= base && i < stack.size() ? stack.get(i) : LuaValue.NONE;
    }

    private void push(LuaValue value) {
        stack.add(value);
    }

    private LuaValue pop() {
        return stack.remove(stack.size() - 1);
    }

    /** A Lua function that calls the Java function on its own part of the stack. */
    private LuaValue wrap(final JavaFunction function) {
        return new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                int savedBase = base;
                int frame = stack.size();
                base = frame;
                for (int i = 1; i <= args.narg(); i++) {
                    push(args.arg(i));
                }
                try {
                    int n = function.invoke(LuaState.this);
                    return LuaValue.varargsOf(stack.subList(stack.size() - n, stack.size()).toArray(new LuaValue[0]));
                } catch (LuaError e) {
                    throw e;
                } catch (RuntimeException e) {
                    throw new LuaError(e);
                } finally {
                    stack.subList(frame, stack.size()).clear();
                    base = savedBase;
                }
            }
        };
    }

    /** Pushes the compiled chunk as a function. */
    public void load(String chunk, String chunkName) {
        // A syntax error throws LuaJ's LuaError here, not JNLua's LuaSyntaxException.
        push(globals.load(chunk, chunkName));
    }

    /** Calls the function below the nargs arguments on top, and pushes nresults results. */
    public void call(int nargs, int nresults) {
        int function = stack.size() - nargs - 1;
        LuaValue[] args = stack.subList(function + 1, stack.size()).toArray(new LuaValue[0]);
        LuaValue callee = stack.get(function);
        stack.subList(function, stack.size()).clear();
        // Errors raised in the callee come out as LuaJ's LuaError rather than JNLua's
        // LuaRuntimeException.
        Varargs results = callee.invoke(LuaValue.varargsOf(args));
        // A negative nresults pushes nothing here, whereas JNLua's MULTRET (-1) pushes every
        // result.
        for (int i = 1; i <= nresults; i++) {
            push(results.arg(i));
        }
    }

    public void getGlobal(String name) {
        push(globals.get(name));
    }

    public void getField(int index, String key) {
        push(get(index).get(key));
    }

    /** Sets table[key] to the value on top, which is popped; index names the table. */
    public void setField(int index, String key) {
        LuaValue table = get(index);
        table.set(key, pop());
    }

    public void newTable() {
        push(new LuaTable());
    }

    public void pushBoolean(boolean b) {
        push(LuaValue.valueOf(b));
    }

    public void pushString(String s) {
        push(LuaValue.valueOf(s));
    }

    public void pushValue(int index) {
        push(get(index));
    }

    public void pushJavaFunction(JavaFunction function) {
        push(wrap(function));
    }

    public void pop(int count) {
        stack.subList(stack.size() - count, stack.size()).clear();
    }

    /** The string or number at index as a string, else null. */
    public String toString(int index) {
        LuaValue value = get(index);
        return value.isstring() ? value.tojstring() : null;
    }

    /** The string or number at index as a string; anything else throws. */
    public String checkString(int index) {
        return get(index).checkjstring();
    }

    public String checkString(int index, String defaultValue) {
        return get(index).isnil() ? defaultValue : checkString(index);
    }

    public boolean checkBoolean(int index) {
        return get(index).checkboolean();
    }

    public boolean checkBoolean(int index, boolean defaultValue) {
        return get(index).isnil() ? defaultValue : checkBoolean(index);
    }

    public void checkType(int index, LuaType type) {
        String expected = type.name().toLowerCase();
        if (!get(index).typename().equals(expected)) {
            throw new LuaError("bad argument #" + index + " (" + expected + " expected)");
        }
    }

    /** As luaL_ref: pops the value on top into the table at index, under a free key it returns. */
    public int ref(int index) {
        LuaValue table = get(index);
        LuaValue value = pop();
        if (value.isnil()) {
            return -1;
        }
        int key = 1;
        while (!table.rawget(key).isnil()) {
            key++;
        }
        table.rawset(key, value);
        return key;
    }

    /** As luaL_unref: frees the key of the table at index. */
    public void unref(int index, int key) {
        get(index).rawset(key, LuaValue.NIL);
    }

    /** As lua_rawgeti: pushes table[key] of the table at index. */
    public void rawGet(int index, int key) {
        push(get(index).rawget(key));
    }

    /** Builds the library table of the functions and leaves it on the stack. */
    public void register(String moduleName, NamedJavaFunction[] functions) {
        // moduleName is ignored here, so the table is stored under no name, whereas JNLua also
        // registers the module under that name.
        LuaTable library = new LuaTable();
        for (NamedJavaFunction function : functions) {
            library.rawset(function.getName(), wrap(function));
        }
        push(library);
    }

    /** Sets the function as a global under its name. */
    public void register(NamedJavaFunction function) {
        globals.rawset(function.getName(), wrap(function));
    }
}
