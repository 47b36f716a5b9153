package com.fenvono.api;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fenvono.api.config.BaseConfig;
import com.fenvono.api.plugins.Billing;
import com.fenvono.api.plugins.Plugin;
import com.fenvono.api.plugins.PluginDisableException;
import com.fenvono.api.plugins.Soc;
import com.fenvono.footballers.AppTest;
import com.fenvono.footballers.global.SocConfigHelper;

import org.junit.Test;

public class PluginsTest extends AppTest {
    @Test
    public void pluginsAreEnabledOnceGotWhileOnAndGoneWhenDisabled() throws Exception {
        BaseActivity activity = (BaseActivity) device.launch();
        Billing billing = (Billing) activity.enablePlugin(Plugins.BILLINGAPI, new BaseConfig().putString("DEV_KEY", "key"));
        assertTrue(billing.isReady());
        assertSame(billing, activity.enablePlugin(Plugins.BILLINGAPI, new BaseConfig()));
        assertSame(billing, activity.getPlugin(Plugins.BILLINGAPI));
        Soc soc = (Soc) activity.enablePlugin(Plugins.SOCAPI, SocConfigHelper.getInstance());
        assertNotNull(soc.getAPI());
        activity.disablePlugin(Plugins.BILLINGAPI);
        activity.disablePlugin(Plugins.SOCAPI);
        activity.disablePlugin(Plugins.SOCAPI);
        assertFalse(billing.isReady());
        assertNull(billing.getAPI());
        assertNull(soc.getAPI());
        for (Plugins plugin : Plugins.values()) {
            assertFalse(activity.isPluginEnabled(plugin));
            try {
                activity.getPlugin(plugin);
                throw new AssertionError(plugin + " still there");
            } catch (PluginDisableException expected) {
            }
        }
        Plugin again = activity.enablePlugin(Plugins.BILLINGAPI, new BaseConfig());
        assertNotSame(billing, again);
        assertTrue(((Billing) again).isReady());
    }
}
