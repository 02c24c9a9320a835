/*
 * Shows the signed-in user's profile and app settings, and lets the user edit the name, signature,
 * gender and avatar. Edit mode snapshots the current user into userProfile, applies edits directly
 * to DataStore's current user, then on OK sends them to the server with reply code 24616. A failed
 * update, or cancel, merges the snapshot back to restore the old values. Server and database
 * replies for password change, feedback, version check and logout all arrive on one Handler whose
 * callback is handleMessage, which closes the progress dialog and shows the result. The options
 * menu items must be looked up in onCreateOptionsMenu before either edit-mode method runs, because
 * both change their visibility.
 */
package com.bellenix.app.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.bellenix.app.R;
import com.bellenix.app.activity.MainActivity;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.VBTSAPI.HttpApi;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.cache.SettingsSnapshot;
import com.bellenix.app.noneui.cache.UserProfile;
import com.bellenix.app.noneui.data.DbDumper;
import com.bellenix.app.util.AppUtils;
import com.bellenix.app.util.LoadingDialog;
import com.bellenix.app.util.LoopCounter;
import com.bellenix.app.util.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * The fragment is its own Handler callback and its own click listener for the avatar and gender
 * views.
 */
public class FragmentProfile extends SherlockFragment implements Handler.Callback, View.OnClickListener {

    private TextView versionText;

    // UI controls
    private EditText nameEdit;
    /**
     * The avatar and gender views are clickable only between enterEditMode and exitEditMode.
     */
    private ImageView avatar;
    ImageView profileBg;
    private ImageView genderView;
    private EditText sloganEdit;

    private Switch soundSwitch;
    private Switch vibrateSwitch;
    /**
     * The sound, vibrate and help switches are reset from the user session in onResume, so their
     * listeners also fire then.
     */
    public Switch helpSwitch;

    private MenuItem editItem;
    private MenuItem okItem;
    private MenuItem cancelItem;
    private MenuItem resetPswItem;
    private MenuItem feedItem;
    private MenuItem upgradeItem;
    private MenuItem logoutItem;
    private MenuItem quitItem;

    /**
     * Holds only the most recently shown dialog; showProgress replaces it and dismissProgress
     * clears it.
     */
    private LoadingDialog progressDialog = null;

    /**
     * Every server and database request started here passes this handler, so their replies come
     * back to handleMessage on the UI thread.
     */
    Handler handler = new Handler(this);

    Vibrator vibrator;

    /**
     * Non-null only while attached (set in onAttach, cleared in onDetach); showProgress does
     * nothing when it is null.
     */
    Activity activity = null;

    /**
     * The URI chosen on the 4608 result; the 4352 result crops it again.
     */
    Uri pickedUri = null;
    /**
     * Passed to the crop activity as the "output" extra, and read back on the 4114 result to
     * decode the cropped image.
     */
    Uri cropOutputUri = null;

    public boolean editing = false;

    /**
     * The decoded crop result waiting to be saved; edit_ok writes it to "profilehead.jpg" only
     * when it is non-null.
     */
    Bitmap avatarBitmap = null;

    /**
     * A copy of the current user taken before editing, so the changes made to DataStore's user can
     * be undone by merging it back.
     */
    UserProfile userProfile = null;

    /**
     * Snapshots the current user before any field can change, so exitEditMode(false) can restore
     * it. Menu items must already be looked up, or the setVisible calls below fail.
     */
    public void enterEditMode() {
        getActivity().setTitle("修改个人信息");
        editing = true;
        userProfile = new UserProfile();
        userProfile.copyFrom(DataStore.getCurrentUser()); // back

        genderView.setAlpha(0.5f);

        // Hints are shown only for empty fields, so an existing name or signature stays as text
        // rather than being hidden behind a hint.
        if (userProfile.getDescription() == null || userProfile.getDescription().length() == 0) {
            sloganEdit.setHint("编辑个人签名");
        }
        sloganEdit.setFocusable(true);
        sloganEdit.setFocusableInTouchMode(true);
        sloganEdit.requestFocus();

        if (userProfile.getDisplayName() == null || userProfile.getDisplayName().length() == 0) {
            nameEdit.setHint("编辑个人昵称");
        }
        nameEdit.setFocusable(true);
        nameEdit.setFocusableInTouchMode(true);
        // The name field requests focus after the signature field, so the name field ends up with
        // the focus.
        nameEdit.requestFocus();

        editItem.setVisible(false);
        okItem.setVisible(true);
        cancelItem.setVisible(true);
        resetPswItem.setVisible(false);
        feedItem.setVisible(false);
        upgradeItem.setVisible(false);
        logoutItem.setVisible(false);
        quitItem.setVisible(false);

        avatar.setClickable(true);
        // Replaces the current avatar with a placeholder image; refreshProfileViews restores the
        // real one when editing ends.
        avatar.setImageResource(R.drawable.set_avarta);

        genderView.setClickable(true);

    }

