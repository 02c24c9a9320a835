/*
 * Holds one key and value pair in HttpApi$MapStrArray. The key or value may be null.
 */
package com.bellenix.app.noneui.VBTSAPI;

class HttpApi$MapStrArray$Element {
    final HttpApi$MapStrArray owner;
    String key;
    String value;

    HttpApi$MapStrArray$Element(HttpApi$MapStrArray owner, String key, String value) {
        this.owner = owner;
        this.key = null;
        this.value = null;
        this.key = key;
        this.value = value;
    }
}
