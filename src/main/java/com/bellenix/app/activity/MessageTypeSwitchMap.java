/*
 * Maps each chat message type's ordinal to a fixed case number from 1 to 6, so a switch can branch
 * on message type through this array.
 */
package com.bellenix.app.activity;

import com.easemob.chat.EMMessage;

class MessageTypeSwitchMap {
    /**
     * Sized from the enum as loaded at runtime; any type not listed below keeps 0.
     */
    static final int[] $SwitchMap$com$easemob$chat$EMMessage$Type = new int[EMMessage.Type.values().length];

    static {
        // Each NoSuchFieldError catch lets class setup finish if the linked library lacks that
        // constant, leaving its slot at 0.
        try {
            $SwitchMap$com$easemob$chat$EMMessage$Type[EMMessage.Type.LOCATION.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$easemob$chat$EMMessage$Type[EMMessage.Type.IMAGE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$easemob$chat$EMMessage$Type[EMMessage.Type.VOICE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$easemob$chat$EMMessage$Type[EMMessage.Type.VIDEO.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$easemob$chat$EMMessage$Type[EMMessage.Type.TXT.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$easemob$chat$EMMessage$Type[EMMessage.Type.FILE.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
    }
}
