// Small replacement written for this project: the qiniu happy-dns library with this API can't be
// had here. Shared helper of the resolvers below: one A query through a dnsjava resolver.
package com.qiniu.android.dns.dns;

import com.qiniu.android.dns.Record;

import org.xbill.DNS.ARecord;
import org.xbill.DNS.DClass;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.Rcode;
import org.xbill.DNS.Resolver;
import org.xbill.DNS.Section;
import org.xbill.DNS.Type;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class Answers {
    private Answers() {
    }

    static Record[] queryA(Resolver resolver, String domain) throws IOException {
        Name name = Name.fromString(domain, Name.root);
        Message query = Message.newQuery(org.xbill.DNS.Record.newRecord(name, Type.A, DClass.IN));
        Message response = resolver.send(query);
        if (response.getRcode() != Rcode.NOERROR) {
            throw new IOException("DNS " + Rcode.string(response.getRcode()) + " for " + domain);
        }
        List<Record> out = new ArrayList<>();
        for (org.xbill.DNS.Record r : response.getSection(Section.ANSWER)) {
            if (r instanceof ARecord) {
                out.add(new Record(((ARecord) r).getAddress().getHostAddress()));
            }
        }
        return out.toArray(new Record[0]);
    }
}
