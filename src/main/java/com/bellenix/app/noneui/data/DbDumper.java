/*
 * Writes the profile, outtings and contacts held in DataStore to the debug log. dump2 reads
 * DataStore's public fields by reflection with a null receiver, picks three of them by exact name,
 * and hands each UserProfile or Outting to that object's own dump method. The dbOnly flag set at
 * construction is passed to every object's dump.
 */
package com.bellenix.app.noneui.data;

import android.util.Log;
import android.util.SparseArray;

import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.cache.UserProfile;
import com.bellenix.app.noneui.huodong.Outting;

import java.lang.reflect.Field;

public class DbDumper {

    /**
     * Always overwritten by the only constructor.
     */
    boolean dbOnly = true;

    public DbDumper(boolean dbOnly) {
        this.dbOnly = dbOnly;
    }

    public static void log(String message) {
        Log.i("DEBUG_DATA", message);
    }

    void dumpContact(UserProfile contact) {
        contact.dump(dbOnly);
    }

    void dumpOutting(Outting outting) {
        outting.dump(dbOnly);
    }

    /**
     * dumps the profile, outtings and contacts of DataStore to the debug log,
     * found through its public fields by reflection.
     * when dbOnly is set, only fields whose name starts with 'm' are looked at.
     * @param message written before dump
     */
    public void dump2(String message) {


        if (dbOnly) {
            log(String.format("==== Start dump: %s  (DB data only) ====", message));
        } else {
            log(String.format("==== Start dump: %s  (all data) ====", message));
        }

        Field fields[] = DataStore.class.getFields();
        for (int i = 0; i < fields.length; i++) {
            String name = fields[i].getName();
            Class<?> clazz = fields[i].getType();
            // Java field names are never empty, so charAt(0) cannot fail here.
            if (dbOnly && name.charAt(0) != 'm') {
                continue;
            }
            // Each field gets its own try, so a failing field logs one error and the loop moves on
            // to the next field.
            try {

                if (name.compareTo("mMyProfile") == 0) {
                    log( String.format("%s.%s", DataStore.class.getName(), name));
                    // get(null) yields a value only for a static field; a non-static field throws
                    // and is caught below.
                    UserProfile aUser = (UserProfile) fields[i].get(null);
                    dumpContact(aUser);
                } else if (name.compareTo("mOuttings") == 0) {
                    SparseArray<Outting> objects = (SparseArray<Outting>) fields[i].get(null);
                    // A null collection makes size() throw, which lands in the catch.
                    if (objects.size() ==0) {
                        log( String.format("%s.%s, size =0", DataStore.class.getName(), name));
                    } else {
                        for (int objIndex = 0; objIndex < objects.size(); objIndex++) {
                            // SparseArray keys need not be contiguous, so both the index and the
                            // key are logged: keys 3 and 17 print as [0] (key: 3) and [1] (key:
                            // 17).
                            log(String.format("%s.%s[%d] (key: %d)", DataStore.class.getName(), name, objIndex, objects.keyAt(objIndex)));
                            dumpOutting((Outting) objects.valueAt(objIndex));
                        }
                    }
                } else if (name.compareTo("mContacts") == 0) {
                    SparseArray<UserProfile> objects = (SparseArray<UserProfile>) fields[i].get(null);
                    if (objects.size() ==0) {
                        log( String.format("%s.%s, size =0", DataStore.class.getName(), name));
                    } else {
                        for (int objIndex = 0; objIndex < objects.size(); objIndex++) {
                            log(String.format("%s.%s[%d] (key: %d)", DataStore.class.getName(), name, objIndex, objects.keyAt(objIndex)));
                            dumpContact((UserProfile) objects.valueAt(objIndex));
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("BMSdbTest","dump() exception " + e.getMessage());
            }
        }
        // Written even when some fields failed.
        log(String.format("==== End dump: %s ====", message));
    }

}
