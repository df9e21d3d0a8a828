/*
 * Returns two fixed size figures as decimal strings, one per getter.
 */
package com.dalmeria.i.a;

public class I {
    public static final String getIApkSize() {
        return "29005923";
    }
    
    public static final String getITotalSize() {
        return "190074938";
    }
}
