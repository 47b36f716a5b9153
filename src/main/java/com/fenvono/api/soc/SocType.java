/*
 * Target networks; SocAPI.share creates a separate network class for each value.
 */
package com.fenvono.api.soc;

public enum SocType {
    FB,
    VK,
    TW,
    IN,
    GP
}
