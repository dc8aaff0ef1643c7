package com.obdera.frame.module;

/**
 * The frame's settings module, loaded by BaseApplication.initLoaders under the name "settings".
 */
public class SettingsModule implements Module {

    @Override
    public String getName() {
        // getModule("settings") finds this module by this name.
        return "settings";
    }
}
