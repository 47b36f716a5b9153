package com.fenvono.api.plugins;

public abstract class Plugin {
    private boolean enabled = false;

    // subclasses call super.enable() first
    public void enable() {
        enabled = true;
    }

    // subclasses call super.disable() first
    public void disable() {
        enabled = false;
    }

    public boolean isEnabled() {
        return enabled;
    }

    // plugin's API object (SocAPI, IabHelper, ...)
    public abstract Object getAPI();
}
