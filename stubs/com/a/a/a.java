/*
 * Stand-in for an unidentified library's start-up call, made when MainActivity starts: it
 * accepts the call and does nothing else.
 */
package com.a.a;

import android.content.Context;

public class a {

    public static void a(Context context) {
    }
}
