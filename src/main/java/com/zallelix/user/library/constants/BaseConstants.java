/*
 * Holds app-wide mode flags and the broadcast keys and integer codes used for broadcast intents.
 */
package com.zallelix.user.library.constants;

/**
 * @Description 基本常量设置
 */

public class BaseConstants {
    /**
     * HttpManager.statistical checks PRODUCTION_MODEL before each request, and all three flags are
     * true as set here.
     */
    public static final Boolean PRODUCTION_MODEL = true;//上线模式
    public static final Boolean DEBUG_MODEL = true;
    public static final Boolean DEBUG_TEST_DATA = true;


    // 广播接收地址
    public static final String BROADCASE_ADDRESS = ".broadcast";
    // 广播接收意图
    public static final String BROADCASE_INTENT = "intent";

    //通知栏的广播value
    public static final String BROADCASE_TYPE_STATE = "state";
    // 广播接收类型
    public static final int BROADCAST_TAG = 0x2000;
    // 广播接收请求服务
    public static final int BROADCASE_INTENT_HTTP = 0x9000;
    // 广播接收推送服务
    public static final int BROADCASE_INTENT_PUSH = 0x9001;
    // 广播退出服务
    public static final int BROADCASE_INTENT_EXIT = 0x9002;
}