    /**
     * Asks a crop activity for a square (1:1) 100x100 JPEG written to cropOutputUri instead of
     * being returned in the result extras; the result comes back to onActivityResult as request
     * 4114.
     */
    public void startCrop(Uri uri) {
        final Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");

        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        intent.putExtra("outputX", 100);
        intent.putExtra("outputY", 100);
        intent.putExtra("scale", true);

        intent.putExtra("output", cropOutputUri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, 4114);
    }

    /**
     * A null text shows the LoadingDialog built with the extra argument 2 and no message; any
     * other text is shown as the message. Does nothing when detached.
     */
    void showProgress(String text) {
        if (activity == null) {
            return;
        }
        if (text == null) {
            progressDialog = new LoadingDialog(getActivity(),2);
            progressDialog.show();
        }
        else {
            progressDialog = new LoadingDialog(activity);
            progressDialog.show(text);
        }
    }

    /**
     * Leaves edit mode and restores the view-only menu. With false, the snapshot is merged back
     * into the current user to undo edits; with true, the snapshot takes on the current user's
     * identity instead. The views are then redrawn from DataStore.
     */
    public void exitEditMode(boolean updateProfile) {
        getActivity().setTitle("我的设定");

        editing = false;

        genderView.setAlpha(1f);

        // disable editing
        nameEdit.setFocusable(false);
        nameEdit.setFocusableInTouchMode(false);

        sloganEdit.setFocusable(false);
        sloganEdit.setFocusableInTouchMode(false);

        editItem.setVisible(true);
        okItem.setVisible(false);
        cancelItem.setVisible(false);

        resetPswItem.setVisible(true);
        feedItem.setVisible(true);
        upgradeItem.setVisible(true);
        logoutItem.setVisible(true);
        quitItem.setVisible(true);

        avatar.setClickable(false);
        genderView.setClickable(false);

        if (!updateProfile) {
            if (userProfile != null) {
                DataStore.getCurrentUser().mergeFrom(userProfile); // recover
            }
        }
        else {
            if (userProfile != null) {
                userProfile.copyIdentity(DataStore.getCurrentUser());
            }
        }

        // Redraws last, so the views show the restored or saved values rather than what was typed.
        refreshProfileViews();
    }

    /**
     * Can be called more than once; the second call finds null and does nothing.
     */
    void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Fills every view from DataStore's current user: empty name or signature clears both text and
     * hint, and the literal signature "NULL" is shown as empty.
     */
    public void refreshProfileViews() {
        // show current info
        if (DataStore.getCurrentUser().getDisplayName() != null && DataStore.getCurrentUser().getDisplayName().length() != 0) {
            nameEdit.setText(DataStore.getCurrentUser().getDisplayName());

        } else {
            nameEdit.setText("");
            nameEdit.setHint("");
        }
        if (DataStore.getCurrentUser().getDescription() != null && DataStore.getCurrentUser().getDescription().length() != 0) {

            if (!DataStore.getCurrentUser().getDescription().equals("NULL")) {
                sloganEdit.setText(DataStore.getCurrentUser().getDescription());
            } else {
                sloganEdit.setText("");
            }
        } else {
            sloganEdit.setText("");
            sloganEdit.setHint("");
        }
        // Falls back to a default image and background when no saved "profilehead.jpg" picture
        // loads.
        if (DataStore.getCurrentUser().loadPic("profilehead.jpg") != null) {
            avatar.setImageBitmap(DataStore.getCurrentUser().loadPic("profilehead.jpg"));
        } else {
            avatar.setImageResource(R.drawable.ant);
            avatar.setBackgroundResource(R.drawable.signin_up_u5);
        }

        // gender
        if (DataStore.getCurrentUser().getGender().equals("f")) {
            genderView.setBackgroundResource(R.drawable.icon_famale_large);
        } else {
            genderView.setBackgroundResource(R.drawable.icon_male_large);
        }
    }

