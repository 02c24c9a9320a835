/*
 * Named object built on BmsObject and embedded in BmsGroup; its name starts null and logName
 * writes it to the dump log.
 */
package com.bellenix.app.noneui.group;

import com.bellenix.app.noneui.BmsObject;
import com.bellenix.app.noneui.data.DbDumper;

public class ImGroup extends BmsObject {

    public String name;

    public ImGroup() {
        super(70);
        this.name = null;
    }

    public void logName() {
        DbDumper.log("IMGroup.mName : " + this.name);
    }
}
