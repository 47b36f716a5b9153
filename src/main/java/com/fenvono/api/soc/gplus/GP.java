package com.fenvono.api.soc.gplus;

import com.fenvono.api.soc.SocAPI;
import com.fenvono.api.soc.SocBuilder;
import com.fenvono.api.soc.SocCallback;
import com.fenvono.api.soc.SocNetwork;

public class GP extends SocNetwork {

    public GP(SocAPI API) {
        super(API);
    }

    @Override
    public void share(SocBuilder builder, SocCallback callback) {

    }

}
