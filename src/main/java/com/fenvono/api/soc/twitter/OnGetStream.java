package com.fenvono.api.soc.twitter;

/**
 * Single-method callback that receives a byte array through getStream.
 */
interface OnGetStream {
    void getStream(byte[] b);
}
