/*
 * Keeps request parameters as a list of key and value pairs, in the order they were added.
 * Duplicate keys are kept. Lookup is only by index. keyAt and valueAt throw
 * IndexOutOfBoundsException outside 0 to size()-1.
 */
package com.bellenix.app.noneui.VBTSAPI;

import java.util.ArrayList;

class HttpApi$MapStrArray {
    final HttpApi owner;
    final ArrayList storage;

    HttpApi$MapStrArray(HttpApi owner) {
        this.owner = owner;
        this.storage = new ArrayList();
    }

    void clear() {
        this.storage.clear();
    }

    String keyAt(int index) {
        HttpApi$MapStrArray$Element element = (HttpApi$MapStrArray$Element)this.storage.get(index);
        return element != null?element.key:null;
    }

    /**
     * Always appends, even when the key is already present.
     */
    void put(String key, String value) {
        this.storage.add(new HttpApi$MapStrArray$Element(this, key, value));
    }

    int size() {
        return this.storage.size();
    }

    String valueAt(int index) {
        HttpApi$MapStrArray$Element element = (HttpApi$MapStrArray$Element)this.storage.get(index);
        return element != null?element.value:null;
    }
}
