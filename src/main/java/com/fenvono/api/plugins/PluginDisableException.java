/*
 * Checked exception type with no fields and only a default constructor.
 */
package com.fenvono.api.plugins;

public class PluginDisableException extends Exception { }
