/*
 * Maps a domain to one public IPv4 address found through a new OKDNS, and caches each successful
 * answer in a static map for the life of the process. When no suitable address turns up, the
 * domain itself is returned and nothing is cached, so the next call queries again. IPv6 results
 * contain colons, so the dotted-digits check below skips them.
 */
package com.sy277.sdk.net;

import android.text.TextUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;

public class OKDNSMapper {

    private static final HashMap<String, String> mapper = new HashMap<>();

    public static String getIp(String domain) {
        if (mapper.containsKey(domain)) return mapper.get(domain);
        try {
            List<InetAddress> addressList = new OKDNS().lookup(domain);
            for (InetAddress inetAddress : addressList) {
                if (inetAddress != null) {
                    String tempIp = inetAddress.getHostAddress();
                    if (tempIp.contains(".") && TextUtils.isDigitsOnly(tempIp.replace(".", ""))) {
                        // 排除0、10、127、172.16~172.31、192.168开头以及224及以上的ip地址
                        String[] ss = tempIp.split("\\.");
                        if (ss.length != 4) continue;
                        int p1 = Integer.parseInt(ss[0]);
                        int p2 = Integer.parseInt(ss[1]);
                        boolean isPublicIp = (isInRange(p1, 0, 10) || isInRange(p1, 10, 127) || isInRange(p1, 127, 224)) && !((p1 == 172 && isInRange(p2, 15, 32)) || (p1 == 192 && p2 == 168));
                        if (!isPublicIp) continue;
                        mapper.put(domain, tempIp);
                        return tempIp;
                    }
                }
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return domain;
    }

    /**
     * Both bounds are exclusive: isInRange(p1, 0, 10) accepts only 1 to 9.
     */
    private static boolean isInRange(int i, int min, int max) {
        return i > min && i < max;
    }
}
