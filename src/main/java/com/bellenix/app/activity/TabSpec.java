/*
 * Immutable holder pairing a tab's name with a Class and an argument Bundle.
 */
package com.bellenix.app.activity;

import android.os.Bundle;

final class TabSpec {
    private final String name;
    final Class cls;
    final Bundle args;

    TabSpec(String s, Class class1, Bundle bundle) {
        name = s;
        cls = class1;
        args = bundle;
    }
}
