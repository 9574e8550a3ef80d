// Stand-in for the Getui push SDK (com.igexin.sdk), which can't be had here: the result of a command (no server sends any).
package com.igexin.sdk.message;

/** A command result; getAction() says which command (10009 set tag, 10006 feedback). */
public class GTCmdMessage {

    private final int action;

    public GTCmdMessage(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
