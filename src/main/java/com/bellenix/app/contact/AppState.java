/*
 * Holds two static BadgeView references that any class can read or replace.
 */
package com.bellenix.app.contact;

import com.bellenix.app.util.BadgeView;

public class AppState {
    public static BadgeView primaryStore;
    public static BadgeView secondaryStore;
}
