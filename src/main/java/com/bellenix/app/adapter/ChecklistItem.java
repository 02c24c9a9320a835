/*
 * One checklist row: its label, whether it is ticked, and the flag that decides between checkbox
 * and lock icon.
 */
package com.bellenix.app.adapter;

public class ChecklistItem {
    String label;
    boolean checked;
    boolean locked;

    final ChecklistAdapter owner;
    public ChecklistItem(ChecklistAdapter owner, String label, boolean checked, boolean locked) {
        super();
        this.owner=owner;
        this.label = label;
        this.checked = checked;
        this.locked = locked;
    }
}
