package com.obdera.frame.module;

/**
 * The frame's storage module, loaded by BaseApplication.initLoaders under the name "storage".
 */
public class StorageModule implements Module {

    @Override
    public String getName() {
        // getModule("storage") finds this module by this name.
        return "storage";
    }
}
