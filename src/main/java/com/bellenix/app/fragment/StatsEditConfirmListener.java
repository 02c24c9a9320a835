/*
 * Saves the four headcounts typed into the statistics dialog. After forcing the dialog closed, it
 * parses each field into the cached outing's male, female, child and car totals. A field that does
 * not parse falls back to the matching owner.savedCounts entry. It then sends the update to the
 * server and hides the soft keyboard.
 */
package com.bellenix.app.fragment;

import android.content.DialogInterface;
import android.widget.EditText;

import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.huodong.Outting;
import com.bellenix.app.util.AppUtils;

import java.lang.reflect.Field;

class StatsEditConfirmListener implements DialogInterface.OnClickListener {

    final FragmentInHuodongDetail owner;
    /**
     * Order matters: statEdit1 to statEdit4 map to the male, female, child and car counts, and to
     * savedCounts indexes 0 to 3.
     */
    final EditText statEdit1;
    final EditText statEdit2;
    final EditText statEdit3;
    final EditText statEdit4;

    StatsEditConfirmListener(FragmentInHuodongDetail owner, EditText statEdit1,
            EditText statEdit2, EditText statEdit3, EditText statEdit4) {
        this.owner = owner;
        this.statEdit1 = statEdit1;
        this.statEdit2 = statEdit2;
        this.statEdit3 = statEdit3;
        this.statEdit4 = statEdit4;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            Field field = dialog.getClass().getSuperclass()
                    .getDeclaredField("mShowing");
            field.setAccessible(true);
            // 将mShowing变量设为true，表示对话框关闭
            field.set(dialog, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        dialog.dismiss();
        // save
        Outting updateActivity = (Outting) DataStore.activities
                .get(owner.huodong.getOuting().getId());
        // Each field has its own try, so one bad entry only falls back for that count. Example: an
        // empty statEdit2 throws NumberFormatException, so femaleSum takes savedCounts[1] while
        // the others keep their parsed values.
        try {
            // parseInt accepts a leading sign, so "-2" is stored as -2. Text too large for an int
            // also throws and falls back.
            updateActivity.people.maleSum = Integer
                    .parseInt(statEdit1.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
            updateActivity.people.maleSum = owner.savedCounts[0];
        }
        try {
            updateActivity.people.femaleSum = Integer
                    .parseInt(statEdit2.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
            updateActivity.people.femaleSum = owner.savedCounts[1];
        }
        try {
            updateActivity.people.childSum = Integer
                    .parseInt(statEdit3.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
            updateActivity.people.childSum = owner.savedCounts[2];
        }
        try {
            updateActivity.people.carSum = Integer
                    .parseInt(statEdit4.getText().toString());
        } catch (Exception e) {
            e.printStackTrace();
            updateActivity.people.carSum = owner.savedCounts[3];
        }

        // The cached Outting already holds all four new counts when the update is sent.
        MyApplication.getVbtsApiManager().outingUpdate(owner.handler, 24729,
                updateActivity, true, "活动统计人数变更了", false);
        // The keyboard is not hidden when the fragment has no activity.
        if (owner.activity != null) {
            AppUtils.hideSoftInput(owner.activity);
        }
    }
}
