// Small replacement written for this project: the qiniu happy-dns library with this API can't be
// had here. A source of address records for a domain name.
package com.qiniu.android.dns;

import java.io.IOException;

public interface IResolver {
    /** The address records of the domain; empty or an IOException when it has none. */
    Record[] resolve(String domain) throws IOException;
}
