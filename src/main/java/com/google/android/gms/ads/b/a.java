/*
 * Holds seven integer constants in a nested class, each one greater than the one before; nothing
 * shown here reads them.
 */
package com.google.android.gms.ads.b;

public final class a {

    public static final class a_2 {

        public static final int s1 = 2131492905;
        public static final int s2 = 2131492906;
        public static final int s3 = 2131492907;
        public static final int s4 = 2131492908;
        public static final int s5 = 2131492909;
        public static final int s6 = 2131492910;
        public static final int s7 = 2131492911;
    }
}
