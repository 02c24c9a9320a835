/*
 * Lists the members of an activity group. Members with access 3 come first, then access-2 members
 * in input order, then the remaining members sorted by the pinyin of their names. Each section
 * letter is taken from the pinyin of the nickname. animateOpen expands a row in place: it slides
 * the row left and reshapes the phone, message and task buttons into three equal slots. The Slide
 * and Scale listeners then commit the final view positions when each animation ends. canManage is
 * set while members load and decides, in getView, whether admins and ordinary members show the
 * more entry in place of the message icon.
 */
package com.bellenix.app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellenix.app.R;
import com.bellenix.app.activity.ChatActivity;
import com.bellenix.app.activity.InHuodongTabActivity;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.huodong.Member;
import com.bellenix.app.util.AppUtils;
import com.bellenix.app.util.ImageLoadTask;
import com.bellenix.app.util.PinyinUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MemberListAdapter extends IndexedAdapter {
    private Activity activity;
    private String lastId = "0";
    private boolean pending = false;
    /**
     * Decoded once from the default icon and passed to ImageLoadTask for every row. release
     * recycles it and sets it to null.
     */
    private Bitmap defaultHead;

    /**
     * Built by setMembers: the privileged members first, then the sorted ordinary members.
     */
    private ArrayList items = new ArrayList();
    /**
     * Holds the access-2 and access-3 members, with access 3 inserted at the front.
     */
    private ArrayList privileged = new ArrayList();
    /**
     * Set in setMembers when the current user's own entry is found: true for access 3 and false
     * for any other access. If the user is not in the list, it keeps its previous value.
     */
    boolean canManage;

    public MemberListAdapter(Activity a) {
        this.activity = a;
        this.defaultHead = BitmapFactory.decodeResource(
                MyApplication.getInstance().getResources(),
                R.drawable.icon_ant);
    }

    /**
     * Reads widths from the views as they are laid out, so it only gives sensible sizes on a row
     * that has already been measured on screen.
     */
    private void animateOpen(View view) {

        LinearLayout nameContainer = (LinearLayout) view.findViewById(R.id.name_container);
        LinearLayout headContainer = (LinearLayout) view.findViewById(R.id.head_container);
        LinearLayout roleContainer = (LinearLayout) view.findViewById(R.id.role_container);
        LinearLayout buttonContainer = (LinearLayout) view.findViewById(R.id.button_container);

        //		1、First, fix the container widths for the expand animation
        headContainer.getLayoutParams().width = headContainer.getWidth();
        roleContainer.getLayoutParams().width = roleContainer.getWidth();
        nameContainer.getLayoutParams().width = nameContainer.getWidth();
        // The row is widened by the head and role widths, so after it slides left by that same
        // amount its right edge stays where it was.
        view.getLayoutParams().width = view.getWidth() + headContainer.getWidth() + roleContainer.getWidth();
        // The button area takes the screen width to the right of the name. For example, a 1080 px
        // screen and a 300 px name give 780, so each button gets 260 in step 3.
        buttonContainer.getLayoutParams().width = AppUtils.getScreenWidth(activity) - nameContainer.getWidth();

        //		2、Slide the row left by the width of the head and role containers
        int widthTranslateX = headContainer.getWidth() + roleContainer.getWidth();
        TranslateAnimation translateAnima = new TranslateAnimation(0, -widthTranslateX, 0, 0);
        translateAnima.setInterpolator(new OvershootInterpolator());
        translateAnima.setDuration(300);
        translateAnima.setStartOffset(0);
        // A TranslateAnimation only moves the drawing, so SlideBackListener re-lays the row out at
        // the shifted position when the slide ends.
        translateAnima.setAnimationListener(new SlideBackListener(this, view, widthTranslateX));
        view.startAnimation(translateAnima);

        //		3、Scale the phone button to a third of the button container
        int buttonWidth = buttonContainer.getLayoutParams().width / 3;
        RelativeLayout phoneContainer = (RelativeLayout) view.findViewById(R.id.phone_container);
        int[] startLocalXy = new int[2];
        phoneContainer.getLocationInWindow(startLocalXy);
        // The layout width is set to buttonWidth before the animation starts, so scaling from the
        // old width divided by the new width down to 1 shows a smooth shrink. For example, 390/260
        // = 1.5 scales down to 1.
        float fromLeftPi = (float) phoneContainer.getWidth() / (float) buttonWidth;
        ScaleAnimation scaleAnima = new ScaleAnimation(fromLeftPi, 1, 1, 1);
        scaleAnima.setDuration(300);
        scaleAnima.setInterpolator(new LinearInterpolator());
        phoneContainer.getLayoutParams().width = buttonWidth;
        // ScaleBackListener pins the phone button to the left edge of the button area once the
        // scale ends.
        scaleAnima.setAnimationListener(new ScaleBackListener(this, phoneContainer));
        phoneContainer.startAnimation(scaleAnima);

        //		4、Fade out the phone icon
        ImageView phoneImg = (ImageView) view.findViewById(R.id.phone);
        Animation alphaOutAnima = new AlphaAnimation(1.0f, 0.0f);
        alphaOutAnima.setDuration(150);
        // fillAfter keeps the icon hidden after its fade instead of letting it reappear.
        alphaOutAnima.setFillAfter(true);
        phoneImg.startAnimation(alphaOutAnima);
        //		5、Fade in the phone text
        TextView phoneTextView = (TextView) view.findViewById(R.id.phone_text);
        Animation alphaInAnima = new AlphaAnimation(0.0f, 1.0f);
        alphaInAnima.setDuration(150);
        // The 150 ms start offset makes the text appear just as the icon's 150 ms fade finishes.
        alphaInAnima.setStartOffset(150);
        alphaInAnima.setFillAfter(true);
        phoneTextView.setVisibility(View.VISIBLE);
        phoneTextView.startAnimation(alphaInAnima);
        //		6、Fade out the more text and fade in the message text
        TextView moreTextView = (TextView) view.findViewById(R.id.more);
        moreTextView.setAnimation(alphaOutAnima);
        TextView msgTextView = (TextView) view.findViewById(R.id.msg_text);
        msgTextView.setVisibility(View.VISIBLE);
        msgTextView.setAnimation(alphaInAnima);
        //			7、Scale the message button to one button width
        RelativeLayout msgContainer = (RelativeLayout) view.findViewById(R.id.msg_container);
        int[] startLocal0XY = new int[2];
        msgContainer.getLocationInWindow(startLocal0XY);
        msgContainer.setVisibility(View.VISIBLE);
        float msgFlater = (float) msgContainer.getWidth() / (float) buttonWidth;
        ScaleAnimation msgScaleAnima = new ScaleAnimation(msgFlater, 1, 1, 1);
        msgScaleAnima.setDuration(300);
        msgScaleAnima.setInterpolator(new LinearInterpolator());
        msgContainer.getLayoutParams().width = buttonWidth;
        // ScaleInListener places the message button at x = buttonWidth, the second slot, for
        // example 260.
        msgScaleAnima.setAnimationListener(new ScaleInListener(this, buttonWidth, msgContainer));
        msgContainer.startAnimation(msgScaleAnima);

        //			8、Scale the task button to one button width
        RelativeLayout taskContainer = (RelativeLayout) view.findViewById(R.id.task_container);
        taskContainer.setVisibility(View.VISIBLE);
        int[] startLocal1XY = new int[2];
        taskContainer.getLocationInWindow(startLocal1XY);
        float taskFlater = (float) taskContainer.getWidth() / (float) buttonWidth;
        ScaleAnimation taskScaleAnima = new ScaleAnimation(taskFlater, 1, 1, 1);
        taskScaleAnima.setDuration(300);
        taskScaleAnima.setInterpolator(new LinearInterpolator());
        taskContainer.getLayoutParams().width = buttonWidth;
        // ScaleDoubleListener places the task button at x = 2 × buttonWidth, the third slot, for
        // example 520.
        taskScaleAnima.setAnimationListener(new ScaleDoubleListener(this, buttonWidth, taskContainer));
        taskContainer.startAnimation(taskScaleAnima);
    }

    // 供行内点击监听器调用
    static void expandRow(MemberListAdapter adapter, View view) {
        adapter.animateOpen(view);
    }

    static void openChat(MemberListAdapter adapter, Member member) {
        adapter.startChat(member);
    }

    /**
     * 点击即时消息聊天
     *
     * @param member
     */
    private void startChat(Member member) {
        Intent intentInstantMsg = new Intent(activity, ChatActivity.class);
        // from_id is added only when the member has an identity. emfrom always uses getMyId,
        // formatted as "u" followed by the id, so 42 gives "u42".
        if (member != null && member.getIdentity() != null) {
            intentInstantMsg.putExtra("from_id", member.getIdentity().getId());
        }
        intentInstantMsg.putExtra("emfrom", String.format("u%d", member.getMyId()));
        activity.startActivity(intentInstantMsg);
    }

    /**
     * 点击拨打电话
     *
     * @param member
     */
    final void callMember(Member member) {
        Intent intentCall = new Intent();
        intentCall.setAction(Intent.ACTION_DIAL);

        // Without an identity the dialer opens with an empty number. ACTION_DIAL only fills in the
        // dialer and places no call itself.
        if (member != null && member.getIdentity() != null) {
            intentCall.setData(Uri.parse("tel:" + member.getIdentity().getPhoneNumber()));
        } else {
            intentCall.setData(Uri.parse("tel:"));
        }
        activity.startActivity(intentCall);
    }

    /**
     * 显示设置或撤销管理员的提示框
     *
     * @param member
     */
    final void showAdminDialog(final Member member) {
        // The host is cast to InHuodongTabActivity, so this may only be called from that activity;
        // any other host throws a ClassCastException.
        final InHuodongTabActivity parent = (InHuodongTabActivity) activity;
        AlertDialog.Builder choiceDialog;
        // 2：管理员
        if (member.access != 2) {
            choiceDialog = new AlertDialog.Builder(activity).setTitle("").setIcon(
                    R.drawable.ic_launcher).setMessage("指定为管理员？").setPositiveButton("确认",
                    new RoleAdminClickListener(this, parent, member)).setNegativeButton("取消",
                    new EmptyDialogClickListener(this));
        } else {
            choiceDialog = new AlertDialog.Builder(activity).setTitle("").setIcon(
                    R.drawable.ic_launcher).setMessage("撤销管理员？").setPositiveButton("确认",
                    new RevokeAdminClickListener(this, parent, member)).setNegativeButton("取消",
                    new DismissClickListener(this));
        }
        choiceDialog.show();
    }

    /**
     * Returns the first pinyin character of the nickname in upper case; for example, a nickname
     * whose pinyin starts with "zhang" gives "Z". The empty string is returned only for a null
     * item.
     */
    @Override
    public String getSectionText(int position) {
        Member member = (Member) getItem(position);
        if (member != null) {
            return PinyinUtil.toPinyin(member.getIdentity().getNickname()).substring(0, 1)
                    .toUpperCase();
        }
        return "";
    }

    public void release() {
        items.clear();
        notifyDataSetChanged();
        if (defaultHead != null) {
            defaultHead.recycle();
            defaultHead = null;
        }
    }

    /**
     * Rebuilds items on the calling thread, then posts a NotifyDataRunnable to the UI thread,
     * which is skipped when there is no activity.
     */
    public void setMembers(List amembers) {
        pending = false;
        lastId = "0";
        this.items.clear();

        this.privileged.clear();
        this.privileged = new ArrayList();

        List memberList = new ArrayList();
        for (Member m : ((List<Member>) amembers)) {
            // 2：管理员，3：发起人，其余为普通成员
            if (m.access == 2) {
                privileged.add(m);
                if (m.getMyId() == DataStore.getCurrentUserId()) {
                    canManage = false;
                }
            } else if (m.access == 3) {
                // Inserting at index 0 puts access 3 ahead of the admins. When there are several,
                // the last one seen ends up first; for example, input [A(2), B(3), C(2)] gives [B,
                // A, C].
                privileged.add(0, m);
                if (m.getMyId() == DataStore.getCurrentUserId()) {
                    canManage = true;
                }
            } else {
                memberList.add(m);
                if (m.getMyId() == DataStore.getCurrentUserId()) {
                    canManage = false;
                }
            }
        }
        // 普通成员按姓名拼音排序
        Collections.sort(memberList, new NameComparator(this));

        items.addAll(privileged);
        items.addAll(memberList);

        if (activity != null) {
            activity.runOnUiThread(new NotifyDataRunnable(this));
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupViewHolder holder = null;
        boolean toClickUnfold = true;
        if (convertView == null) {
            toClickUnfold = true;
        } else {
            holder = (GroupViewHolder) convertView.getTag();
            // animateOpen makes the phone text visible, so a row in that state counts as expanded.
            // It is not reused: a fresh layout is inflated instead, which drops the moved and
            // scaled views.
            if (holder.phoneText.getVisibility() == TextView.VISIBLE) {
                toClickUnfold = true;
            } else {
                toClickUnfold = false;
            }
        }
        if (toClickUnfold) {
            holder = new GroupViewHolder(this);
            convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_member_list, parent, false);
            holder.taskIcon = (ImageView) convertView.findViewById(R.id.task);
            holder.phoneIcon = (ImageView) convertView.findViewById(R.id.phone);
            holder.nameText = (TextView) convertView.findViewById(R.id.pengyouname);
            holder.msgIcon = (ImageView) convertView.findViewById(R.id.msg);
            holder.roleText = (TextView) convertView.findViewById(R.id.role);
            holder.headIcon = (ImageView) convertView.findViewById(R.id.pengyouhead);
            holder.phoneContainer = (RelativeLayout) convertView.findViewById(R.id.phone_container);
            holder.msgContainer = (RelativeLayout) convertView.findViewById(R.id.msg_container);
            holder.taskContainer = (RelativeLayout) convertView.findViewById(R.id.task_container);
            holder.phoneText = (TextView) convertView.findViewById(R.id.phone_text);
            holder.msgText = (TextView) convertView.findViewById(R.id.msg_text);
            holder.taskText = (TextView) convertView.findViewById(R.id.task_text);
            holder.moreText = (TextView) convertView.findViewById(R.id.more);
            holder.buttonContainer = (LinearLayout) convertView.findViewById(R.id.button_container);
            convertView.setTag(holder);
        }

        Member member = (Member) getItem(position);
        // 加载头像，使用自定义图片加载类
        ImageLoadTask.loadInto(member.getIdentity().getId(), defaultHead, holder.headIcon,
                member.getIdentity(), "profilehead.jpg");
        // 只有当前Activity是 InHuodongTabActivity 类的实例时才显示 button_container
        if (activity != null && activity instanceof InHuodongTabActivity) {
            holder.buttonContainer.setVisibility(View.VISIBLE);
        } else {
            holder.buttonContainer.setVisibility(View.INVISIBLE);
        }

        if (member.getIdentity() != null && member.getIdentity().getNickname() != null) {
            holder.nameText.setText(member.getIdentity().getNickname());
        } else {
            holder.nameText.setText("未知用户");
        }

        if (member.access == 3) {
            holder.roleText.setVisibility(View.VISIBLE);
            holder.roleText.setText("发起人");
            holder.nameText.getPaint().setFakeBoldText(true);
        } else if (member.access == 2) {
            holder.roleText.setVisibility(View.VISIBLE);
            holder.roleText.setText("管理员");
            // The task text is relabelled for each role so that it matches the dialog
            // showAdminDialog would open for that member.
            holder.taskText.setText("撤销\n管理员");
            holder.nameText.getPaint().setFakeBoldText(false);
        } else if (member.access == 1) {
            holder.roleText.setVisibility(View.VISIBLE);
            holder.roleText.setText("成员");
            holder.taskText.setText("设为\n管理员");
            holder.nameText.getPaint().setFakeBoldText(false);
        }

        // 按钮布局：自己不显示按钮
        if (member.getMyId() == DataStore.getCurrentUserId()) {
            holder.nameText.setText("我");
            holder.buttonContainer.setVisibility(View.INVISIBLE);
        } else {
            holder.buttonContainer.setVisibility(activity instanceof InHuodongTabActivity
                    ? View.VISIBLE : View.INVISIBLE);
            // When canManage is true, admins and ordinary members show the more entry in place of
            // the message icon. The access-3 row, and every row when canManage is false, shows the
            // message icon instead.
            if (canManage) {
                if (member.access == 3) {
                    holder.phoneContainer.getLayoutParams().width = holder.buttonContainer.getWidth() / 2;
                    holder.msgContainer.getLayoutParams().width = holder.buttonContainer.getWidth() / 2;
                    holder.msgIcon.setVisibility(View.VISIBLE);
                    holder.moreText.setVisibility(View.INVISIBLE);
                } else if (member.access == 2
                        || member.access == 1) {
                    holder.phoneContainer.getLayoutParams().width = holder.buttonContainer.getWidth() / 2;
                    holder.msgContainer.getLayoutParams().width = holder.buttonContainer.getWidth() / 2;
                    holder.msgIcon.setVisibility(View.INVISIBLE);
                    holder.moreText.setVisibility(View.VISIBLE);
                }
            } else {
                holder.phoneContainer.getLayoutParams().width = holder.buttonContainer.getWidth() / 2;
                holder.msgContainer.getLayoutParams().width = holder.buttonContainer.getWidth() / 2;
                holder.msgIcon.setVisibility(View.VISIBLE);
                holder.moreText.setVisibility(View.INVISIBLE);
            }
        }

        // 发消息
        holder.msgIcon.setOnClickListener(new ContactClickListener(this, member));
        holder.msgText.setOnClickListener(new ContactLongClickListener(this, member));

        // 管理员设置
        holder.taskIcon.setOnClickListener(new ContactSelectClickListener(this, member));
        holder.taskText.setOnClickListener(new ContactSelectListener(this, member));

        // 电话
        holder.phoneIcon.setOnClickListener(new ContactActionClickListener(this, member));
        holder.phoneText.setOnClickListener(new ContactActionListener(this, member));

        // 更多
        LinearLayout content = (LinearLayout) convertView.findViewById(R.id.content_view);
        // The more entry is given the row's content view, which is what expandRow animates.
        holder.moreText.setOnClickListener(new ContactExpandClickListener(this, content));

        return convertView;
    }
}
