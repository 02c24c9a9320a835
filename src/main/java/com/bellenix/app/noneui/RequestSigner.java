/*
 * Overrides the parent's method to build a string from verb, content MD5, content type and date,
 * each followed by a newline, then headers and resource appended directly. It returns what b_2.a
 * yields for that string and two fixed key strings.
 */
package com.bellenix.app.noneui;

import com.a.a.a.b.i;

class RequestSigner extends i {

    final MyApplication app;

    RequestSigner(MyApplication application) {
        super();
        this.app = application;
    }

    @Override
    public String a(String verb, String contentMd5, String contentType, String date, String headers, String resource) {
        return com.a.a.a.d.b_2.a("YOUR_ACCESS_KEY_ID", "YOUR_ACCESS_KEY_SECRET", (new StringBuilder(String.valueOf(verb))).append("\n").append(contentMd5).append("\n").append(contentType).append("\n").append(date).append("\n").append(headers).append(resource).toString());
    }
}
