// Small replacement written for this project: the qiniu happy-dns library with this API can't be
// had here. DNS over HTTPS, handed on to dnsjava's DohResolver.
package com.qiniu.android.dns.dns;

import com.qiniu.android.dns.IResolver;
import com.qiniu.android.dns.Record;

import java.io.IOException;
import java.time.Duration;

public final class DohResolver implements IResolver {
    private final org.xbill.DNS.DohResolver resolver;

    /** url: the DoH endpoint, e.g. "https://host/dns-query". Sends nothing until asked. */
    public DohResolver(String url) {
        resolver = new org.xbill.DNS.DohResolver(url);
        resolver.setTimeout(Duration.ofSeconds(2));
    }

    @Override
    public Record[] resolve(String domain) throws IOException {
        return Answers.queryA(resolver, domain);
    }
}
