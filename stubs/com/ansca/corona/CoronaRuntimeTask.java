/*
 * Stand-in for the Corona runtime's CoronaRuntimeTask (the engine that hosts this code).
 */
package com.ansca.corona;

public interface CoronaRuntimeTask {

    void executeUsing(CoronaRuntime runtime);
}
