package com.tencent.mm.sdk.constants;

/**
 * Stand-in for the WeChat SDK's ConstantsAPI (com.tencent.mm.sdk): the command types of the
 * requests and responses that pass between an app and WeChat.
 */
public final class ConstantsAPI {
    public static final int COMMAND_SENDAUTH = 1;
    public static final int COMMAND_SENDMESSAGE_TO_WX = 2;
    public static final int COMMAND_GETMESSAGE_FROM_WX = 3;
    public static final int COMMAND_SHOWMESSAGE_FROM_WX = 4;
    public static final int COMMAND_PAY_BY_WX = 5;

    private ConstantsAPI() {
    }
}
