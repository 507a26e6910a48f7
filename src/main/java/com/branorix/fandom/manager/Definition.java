package com.branorix.fandom.manager;

/**
 * App-wide switches. MApp.onCreate sets DEBUG_MODE from the installed package and forces the other
 * two off in a build that is not debuggable, so none of them is final.
 */
public class Definition {
    /**
     * Also gates ELog and WLog, and the network creators read it.
     */
    public static boolean DEBUG_MODE = false;
    public static boolean ADMIN_MODE = false;
    public static boolean SCREEN_SHOT = false;
}
