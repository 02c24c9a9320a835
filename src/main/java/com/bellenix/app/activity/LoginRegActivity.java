/*
 * Login and registration screen with three tabbed pages: register, login and reset password.
 * Results of the registration request come back through the Handler as message 24577. On success a
 * profile dialog opens. For an avatar, the gallery (4608) or camera (4352) result is passed to the
 * system crop activity (4114). The cropped bitmap is then scaled to 100dp and shown in a reopened
 * profile dialog. onResume acts on the intent extras for logout, expired login and the starting
 * page, then clears the intent so these run only once.
 */
package com.bellenix.app.activity;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.bellenix.app.R;
import com.bellenix.app.fragment.FragmentForgetPsw;
import com.bellenix.app.fragment.FragmentLogin;
import com.bellenix.app.fragment.FragmentReg;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.notice.BMSShortDataEngine;
import com.bellenix.app.noneui.VBTSAPI.HttpApi;
import com.bellenix.app.util.AppUtils;
import com.bellenix.app.util.LoadingDialog;
import com.bellenix.app.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录注册界面的Activity
 * 包括放置三个Fragment：注册、登录和取回密码
 */
public class LoginRegActivity extends BaseFragmentActivity implements Handler.Callback{

	/**
	 * Exposes the handler so other code can send messages, such as the registration result, to
	 * handleMessage on this activity's thread.
	 */
	public Handler getHandler() {
		return handler;
	}

	/**
	 * Index 0, 1 and 2 are the reg, login and reset tabs in the order onCreate adds them. Any
	 * other value only logs a warning. Before onCreate has set viewPager, nothing happens.
	 */
	public void showPage(int pageNum) {
		if (viewPager != null) {
			if(pageNum == 0)
			{
				// 注册
				viewPager.setCurrentItem(0);
			}
			else if(pageNum == 1)
			{
				// 登录
				viewPager.setCurrentItem(1);
			}
			else if(pageNum == 2)
			{
				// 重置
				viewPager.setCurrentItem(2);
			}
			else {
				Logger.log(Logger.levelWarn, "LoginRegActivity.replace", String.format("unknown page num %d", pageNum));
			}
		}
	}

	/**
	 * 显示资料完善对话框
	 * @param favBitmap : 如果不为null的话，将会在该框中显示该头像
	 */
	public void showProfileDialog(Bitmap favBitmap)
	{
		// Inflated with no parent because the AlertDialog supplies the container through setView.
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.setting_profile, null);

		view.setOnTouchListener(new HideKeyboardTouchListener(this));

		//对话框中需要的控件
		final EditText displayingName = (EditText) view.findViewById(R.id.displaying_name);
		final EditText description = (EditText) view.findViewById(R.id.description);
		Button addHead = (Button) view.findViewById(R.id.add_head);
		Button camera = (Button) view.findViewById(R.id.camera);
		final Button picture = (Button) view.findViewById(R.id.picture);
		ImageView head = (ImageView) view.findViewById(R.id.head);

		final RadioButton male = (RadioButton) view.findViewById(R.id.male);
		final RadioButton female = (RadioButton) view.findViewById(R.id.female);

		// 性别的互斥选择
		male.setOnClickListener(new RadioClearClickListener(this, female));
		female.setOnClickListener(new RadioResetClickListener(this, male));

		// 显示头像
		if (favBitmap != null) {
			head.setImageBitmap(favBitmap);
		}

		// 点击增加头像，处理拍照和照片按钮
		addHead.setOnClickListener(new ShowButtonsClickListener(this, camera, picture));

