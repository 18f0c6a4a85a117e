// Small replacement written for this project: the qiniu happy-dns library with this API can't be
// had here. Only the "normal" network is used; it carries no information.
package com.qiniu.android.dns;

public final class NetworkInfo {
    public static final NetworkInfo normal = new NetworkInfo();

    private NetworkInfo() {
    }
}
