package com.meldenor.app2.yjk.utils;

/**
 * 全局常量与少量全局状态。
 */
public class Constant {

    /** 上一次按返回键的时间，用于“再按一次退出程序” */
    public static long MEXITTIME = 0;

    /** 安装包里 TIME_STAMP 的值（MyApplication 启动时读出），显示在版本号后面 */
    public static String SIXTEENNUMBER = "";

    /** 列表刷新操作 */
    public static final String REFRESH = "refresh";
}
