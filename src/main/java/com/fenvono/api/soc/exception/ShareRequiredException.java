/*
 * Checked exception for an incomplete share builder. The constants are separate bits, so missing
 * items combine with OR; for example, MESSAGE_REQUIRED | IMAGE_REQUIRED is 0x09.
 */
package com.fenvono.api.soc.exception;

public class ShareRequiredException extends Exception {

    public static final int MESSAGE_REQUIRED = 0x01;
    public static final int URL_REQUIRED = 0x02;
    public static final int TITLE_REQUIRED = 0x04;
    public static final int IMAGE_REQUIRED = 0x08;

    private static final String MESSAGE = "Can`t create share elements. You need to fill all elements of the builder";
    private int shareRequired;

    public ShareRequiredException(int itemsRequired) {
        super(MESSAGE);
        shareRequired = itemsRequired;
    }

    /**
     * Returns the mask as passed in; test for one item with a bitwise AND against a constant.
     */
    public int getShareRequired() {
        return shareRequired;
    }
}
