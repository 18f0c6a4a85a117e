// Small replacement written for this project: the qiniu happy-dns library with this API can't be
// had here. Asks its resolvers in order and gives the first non-empty answer.
package com.qiniu.android.dns;

import org.xbill.DNS.Address;

import java.io.IOException;

public final class DnsManager {
    private final IResolver[] resolvers;

    public DnsManager(NetworkInfo info, IResolver[] resolvers) {
        // info is ignored here; happy-dns hands it to each resolver.
        this.resolvers = resolvers == null ? new IResolver[0] : resolvers.clone();
    }

    /**
     * The address records of the domain from the first resolver (nulls skipped) that has any.
     * An IP literal comes back as itself, without any query. When no resolver answers, the
     * result is an empty array (the caller then uses the system lookup).
     */
    public Record[] queryRecords(String domain) throws IOException {
        if (domain == null || domain.trim().isEmpty()) {
            throw new IOException("empty domain");
        }
        domain = domain.trim();
        if (isIpLiteral(domain)) {
            return new Record[]{new Record(domain)};
        }
        for (IResolver resolver : resolvers) {
            if (resolver == null) continue;
            try {
                Record[] records = resolver.resolve(domain);
                if (records != null && records.length > 0) {
                    return records;
                }
            } catch (IOException | RuntimeException e) {
                // try the next resolver
            }
        }
        return new Record[0];
    }

    private static boolean isIpLiteral(String s) {
        if (Address.isDottedQuad(s)) return true;
        String v6 = s.startsWith("[") && s.endsWith("]") ? s.substring(1, s.length() - 1) : s;
        return v6.indexOf(':') >= 0 && Address.toByteArray(v6, Address.IPv6) != null;
    }
}
