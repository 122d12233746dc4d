// Stand-in for the browser's URL helpers.
package com.tencent.tbs.common.utils;

import java.net.URI;
import java.util.Locale;

public class QBUrlUtils {

    public static boolean isQQDomain(String url, boolean acceptSubDomain) {
        String host;
        try {
            host = url == null ? null : new URI(url).getHost();
        }
        catch (Exception e) {
            return false;
        }
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        return host.equals("qq.com") || (acceptSubDomain && host.endsWith(".qq.com"));
    }
}
