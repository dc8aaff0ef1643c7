package com.obdera.frame.module;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 模块管理器: holds the modules by name. Requests look their parser up here from the network
 * threads, so the map is synchronized.
 */
public class ModuleManager {

    /**
     * Created on first use; the method lock makes two first callers get the same instance.
     */
    private static ModuleManager instance;

    private final Map<String, Module> modules = Collections.synchronizedMap(new HashMap<String, Module>());

    private ModuleManager() {
    }

    public static synchronized ModuleManager getInstance() {
        if (instance == null) {
            instance = new ModuleManager();
        }
        return instance;
    }

    /**
     * Registers each module under its name; a later module with the same name replaces the earlier.
     */
    public void registerModules(List<Module> list) {
        // Each put locks the map on its own, so a lookup running meanwhile may see only part of
        // the list.
        for (Module module : list) {
            modules.put(module.getName(), module);
        }
    }

    public void loadModules(List<Module> list) {
        registerModules(list);
    }

    /**
     * The module registered under the name, or null.
     */
    public Module getModule(String name) {
        return modules.get(name);
    }

    /**
     * The same lookup as getModule; null when no module has that name.
     */
    public Module getService(String name) {
        return getModule(name);
    }
}
