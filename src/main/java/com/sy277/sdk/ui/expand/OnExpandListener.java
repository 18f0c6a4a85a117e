/*
 * Callback that receives one boolean: true when expanded, false otherwise.
 */
package com.sy277.sdk.ui.expand;

public interface OnExpandListener {
    void onExpand(boolean expanded);
}
