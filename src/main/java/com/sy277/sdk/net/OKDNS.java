/*
 * Resolves host names for OkHttp through a DnsManager built from one DNS-over-HTTPS resolver and
 * four UDP resolvers listed in Constant. It falls back to OkHttp's SYSTEM resolver whenever the
 * manager is missing, returns no records or throws.
 */
package com.sy277.sdk.net;

import com.qiniu.android.dns.DnsManager;
import com.qiniu.android.dns.IResolver;
import com.qiniu.android.dns.NetworkInfo;
import com.qiniu.android.dns.Record;
import com.qiniu.android.dns.dns.DnsUdpResolver;
import com.qiniu.android.dns.dns.DohResolver;
import com.sy277.sdk.api.Constant;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Dns;

public class OKDNS implements Dns {
    private DnsManager dnsManager;

    public OKDNS() {
        // The default locale's country only changes the order of the five resolvers. In China the
        // DoH resolver and UDP_RESOLVERS[0..1] come first. Elsewhere UDP_RESOLVERS[2..3] take
        // slots 0 and 1 and the DoH resolver moves to slot 2.
        boolean isChina = "CHN".equals(Locale.getDefault().getISO3Country());
        try {
            IResolver[] resolvers = new IResolver[5];
            // DoH 阿里的DNS服务商
            resolvers[isChina ? 0 : 2] = new DohResolver(Constant.DOH_RESOLVER);
            // 作为国内UDP常用的114DNS服务商地址,同时会使用不同国家多种不同类型的DNS作为参考
            resolvers[isChina ? 1 : 3] = new DnsUdpResolver(Constant.UDP_RESOLVERS[0]);
            resolvers[isChina ? 2 : 4] = new DnsUdpResolver(Constant.UDP_RESOLVERS[1]);
            // Google DNS
            resolvers[isChina ? 3 : 0] = new DnsUdpResolver(Constant.UDP_RESOLVERS[2]);
            resolvers[isChina ? 4 : 1] = new DnsUdpResolver(Constant.UDP_RESOLVERS[3]);
            // 设置DNS管理器,
            dnsManager = new DnsManager(NetworkInfo.normal, resolvers);
        } catch (Exception e) {
            // Any failure here, including UDP_RESOLVERS holding fewer than four entries, leaves
            // dnsManager null, so every lookup then uses SYSTEM.
            e.printStackTrace();
        }
    }


    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        if (dnsManager == null) return SYSTEM.lookup(hostname);
        try {
            Record[] records = dnsManager.queryRecords(hostname);
            if (records == null || records.length == 0) {
                return SYSTEM.lookup(hostname);
            }
            List<InetAddress> addresses = new ArrayList<>();
            for (Record record : records) {
                // UnknownHostException is an IOException, so if a record value cannot be resolved,
                // the whole lookup falls through to SYSTEM below.
                InetAddress[] inetAddresses = InetAddress.getAllByName(record.value);
                for (InetAddress inetAddress : inetAddresses) {
                    if (inetAddress != null) addresses.add(inetAddress);
                }
            }
            return addresses;
        } catch (IOException e) {
            e.printStackTrace();
            return SYSTEM.lookup(hostname);
        }
    }
}
