/*
 * Runnable that checks whether the group id held in groupData.imGroup.name is among the groups the
 * chat SDK keeps locally. If no local group matches, it logs a warning with the id and the group's
 * name. It then fetches the group from the server and creates or updates the local copy.
 */
package com.bellenix.app.noneui.notice;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.bellenix.app.noneui.group.BmsGroup;
import com.bellenix.app.util.Logger;

import java.util.List;

class  GroupMembershipChecker  implements   Runnable{
    final   BMSShortDataEngine engine;
    final  BmsGroup groupData;
    GroupMembershipChecker(BMSShortDataEngine engine,BmsGroup groupData){
        super();
        this.engine=engine;
        this.groupData=groupData;
    }


    @Override
    public void run() {


        List<EMGroup> l = EMGroupManager.getInstance().getAllGroups();
        boolean find = false;
        // Linear scan that stops at the first group with an equal id.
        for (EMGroup g : l) {
            if (g.getGroupId().equals(groupData.imGroup.name)) {
                find = true;
                break;
            }
        }
        if (!find) {
            Logger.log(Logger.levelWarn, "SD MyGroupChangeListener", String.format("no hx group %s with name %s in in DB!!!", groupData.imGroup.name, groupData.name));

            try {
                EMGroup g = EMGroupManager.getInstance().getGroupFromServer(groupData.imGroup.name);
                EMGroupManager.getInstance().createOrUpdateLocalGroup(g);
            } catch (EaseMobException e) {
                e.printStackTrace();
            }
        }
    }
}
