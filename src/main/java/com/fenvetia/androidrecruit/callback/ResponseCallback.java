package com.fenvetia.androidrecruit.callback;

/**
 * 网络请求回调，在主线程执行
 */
public interface ResponseCallback {
    /**
     * @param response   响应内容，未收到响应时为空字符串
     * @param isSuccess  是否收到了服务器的响应
     * @param statusCode HTTP状态码
     */
    void onResult(String response, Boolean isSuccess, int statusCode);
}