		AlertDialog dialog = null;
		// The dialog is built before the photo and camera listeners are attached below, because
		// both listeners take the dialog as an argument.
		dialog = new Builder(this).
				setView(view).
				setPositiveButton("确认", new RegisterConfirmClickListener(this, favBitmap, displayingName, description, female)).
				setNegativeButton("跳过", new ForceShowDialogClickListener(this)).create();
		dialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);
		dialog.show();

		//“照片”按钮
		picture.setOnClickListener(new PictureClickListener(this, dialog));

		//“拍照”按钮
		camera.setOnClickListener(new CameraClickListener(this, dialog));
	}

	// 裁剪指定Uri的图片
	public void cropImage(Uri uri)
	{
		// The crop result comes back to onActivityResult with request code 4114. Because
		// return-data is true, the cropped bitmap arrives in the result extras under "data".
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");

		// 裁剪图片宽高比例
		int RATIO_VALUE = 1;
		// A 1:1 ratio together with 320 x 320 output gives a square 320-pixel image.
		intent.putExtra("aspectX", RATIO_VALUE);
		intent.putExtra("aspectY", RATIO_VALUE);

		// 裁剪编辑区的宽高
		int EDIT_VALUE = 320;
		intent.putExtra("outputX", EDIT_VALUE);
		intent.putExtra("outputY", EDIT_VALUE);
		intent.putExtra("return-data", true);

		startActivityForResult(intent, 4114);
	}

	/** 成员变量 */
	Uri photoUri = null;

	// 对话框
	public LoadingDialog loadingDialog = null;

	/**
	 * Any running StartupActivity is finished before a new one starts, so only one remains. This
	 * activity then finishes itself.
	 */
	public void returnToStartup(boolean fetchMyProfileFromServer)
	{
		// 关闭已存在的StartupActivity
		StartupActivity startup = (StartupActivity)MyApplication.getActivity("StartupActivity");
		if (startup != null)
		{
			startup.finish();
		}
		Intent intent = new Intent(this, StartupActivity.class);
		// Tells the new StartupActivity whether to fetch the user's profile from the server.
		intent.putExtra("INTENT_PARAM_UPDATE_MYPROFILE", fetchMyProfileFromServer);
		startActivity(intent);
		finish();
	}

	private TabHost tabHost;
	private ViewPager viewPager;
	private TabsAdapter tabsAdapter;

	// Fragment 管理
	public List fragments = new ArrayList();

	Handler handler = new Handler(this);
	
    @Override
	public boolean handleMessage(Message msg) {

		// 24577 is the registration reply. arg1 is 0 on success, and any other value is an error
		// code.
		switch (msg.what) {
		// 注册请求的返回
		case 24577: {
			// The loading dialog is closed first, on both success and failure, and the field is
			// cleared so onDestroy does not close it again.
			if (loadingDialog != null) {
				loadingDialog.close();
				loadingDialog = null;
			}

			if (msg.arg1 == 0) {
				showProfileDialog(null);
			} else {
				// The error text is looked up from the code, but a String in msg.obj takes
				// precedence when one is present.
				String errorMsg = HttpApi.getErrorStr(msg.arg1);
				if (msg.obj != null) {
					errorMsg = (String) msg.obj;
				}
				Toast.makeText(getApplicationContext(),
						"注册失败\r\n" + errorMsg,
						Toast.LENGTH_SHORT).show();
			}
			break;
		}

		default:
			// Unknown codes are shown as a toast only when debug logging is on; otherwise they are
			// silently consumed.
			if (MyApplication.debugLogging) {
				Toast.makeText(
						getApplicationContext(),
						String.format("debug unknown msg  0x%x.", msg.what),
						Toast.LENGTH_LONG).show();
			}
			break;
		}
		// Returning true marks every message as handled, including unknown ones.
		return true;
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results stop here, so each branch below runs only for a completed pick,
        // capture or crop.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        // 从相册选取的图片
        if (requestCode == 4608) {
            // The picked image's Uri is sent straight into cropImage, so the avatar always passes
            // through the crop step.
            try {
                Uri selectedImage = data.getData();
                cropImage(selectedImage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        // 拍照得到的图片
        } else if (requestCode == 4352) {
            try {
                // Crops the image at photoUri, which must hold the camera output location before
                // the camera activity returns.
                cropImage(photoUri);
            } catch (Exception e) {
                Logger.log(Logger.levelWarn, "FragmentProfile.java",
                        "onActivityResult error");
            }
        // 裁剪后的头像
        } else if (requestCode == 4114) {
            // 切换到reg页面
            tabHost.setCurrentTabByTag("reg");
            
            // When there are no extras, no dialog is reopened and only the tab switch above takes
            // effect.
            Bundle extras = data.getExtras();
            if (extras != null) {
                // The cropped bitmap is read from "data" because cropImage requested return-data.
                // For example, a 320 x 320 crop is scaled to dpToPx(100) per side, which is 200 x
                // 200 pixels at a density of 2.
                Bitmap favBitmap = extras.getParcelable("data");
                
                // 压缩bitmap，收缩为100dp*100dp大小
                favBitmap = AppUtils.scaleBitmap(favBitmap, AppUtils.dpToPx(this, 100),
                        AppUtils.dpToPx(this, 100));
                // 显示对话框
                showProfileDialog(favBitmap);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_reg);

        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        // setup() must run before any tab is added, because the TabHost was found with
        // findViewById.
        tabHost.setup();
        viewPager = (ViewPager) findViewById(R.id.loginregpager);

        // Tab order fixes the page indexes used by showPage.
        tabsAdapter = new TabsAdapter(this, tabHost, viewPager, fragments);
        // The adapter fills this activity's fragments list as each tab is added.
        tabsAdapter.addTab(
                tabHost.newTabSpec("reg").setIndicator("注册"), FragmentReg.class, null);
        tabsAdapter.addTab(
                tabHost.newTabSpec("login").setIndicator("登录"), FragmentLogin.class,
                null);
        tabsAdapter.addTab(
                tabHost.newTabSpec("reset").setIndicator("重置"), FragmentForgetPsw.class,
                null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Closes a loading dialog still open when the activity is destroyed, for example while a
        // registration reply is pending.
        if (loadingDialog != null) {
            loadingDialog.close();
            loadingDialog = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // 退出
        if (this.getIntent() != null
                && this.getIntent().getBooleanExtra("INTENT_PARAM_LOGOUT", false)) {
            // Logout signs out of the chat service and sets the session state to 0.
            EMChatManager.getInstance().logout();
            
            MyApplication.getUserSession().setState(0);

            // 停止bms-shortdata
            BMSShortDataEngine bms = (BMSShortDataEngine) MyApplication
                    .getService("BMSShortDataEngine");
            // The short-data service is stopped only when it is registered with the application.
            if (bms != null) {
                bms.stopSelf();
            }
        } else if (this.getIntent() != null
                && this.getIntent().getBooleanExtra(
                        "INTENT_PARAM_INVALID_TOKEN", false)
                && this.getIntent().getBooleanExtra(
                        "INTENT_PARAM_INVALID_TOKEN_HINT", false)) {
            // The expiry toast appears only when both the invalid-token flag and its hint flag are
            // true.
            Toast.makeText(this, "登录信息已过期，请重新登录", Toast.LENGTH_SHORT)
                    .show();
        }

        // 确定是哪个页面: 0 = 注册; 1 = 登录; 2 = 重置
        if (this.getIntent() != null
                && this.getIntent().hasExtra("INTENT_PARAM_CURRENT_PAGE")) {
            // When the extra is present the default 0 is never used. Because the intent is set to
            // null afterwards, each getIntent() check here fails on later resumes, so the logout,
            // toast and page switch happen only once per received intent.
            int pageNum = this.getIntent().getIntExtra(
                    "INTENT_PARAM_CURRENT_PAGE", 0);
            showPage(pageNum);
        }

        // 重置这个intent
        this.setIntent(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only calls the superclass. No extra state is saved, so the fragments are rebuilt in
        // onCreate.
        super.onSaveInstanceState(outState);
    }
}
