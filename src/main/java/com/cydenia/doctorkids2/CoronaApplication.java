/*
 * Registers one runtime listener when the app process starts, ahead of any activity, so each
 * Corona runtime gets the two ad bridge functions put into its Lua state as soon as it has loaded.
 * The start, suspend, resume and exit callbacks are left empty, so the bridges get no lifecycle
 * calls from here.
 */
package com.cydenia.doctorkids2;

import android.app.Application;

import com.ansca.corona.CoronaEnvironment;
import com.ansca.corona.CoronaRuntime;
import com.ansca.corona.CoronaRuntimeListener;
import com.naef.jnlua.LuaState;

/**
 * The app's start: once the Corona runtime has loaded, the "Admob" and "Chartboost" functions
 * are global in Lua.
 */
public class CoronaApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        CoronaEnvironment.addRuntimeListener(new CoronaRuntimeListener() {
            @Override
            public void onLoaded(CoronaRuntime runtime) {
                LuaState L = runtime.getLuaState();
                // register sets a global under the name the function object reports, which the
                // tests reach as Admob and Chartboost. Doing it in onLoaded makes both exist
                // before onStarted.
                L.register(new AdmobLuaFunction());
                L.register(new ChartboostLuaFunction());
            }

            @Override
            public void onStarted(CoronaRuntime runtime) {
            }

            @Override
            public void onSuspended(CoronaRuntime runtime) {
            }

            @Override
            public void onResumed(CoronaRuntime runtime) {
            }

            @Override
            public void onExiting(CoronaRuntime runtime) {
            }
        });
    }
}
