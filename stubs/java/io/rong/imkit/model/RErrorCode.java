/**
 * Stand-in for RongCloud IMKit's RErrorCode: an error code and message.
 */
package io.rong.imkit.model;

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
    public String toString() {
        return message + " (" + code + ")";
    }
}
