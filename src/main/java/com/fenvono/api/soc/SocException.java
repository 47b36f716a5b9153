/*
 * Exception that carries a SocErrors value; its text is the same fixed message whatever the error.
 */
package com.fenvono.api.soc;

public class SocException extends Exception {
    private static final String MESSAGE = "Login failed because something is wrong";
    private SocErrors error;

    public SocException(SocErrors error) {
        super(MESSAGE);
        this.error = error;
    }

    public SocErrors getSocError() {
        return error;
    }
}
