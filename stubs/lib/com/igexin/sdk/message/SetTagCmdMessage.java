// Stand-in for the Getui push SDK (com.igexin.sdk), which can't be had here: the result of setting tags (no server sends any).
package com.igexin.sdk.message;

/** Action 10009: sn names the request, code is "0" on success or an error number. */
public class SetTagCmdMessage extends GTCmdMessage {

    private final String sn;
    private final String code;

    public SetTagCmdMessage(String sn, String code) {
        super(10009);
        this.sn = sn;
        this.code = code;
    }

    public String getSn() {
        return sn;
    }

    public String getCode() {
        return code;
    }
}
