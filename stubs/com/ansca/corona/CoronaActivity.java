/*
 * Stand-in for the Corona runtime's activity (the engine that hosts this code). When created it
 * makes the runtime: one Lua state, a global Runtime that dispatches events to the listeners of
 * their name, and a require that loads "plugin.X" from the Java class plugin.X.LuaLoader, called
 * with the module name as argument 1. It runs the Lua script whose path the intent's "script"
 * extra names between the runtime listeners' onLoaded and onStarted.
 */
package com.ansca.corona;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class CoronaActivity extends Activity {

    /**
     * This Runtime calls listeners only as functions, while Corona's Runtime also takes a table
     * listener and calls its method named after the event.
     */
    private static final String RUNTIME_LUA = String.join("\n",
            "local listeners = {}",
            "Runtime = {}",
            "function Runtime:addEventListener(name, listener)",
            "  listeners[name] = listeners[name] or {}",
            "  table.insert(listeners[name], listener)",
            "end",
            "function Runtime:removeEventListener(name, listener)",
            "  for i, l in ipairs(listeners[name] or {}) do",
            "    if l == listener then table.remove(listeners[name], i) return end",
            "  end",
            "end",
            "function Runtime:dispatchEvent(event)",
            "  for _, l in ipairs(listeners[event.name] or {}) do l(event) end",
            "end",
            "table.insert(package.searchers, ...)");

    private CoronaRuntime runtime;
    private FrameLayout overlayView;

    /** A package.searchers entry: the loader of a module is its Java class X.LuaLoader. */
    private final JavaFunction pluginSearcher = new JavaFunction() {
        @Override
        public int invoke(LuaState L) {
            String name = L.checkString(1);
            try {
                L.pushJavaFunction((JavaFunction) Class.forName(name + ".LuaLoader").getConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                L.pushString("\n\tno class '" + name + ".LuaLoader'");
            }
            return 1;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overlayView = new FrameLayout(this);
        setContentView(overlayView);
        CoronaEnvironment.coronaActivity = this;

        LuaState L = new LuaState();
        runtime = new CoronaRuntime(L);
        L.load(RUNTIME_LUA, "=runtime");
        L.pushJavaFunction(pluginSearcher);
        L.call(1, 0);
        CoronaEnvironment.runtimeListeners.forEach(listener -> listener.onLoaded(runtime));
        // Here the script comes from a file path in the intent's script extra, while Corona itself
        // runs the app's packaged main.lua.
        String script = getIntent().getStringExtra("script");
        if (script != null) {
            try {
                L.load(Files.readString(Paths.get(script)), "@" + script);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            L.call(0, 0);
        }
        CoronaEnvironment.runtimeListeners.forEach(listener -> listener.onStarted(runtime));
    }

    @Override
    protected void onPause() {
        super.onPause();
        CoronaEnvironment.runtimeListeners.forEach(listener -> listener.onSuspended(runtime));
    }

    @Override
    protected void onResume() {
        super.onResume();
        CoronaEnvironment.runtimeListeners.forEach(listener -> listener.onResumed(runtime));
    }

    @Override
    protected void onDestroy() {
        CoronaEnvironment.runtimeListeners.forEach(listener -> listener.onExiting(runtime));
        CoronaEnvironment.coronaActivity = null;
        super.onDestroy();
    }

    public CoronaRuntime getRuntime() {
        return runtime;
    }

    public CoronaRuntimeTaskDispatcher getRuntimeTaskDispatcher() {
        return new CoronaRuntimeTaskDispatcher(runtime.getLuaState());
    }

    /** A FrameLayout over the content, where native views such as banners go. */
    public FrameLayout getOverlayView() {
        return overlayView;
    }
}
