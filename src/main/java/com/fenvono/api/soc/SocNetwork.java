/*
 * Base for network classes: keeps the SocAPI given at construction and leaves share to subclasses.
 */
package com.fenvono.api.soc;

public abstract class SocNetwork implements ShareInterface {

    private final SocAPI API;

    public SocNetwork(SocAPI API) {
        this.API = API;
    }

    public SocAPI getAPI() {
        return API;
    }

    @Override
    public abstract void share(final SocBuilder socBuilder, final SocCallback callback);
}
