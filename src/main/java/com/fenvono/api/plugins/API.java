/*
 * Declares an empty public class with no fields or methods.
 */
package com.fenvono.api.plugins;

public class API {
}
