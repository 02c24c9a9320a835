/*
 * Declares an empty final class with no fields or methods.
 */
package com.bellenix.app;

public final class AppRoot {
}
