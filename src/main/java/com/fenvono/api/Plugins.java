package com.fenvono.api;

/**
 *  SOCAPI                  - use Vkontante, Twitter, Facebook, Google+ API
 *  BILLINGAPI              - use In-App Billing GooglePlay API
 */

public enum Plugins {
    /**
     * Keys for BaseActivity.plugins; each needs a case in initPlugin.
     */
    SOCAPI,
    BILLINGAPI
}
