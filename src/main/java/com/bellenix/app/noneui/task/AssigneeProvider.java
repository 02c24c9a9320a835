/*
 * Contract for objects that can log their state and look up an assignee by user id.
 */
package com.bellenix.app.noneui.task;

public interface AssigneeProvider {
    public void dump(boolean dumpDetails);
    public Assignee getAssignee(int uid);
}
