/*
 * Callback between registration step fragments and their host; both methods receive the name of a
 * step.
 */
package com.fenvetia.androidrecruit.callback;

/**
 * 注册步骤回调，参数为刚完成的步骤
 */
public interface RegisterStepListener {
    void onStepFinished(String step);

    void onStepSelected(String step);
}
