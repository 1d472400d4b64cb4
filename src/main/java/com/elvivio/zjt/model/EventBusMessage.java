package com.elvivio.zjt.model;

/**
 * EventBus 消息
 */
public class EventBusMessage {
    private String type;
    private String message;
    private LoginModel loginModel;

    public EventBusMessage(String type) {
        this(type, "");
    }

    public EventBusMessage(String type, String message) {
        this.type = type;
        this.message = message;
    }

    public EventBusMessage(String type, String message, LoginModel loginModel) {
        this(type, message);
        this.loginModel = loginModel;
    }

    public String getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}
