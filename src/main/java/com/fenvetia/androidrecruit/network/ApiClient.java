/*
 * Sends GET and POST requests through one OkHttpClient shared by all instances, and hands each
 * result to a ResponseCallback on the main thread. A network failure arrives as an empty body with
 * isSuccess false and code 0. Any HTTP answer, error statuses included, arrives with isSuccess
 * true and its status code. If setShowLogoffDialog(true) was called before a request, a 401 answer
 * to that request shows a blocking re-login dialog instead of reaching the callback.
 */
package com.fenvetia.androidrecruit.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.fenvetia.androidrecruit.R;
import com.fenvetia.androidrecruit.activity.registerAndLogin.LoginActivity;
import com.fenvetia.androidrecruit.callback.ResponseCallback;
import com.fenvetia.androidrecruit.customUI.MessageDialog;
import com.fenvetia.androidrecruit.util.SharedPreferencesHelper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 基于OkHttp的请求客户端，回调在主线程执行
 */
public class ApiClient {
    private static final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean showLogoffDialog;

    // 下一次请求的令牌被拒绝（401）时，提示重新登录
    public void setShowLogoffDialog(boolean showLogoffDialog) {
        this.showLogoffDialog = showLogoffDialog;
    }

    public void getRequest(Context context, String url, ResponseCallback callback, boolean showLoading) {
        execute(context, new Request.Builder().url(url).build(), callback);
    }

    public void postRequest(Context context, String url, RequestBody requestBody, ResponseCallback callback, boolean showLoading) {
        execute(context, new Request.Builder().url(url).post(requestBody).build(), callback);
    }

    private void execute(final Context context, Request request, final ResponseCallback callback) {
        // The flag is read and cleared when the request is sent, so it covers only this one
        // request.
        final boolean logoff = showLogoffDialog;
        showLogoffDialog = false;
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver("", false, 0);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on OkHttp's worker thread, so the main thread does not
                // block on it; string() consumes and closes it.
                deliver(response.body().string(), true, response.code());
            }

            private void deliver(final String body, final boolean isSuccess, final int code) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // When logoff is set, a 401 never reaches the callback, so the caller gets
                        // no answer for that request.
                        if (logoff && code == 401) {
                            showLogoff(context);
                        } else {
                            callback.onResult(body, isSuccess, code);
                        }
                    }
                });
            }
        });
    }

    // 令牌失效：清除登录信息并进入登录界面
    private void showLogoff(final Context context) {
        MessageDialog dialog = new MessageDialog(context, R.string.prompt, R.string.logoff_tip, null, new MessageDialog.ConfirmListener() {
            @Override
            public void onConfirm(boolean isConfirm, Bundle data) {
                // Runs on confirm, the only visible button; the cast below requires the context to
                // be an Activity.
                SharedPreferencesHelper.clearUserToken(context);
                context.startActivity(new Intent(context, LoginActivity.class));
                ((Activity) context).overridePendingTransition(R.anim.in_from_down, R.anim.out_to_up);
            }
        }, false);
        dialog.setCanceledOnTouchOutside(false);
        // Neither the back key nor a tap outside closes it, so the user has to confirm.
        dialog.setCancelable(false);
        dialog.show();
    }
}
