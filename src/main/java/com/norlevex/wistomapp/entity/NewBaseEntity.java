/*
 * Carries a success flag and a message and is extended by EqpScanWrapper; success defaults to
 * false when the reply omits it.
 */
package com.norlevex.wistomapp.entity;

import java.io.Serializable;

/**
 * Reply envelope of the equipment server.
 */
public class NewBaseEntity implements Serializable {
    private boolean success;
    private String message;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
