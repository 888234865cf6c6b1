package org.dalrodex.utils;

import java.net.InetAddress;

public class IPv4Util {
    /* IPv4 转整型 */
    public static int ip2int(final String ip) {
        int res = 0;
        try {
            res = bytes2int(ip2bytes(ip));
        } catch (Exception e) {
        }
        return res;
    }

    /* int 转 ipv4 */
    public static String int2ip(int ip) {
        return new StringBuilder().append((ip >> 24) & 0xff)
                .append('.')
                .append((ip >> 16) & 0xff)
                .append('.')
                .append((ip >> 8) & 0xff)
                .append('.')
                .append(ip & 0xff)
                .toString();
    }

    /* byte数组转int */
    public static int bytes2int(byte[] bytes) {
        // Each byte is masked after shifting so a negative byte spreads no sign bits, e.g. 192 is
        // stored as -64 and still fills only the top octet.
        int addr = bytes[3] & 0xFF;
        addr |= ((bytes[2] << 8) & 0xFF00);
        addr |= ((bytes[1] << 16) & 0xFF0000);
        addr |= ((bytes[0] << 24) & 0xFF000000);
        return addr;
    }
    /* 将ipv4 转成 byte数组 */
    public static byte[] ip2bytes(final String ip) {
        try {
            return InetAddress.getByName(ip).getAddress();
        } catch (Exception e) {
            throw new IllegalArgumentException(ip + " is invalid IP");
        }
    }


}
