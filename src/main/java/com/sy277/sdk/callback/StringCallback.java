/*
 * Single-method callback that hands one string result back.
 */
package com.sy277.sdk.callback;

public interface StringCallback {
    void onResult(String result);
}
