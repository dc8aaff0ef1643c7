package com.obdera.frame.module;

/**
 * The frame's log module, loaded by BaseApplication.initLoaders under the name "log".
 */
public class LogModule implements Module {

    @Override
    public String getName() {
        // Registration key; it must stay "log" to be found under that name.
        return "log";
    }
}