    /**
     * Builds the change-password dialog; the checkbox, layout and both password fields are kept in
     * fields so the dialog listeners can read them after it is shown.
     */
    public void showChangePasswordDialog() {
        View changePasswordView = getActivity().getLayoutInflater().inflate(R.layout.change_pwd, null, false);
        displayPwdCheck = (CheckBox) changePasswordView.findViewById(R.id.displaypwd);
        this.newPwdLayout = (LinearLayout) changePasswordView.findViewById(R.id.llnewpwd2);
        this.newPwd1 = (EditText) changePasswordView.findViewById(R.id.newpwd1);
        this.newPwd2 = (EditText) changePasswordView.findViewById(R.id.newpwd2);

        // With the checkbox unchecked, the second password row is shown and the first field is
        // masked; checked, the second row is hidden and the first field shows plain text.
        if (!displayPwdCheck.isChecked()) {
            newPwdLayout.setVisibility(View.VISIBLE);
            newPwd1.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else {
            newPwdLayout.setVisibility(View.GONE);
            newPwd1.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }

        displayPwdCheck.setOnClickListener(new PasswordVisibilityListener(this));

        new AlertDialog.Builder(getActivity()).setTitle("设置新密码").setView(changePasswordView)
                .setPositiveButton("更改", new ChangePwdDialogListener(this))
                .setNegativeButton("取消", new ProfileDialogEmptyListener(this)).create().show();
    }

    /**
     * The feedback type group and text field are kept in fields so FeedbackDialogListener can read
     * them when the submit button is pressed.
     */
    public void showFeedbackDialog() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View feedbackView = inflater.inflate(R.layout.feedback, null, false);
        feedbackTypeGroup = (RadioGroup) feedbackView.findViewById(R.id.rgfeedbacktype);
        feedbackText = (EditText) feedbackView.findViewById(R.id.feedback);
        new AlertDialog.Builder(getActivity()).setTitle("用户反馈").setView(feedbackView)
                .setPositiveButton("提交", new FeedbackDialogListener(this))
                .setNegativeButton("放弃", new ProfileDialogDismissListener(this)).create().show();
    }

    CheckBox displayPwdCheck;
    LinearLayout newPwdLayout;
    EditText newPwd1;
    EditText newPwd2;

    RadioGroup feedbackTypeGroup;
    EditText feedbackText;

