package com.cydenia.doctorkids2;

/** Android permission names of the app. */
public final class Manifest {

    public static final class permission {

        /**
         * Permission name is prefixed with the app package, as C2D messaging requires.
         */
        public static final String C2D_MESSAGE = "com.cydenia.doctorkids2.permission.C2D_MESSAGE";
    }
}
