/*
 * Enum holding just the two constants STATUS and MEDIA.
 */
package com.fenvono.api.soc.twitter;

enum TwitterAPI {
    STATUS,
    MEDIA
}