    /**
     * Every branch returns true, including unknown codes, so no message is passed on to another
     * handler. Each result branch closes the progress dialog before reporting.
     */
    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what) {
            // Reply to a password change: arg1 0 is success; any other value is turned into error
            // text by HttpApi.getErrorStr.
            case 24606: {
                dismissProgress();
                if (msg.arg1 == 0) {
                    Toast.makeText(MyApplication.getInstance(), "密码更改成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MyApplication.getInstance(),
                            "密码更新失败(" + HttpApi.getErrorStr(msg.arg1) + ")", Toast.LENGTH_SHORT).show();
                }
                return true;
            }
            // Reply to updateAccountProfile from the edit_ok menu item. Success keeps the edits
            // and refreshes the left menu's profile; failure calls exitEditMode(false), which
            // merges the snapshot back.
            case 24616: {

                dismissProgress();
                if (msg.arg1 == 0) {
                    Toast.makeText(MyApplication.getInstance(), "更新成功", Toast.LENGTH_SHORT).show();
                    this.exitEditMode(true);

                    MainActivity mainUI = (MainActivity) MyApplication.getActivity("MainActivity");
                    if (mainUI != null) {
                        if (mainUI.leftMenuFragment != null) {
                            mainUI.leftMenuFragment.refreshProfileAndBadges();
                        }
                    }

                }
                else {
                    Toast.makeText(MyApplication.getInstance(),
                            "个人设定更新失败\r\n" + HttpApi.getErrorStr(msg.arg1), Toast.LENGTH_SHORT).show();
                    this.exitEditMode(false);
                }
                return true;
            }

            case 24626: {

                dismissProgress();
                if (msg.arg1 == 0) {
                    Toast.makeText(MyApplication.getInstance(), "感谢支持，反馈已收到", Toast.LENGTH_SHORT).show();
                }
                else {
                    Toast.makeText(MyApplication.getInstance(), HttpApi.getErrorStr(msg.arg1),
                            Toast.LENGTH_SHORT).show();
                }
                return true;
            }

            // On success msg.obj is a SettingsSnapshot handed to the upgrade dialog together with
            // this handler.
            case 24631: {

                dismissProgress();
                if (msg.arg1 == 0) {
                    MyApplication.getInstance().showUpgradeDialog((SettingsSnapshot) msg.obj,
                            getActivity(), handler);
                }
                else {
                    Toast.makeText(MyApplication.getInstance(), HttpApi.getErrorStr(msg.arg1),
                            Toast.LENGTH_SHORT).show();
                }

                return true;
            }

            // logout finished or db flush finished; the last of both continues
            case 8197:
            case 24621: {

                // Logout (24621) and the database task (8197) share one LoopCounter created with
                // 2, so this runs once, after whichever reply arrives second.
                if (((LoopCounter) msg.obj).advance()) {

                    dismissProgress();

                    DataStore.syncAll();

                    MyApplication.getInstance().redoLogin(false, false);
                }
                return true;
            }

            case 24701: {
                dismissProgress();
                return true;
            }

            // Ends the whole app; no progress dialog is closed here.
            case 8195:
                MyApplication.finishAllAndExit();
                return true;

            default:
                // Unknown codes are logged in hex only when debug logging is on, e.g. 24701 would
                // print as 0x609d.
                if (MyApplication.debugLogging) {

                    Logger.log(Logger.logTag, "FragmentProfile",
                            String.format("debug: unknown msg  0x%x.", msg.what));
                }

                return true;
        }
    }

    // show avatar on head
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of 0 means the user cancelled, so cancelled results are ignored.
        if (resultCode != 0) {

            ImageView avatar = (ImageView) getView().findViewById(R.id.myhead);

            // The 4608 result supplies the image URI in its data; it is stored in pickedUri and
            // sent to the crop activity.
            if (requestCode == 4608) {
                try {
                    pickedUri = data.getData();
                    startCrop(pickedUri);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (requestCode == 4352) {
                // The 4352 result carries no URI to read here; it crops the URI already held in
                // pickedUri.
                try {
                    startCrop(pickedUri);
                } catch (Exception ex) {
                    Logger.log(Logger.logTag, "FragmentProfile.java", "onActivityResult error");
                }

            } else if (requestCode == 4114) {

                if (cropOutputUri != null) {
                    InputStream in = null;
                    try {
                        in = getActivity().getContentResolver().openInputStream(cropOutputUri);
                        // decodeStream returns null for data it cannot decode; the old avatar is
                        // then left in place and avatarBitmap stays null, so OK saves nothing.
                        avatarBitmap = BitmapFactory.decodeStream(in);
                        if (avatarBitmap != null) {
                            avatar.setImageBitmap(avatarBitmap);
                        }
                    } catch (FileNotFoundException ex) {
                        ex.printStackTrace();
                        avatarBitmap = null;
                    } finally {
                        // The stream is closed whether decoding succeeded or failed; a failure
                        // while closing is ignored.
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Offers two avatar sources; AvatarSourceDialogListener handles the choice.
            case R.id.myhead:

                final CharSequence[] items = {"相册", "拍照"};

                new AlertDialog.Builder(getActivity()).setTitle("设置头像")
                        .setItems(items, new AvatarSourceDialogListener(this)).create().show();

                break;
            case R.id.gender:
                // Toggles gender directly on the current user: "m" becomes "f", and any other
                // value becomes "m". The edit-mode snapshot lets cancel undo this.
                if (DataStore.getCurrentUser().getGender().equals("m")) {
                    DataStore.getCurrentUser().setGender("f");
                    genderView.setBackgroundResource(R.drawable.icon_famale_large);
                } else {
                    DataStore.getCurrentUser().setGender("m");
                    genderView.setBackgroundResource(R.drawable.icon_male_large);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the cached menu items stay null.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clears items left by other fragments before inflating this fragment's menu.
        menu.clear();
        inflater.inflate(R.menu.profile, menu);
        // Caches the items whose visibility enterEditMode and exitEditMode switch.
        editItem = menu.findItem(R.id.edit);
        okItem = menu.findItem(R.id.edit_ok);
        cancelItem = menu.findItem(R.id.edit_cancel);
        resetPswItem = menu.findItem(R.id.reset_psw);
        feedItem = menu.findItem(R.id.feed);
        upgradeItem = menu.findItem(R.id.upgrade);
        logoutItem = menu.findItem(R.id.logout);
        quitItem = menu.findItem(R.id.quitapp);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        // profile background
        profileBg = (ImageView) view.findViewById(R.id.profile_bg);
        // Starts ProfileAvatarLoaderTask on a new thread with a reference to this fragment, after
        // profileBg is found and before the other views are.
        new Thread(new ProfileAvatarLoaderTask(this)).start();

        this.avatar = (ImageView) view.findViewById(R.id.myhead);
        this.avatar.setOnClickListener(this);
        // Avatar and gender start not clickable; only enterEditMode makes them clickable.
        this.avatar.setClickable(false);

        this.genderView = (ImageView) view.findViewById(R.id.gender);
        this.genderView.setOnClickListener(this);
        this.genderView.setClickable(false);

        this.nameEdit = (EditText) view.findViewById(R.id.etmyname);
        this.sloganEdit = (EditText) view.findViewById(R.id.etmyslogan);
        this.versionText = (TextView) view.findViewById(R.id.tvversion);
        this.versionText.setText(String.format("版本 %s(%s)", MyApplication.getInstance().getVersionName(false), String
                .valueOf(MyApplication.getInstance().getVersionCode())));

        this.soundSwitch = (Switch) view.findViewById(R.id.sndswc);
        this.soundSwitch.setOnCheckedChangeListener(new ProfileSwitchListener(this));

        this.vibrateSwitch = (Switch) view.findViewById(R.id.vbswc);
        this.vibrateSwitch.setOnCheckedChangeListener(new VibrateSwitchListener(this));

        this.helpSwitch = (Switch) view.findViewById(R.id.helpswc);
        this.helpSwitch.setOnCheckedChangeListener(new ProfileOptionSwitchListener(this));

        // Needs nameEdit, sloganEdit, avatar and genderView to be set first.
        refreshProfileViews();

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.edit:
                // edit mode
                this.enterEditMode();
                break;
            case R.id.edit_ok:
                // Hides the keyboard only while the fragment still has a host activity.
                if (getActivity() != null)
                {
                    AppUtils.hideSoftInput(getActivity());
                }
                // avatar changed?
                if (avatarBitmap != null) {
                    // A new avatar can arrive without enterEditMode having made a snapshot; one is
                    // made here so a failed update can still be undone.
                    if (userProfile == null) {
                        userProfile = new UserProfile();
                        userProfile.copyFrom(DataStore.getCurrentUser()); // back
                    }
                    DataStore.getCurrentUser().savePic(avatarBitmap, "profilehead.jpg",
                            false);
                }

                // An empty name leaves the old display name in place, while the signature below is
                // always overwritten, even with an empty string.
                if (nameEdit.getText().toString() != null && nameEdit.getText().toString().length() != 0) {
                    DataStore.getCurrentUser().setDisplayName(nameEdit.getText().toString());
                }

                DataStore.getCurrentUser().setDescription(sloganEdit.getText().toString());

                // server update required
                showProgress(null);
                MyApplication.getApi().updateAccountProfile(handler, 24616,
                        DataStore.getCurrentUser());

                break;
            case R.id.edit_cancel:
                if (getActivity() != null)
                {
                    AppUtils.hideSoftInput(getActivity());
                }
                this.exitEditMode(false);
                break;
            case R.id.reset_psw:
                // reset password
                showChangePasswordDialog();
                break;
            case R.id.feed:
                showFeedbackDialog();
                // Feedback, upgrade and logout return true here; the other items fall through to
                // the superclass call.
                return true;

            case R.id.upgrade:

                showProgress("检查新版本");
                MyApplication.getApi().checkVersion(handler, 24631);
                return true;
            case R.id.logout: {
                showProgress("退出登录...");
                // When MyApplication.loggingOut is set, the database contents are dumped before
                // the logout starts.
                if (MyApplication.loggingOut)
                    // dump debug data
                    new DbDumper(true).dump2("before logging out");

                // Logout and the database task are started together with the same counter;
                // handleMessage continues only after both have replied.
                LoopCounter counter = AppUtils.createCounter(2); // logout and db flush
                MyApplication.getApi().authLogout(handler, 24621, counter);
                Logger.log(Logger.dbLogTag, "DBRUNNABLE", "db write when logout FragmentProfile");
                MyApplication.getInstance().startDbTask(handler, 8197,
                        9, null, counter);
                return true;
            }
            case R.id.quitapp: {
                new AlertDialog.Builder(getActivity()).setTitle("退出应用？")
                        .setMessage("退出后可能无法即使收到活动信息。")
                        .setPositiveButton("确认", new LogoutDialogListener(this))
                        .setNegativeButton("取消", new ProfileDialogIgnoreListener(this)).show();

                break;
            }

            default:
                break;
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onResume() {
        // Requires the host to be MainActivity because of the cast below; it also clears the
        // unread count each time the page is shown.
        super.onResume();
        DataStore.setUnreadCount(0, true);
        MainActivity mainUI = ((MainActivity) getActivity());
        mainUI.updateNavigation();

        // Re-reads the help, sound and vibrate settings from the user session each time the page
        // is shown.
        this.helpSwitch.setChecked(MyApplication.getUserSession().isIndicatorOn(null));
        this.soundSwitch.setChecked(MyApplication.getUserSession().isSoundEnabled());
        this.vibrateSwitch.setChecked(MyApplication.getUserSession().isVibrateEnabled());
    }
}
