/*
 * Language keys for Row answers; default_lang serves the plain answer column.
 */
package com.fenvono.footballers.logic;

public enum Lang {
    default_lang
}
