/**
 * Stand-in for RongCloud IMKit's RErrorCode: an error code and message. Equal to another RErrorCode with the
 * same code, and to a RongIMClient.ConnectionErrorCode with the same value.
 */
package io.rong.imkit.model;

import io.rong.imlib.RongIMClient;

public class RErrorCode {

    private final int code;
    private final String message;

    public RErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof RErrorCode) {
            return ((RErrorCode) o).code == code;
        }
        if (o instanceof RongIMClient.ConnectionErrorCode) {
            return ((RongIMClient.ConnectionErrorCode) o).getValue() == code;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return code;
    }

    @Override
    public String toString() {
        return message + " (" + code + ")";
    }
}
