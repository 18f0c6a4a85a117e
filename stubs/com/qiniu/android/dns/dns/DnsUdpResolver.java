// Small replacement written for this project: the qiniu happy-dns library with this API can't be
// had here. Plain DNS over UDP, handed on to dnsjava's SimpleResolver.
package com.qiniu.android.dns.dns;

import com.qiniu.android.dns.IResolver;
import com.qiniu.android.dns.Record;

import org.xbill.DNS.SimpleResolver;

import java.io.IOException;
import java.time.Duration;

public final class DnsUdpResolver implements IResolver {
    private final String serverAddress;
    private SimpleResolver resolver;

    /** serverAddress: the DNS server's IP address (port 53). Sends nothing until asked. */
    public DnsUdpResolver(String serverAddress) {
        this.serverAddress = serverAddress;
    }

    @Override
    public Record[] resolve(String domain) throws IOException {
        return Answers.queryA(resolver(), domain);
    }

    private synchronized SimpleResolver resolver() throws IOException {
        if (resolver == null) {
            SimpleResolver r = new SimpleResolver(serverAddress);
            r.setTimeout(Duration.ofSeconds(2));
            resolver = r;
        }
        return resolver;
    }
}
