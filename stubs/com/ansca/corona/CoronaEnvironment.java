/*
 * Stand-in for the Corona runtime's CoronaEnvironment (the engine that hosts this code).
 */
package com.ansca.corona;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CoronaEnvironment {

    static CoronaActivity coronaActivity;
    static final List<CoronaRuntimeListener> runtimeListeners = new CopyOnWriteArrayList<>();

    /** The running activity, or null. */
    public static CoronaActivity getCoronaActivity() {
        return coronaActivity;
    }

    public static void addRuntimeListener(CoronaRuntimeListener listener) {
        runtimeListeners.add(listener);
    }
}
