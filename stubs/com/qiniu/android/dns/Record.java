// Small replacement written for this project: the qiniu happy-dns library with this API can't be
// had here (Maven Central stops at 0.2.16). One answer of a lookup: the address as text.
package com.qiniu.android.dns;

public final class Record {
    /** The address, as text (e.g. "1.2.3.4"). */
    public final String value;

    /**
     * Value only; happy-dns records also carry type and ttl.
     */
    public Record(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
