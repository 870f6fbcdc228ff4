/*
 * Maps numeric error codes to Chinese descriptions through three separate if chains that test
 * distinct values, so each code matches at most one branch.
 */
package com.fenvolin.lib.link.api;

/**
 * 错误信息
 */
public class ErrorMessages {
    public static String getErrorMessage(int errorCode) {
        // Codes not listed, such as 12345, match no branch and get back this initial value rather
        // than null.
        String message = "";
        if (errorCode == 40001) {
            message = "数据包参数错误";
        }
        if (errorCode == 50000) {
            message = "服务器错误";
        } else if (errorCode == 50001) {
            message = "服务器生成 token 失败";
        } else if (errorCode == 50002) {
            message = "登录状态同步业务服务错误";
        } else if (errorCode == 50003) {
            message = "订阅状态处理失败";
        }
        if (errorCode == 60001) {
            message = "数据包体为空";
        } else if (errorCode == 60002) {
            message = "发送数据包请求超时";
        } else if (errorCode == 60003) {
            message = "长链接已断开，发送失败";
        } else if (errorCode == 60004) {
            message = "网络不可用";
        } else if (errorCode == 60005) {
            message = "账户绑定失败，没有获取 Token";
        } else if (errorCode == 60006) {
            message = "发送数据包响应超时";
        } else if (errorCode == 40002) {
            message = "发送数据包过大";
        }
        return message;
    }
}
