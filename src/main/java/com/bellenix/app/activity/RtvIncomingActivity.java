/*
 * Shows an incoming-call prompt for one group inside an outing. onCreate needs the "outing_id",
 * "group_id" and "caller_id" extras, each resolvable through DataStore, and finishes otherwise. It
 * inflates rootView and adds it as an overlay window, falling back to a normal content view if
 * adding fails. It then starts vibration and a looping alarm ringtone when the user session allows
 * them, and schedules timeoutTask after 30 seconds. ok() opens RtvActivity with the group details,
 * and cancel() and the Back or Home key dismiss the prompt. onDestroy stops every alert, releases
 * the player, removes the overlay if it is still attached, and recycles the placeholder avatar.
 */
package com.bellenix.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellenix.app.R;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.cache.UserProfile;
import com.bellenix.app.noneui.group.BmsGroup;
import com.bellenix.app.noneui.huodong.Outting;
import com.bellenix.app.util.AppUtils;
import com.bellenix.app.util.ImageLoadTask;

import java.util.Timer;
import java.util.TimerTask;

public class RtvIncomingActivity extends BaseActivity {
	private TextView outingView;
	private TextView groupView;
	private TextView nameView;
	private ImageView headView;
	private ImageView callingView;
	/**
	 * A TimerTask can be scheduled only once. The timer == null checks in onCreate keep this
	 * single instance from being scheduled twice when vibration and ringing are both enabled.
	 */
	private TimerTask timeoutTask=new IncomingTimeoutTask(RtvIncomingActivity.this);

	View rootView;
	WindowManager windowManager;
	
	ImageView profileBgView;
	public BmsGroup group;
	private int outingId;
	private int groupId;
	int callerId;
	public Bitmap avatar;
	private Bundle bd;
	private Timer timer;
	Vibrator vibrator;
	MediaPlayer player;

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopAlerts();
		if (player != null) {
			player.release();
		}
		// cancel() and ok() may already have removed rootView. The getParent check keeps a second
		// removal from being attempted on a detached view.
		if (windowManager != null && rootView != null && rootView.getParent() != null) {
			windowManager.removeViewImmediate(rootView);
		}

		// This is the placeholder bitmap handed to ImageLoadTask. It is recycled only here, after
		// the window is gone.
		if (avatar != null) {
			avatar.recycle();
			avatar = null;
		}
		
	}
	
	/**
	 * Each alert is checked for null, so this works whatever combination of timer, vibration and
	 * ringtone onCreate started.
	 */
	private void stopAlerts() {
		if (timer != null) {
			timer.cancel();
		}
		if (vibrator != null) {
			vibrator.cancel();
		}
		if (player != null && player.isPlaying()) {
			player.stop();
		}
	}

     public void cancel(View v) {
    	 // vibrator is null when its setting was off in onCreate, so its stop is
    	 // guarded by the same setting.
    	 if (MyApplication.getUserSession().isVibrateEnabled()) {
    		 vibrator.cancel();
    	 }
    	 
    	 stopAlerts();
    	 
 		// The overlay is removed right away, so it doesn't linger until onDestroy. onDestroy's
 		// parent check then skips it.
 		finish();
		if (windowManager != null)
			windowManager.removeViewImmediate(rootView);
	}
	
	/**
	 * group is non-null here, because onCreate finishes before building the buttons whenever the
	 * group lookup fails.
	 */
	public void ok(View v) {
		if (MyApplication.getUserSession().isVibrateEnabled()) {
			vibrator.cancel();
		}
		
		stopAlerts();
		
		if (windowManager != null)
			windowManager.removeViewImmediate(rootView);
		// Passes the display name, the IM group name, the group's object id and the outing id on
		// to the call screen.
		Intent intent = new Intent(this, RtvActivity.class);
		intent.putExtra("groupName", group.name);
		intent.putExtra("groupId", group.imGroup.name);
		intent.putExtra("bmsGroupId", group.getObjId());
		intent.putExtra("outingId", outingId);
		startActivity(intent);
		overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bd = getIntent().getExtras();
		// No content view is set; everything visible comes from rootView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		rootView = View.inflate(this, R.layout.activity_rtv_incoming, null);
		outingView = (TextView) rootView.findViewById(R.id.outting);
		groupView = (TextView) rootView.findViewById(R.id.group);
		this.nameView = (TextView) rootView.findViewById(R.id.name);
		headView = (ImageView) rootView.findViewById(R.id.head);

		// Each id is first read with a -1 default to test for presence. Every missing or unknown
		// level ends in finish(), so no partially set-up prompt is shown.
		int tempOuttingId = bd.getInt("outing_id", -1);
		if (tempOuttingId != -1) {
			outingId = bd.getInt("outing_id");
			if (DataStore.activities.get(outingId)!=null) {
				outingView.setText(((Outting) DataStore.activities.get(outingId)).getTitle());

				int tempGroupId = bd.getInt("group_id",-1);
				if (tempGroupId!=-1) {
					groupId = bd.getInt("group_id");
										
					group=((Outting) DataStore.activities.get(outingId)).getGroup(groupId);
					
					if (group == null) {	
						finish();
						return;
					}

					groupView.setText(group.name);

					int tempCallerId = bd.getInt("caller_id",-1);
					if (tempCallerId != -1) {
						callerId = bd.getInt("caller_id");
						// An unknown caller still gets a prompt with a placeholder name, but no
						// avatar load.
						UserProfile caller=(UserProfile) DataStore.friends.get(callerId);
						if (caller!=null) {
							nameView.setText(((UserProfile) DataStore.friends.get(callerId)).resolveDisplayName());
						} else {
							nameView.setText("未知用户");
						}
						
						
						if (caller!=null) {
							// The bundled icon is decoded as the placeholder shown while
							// ImageLoadTask fetches the caller's stored head picture.
							avatar = BitmapFactory.decodeResource(MyApplication
									.getInstance().getResources(),
									R.drawable.icon_ant);
	
							ImageLoadTask.loadInto(
									caller.getObjId(), 
									avatar, 
									headView,
									caller, 
									"profilehead.jpg"
									);						
						}

						profileBgView = (ImageView) rootView
									.findViewById(R.id.profile_bg);
							int we = AppUtils.getScreenWidth(this);
							// Integer math gives a 16:9 banner. For example, width 1080 gives 1080
							// / 16 = 67, then 67 * 9 = 603.
							profileBgView.getLayoutParams().height = we / 16 * 9;
							profileBgView.setImageResource(R.drawable.profile_bg);
							new Thread(new LoadHeadImageRunnable(
									RtvIncomingActivity.this)).start();

						
						
						callingView = (ImageView) rootView
								.findViewById(R.id.calling);
						callingView.setImageResource(R.anim.rtv_from_icon);

						AnimationDrawable animrecv = (AnimationDrawable) callingView
								.getDrawable();
						animrecv.start();

						WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams();

						// Adding this window type needs the overlay permission. Any failure in
						// addView is caught below.
						localLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
						// FLAG_NOT_FOCUSABLE leaves key focus with this activity, so onKeyDown
						// still sees Back.
						localLayoutParams.format = PixelFormat.RGBA_8888;
						localLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
						localLayoutParams.gravity = Gravity.CENTER;
						localLayoutParams.x = 0;
						localLayoutParams.y = 0;
						localLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
						localLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
						
						try {
							windowManager = (WindowManager) getApplication()
									.getSystemService(Context.WINDOW_SERVICE);
							windowManager.addView(
									RtvIncomingActivity.this.rootView,
									localLayoutParams);
						} catch (Exception e) {
							e.printStackTrace();
							// Clearing windowManager makes cancel(), ok() and onDestroy skip
							// overlay removal, because rootView is then the activity's own
							// content.
							windowManager = null;
							setContentView(rootView);
						}
						
						
                        if (MyApplication.getUserSession().isVibrateEnabled()) {
                        	vibrator=(Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                        	// Repeat index 0 loops the 200/400 ms pattern from its start until
                        	// cancel() is called. The 30000 ms timer then fires timeoutTask.
                        	vibrator.vibrate(new long[]{200,400,200,400},0);
                			
                			if (timer==null) {
                    			timer=new Timer();
                    			timer.schedule(timeoutTask, 30000);
                    		}
                        } else {
                        	vibrator=null;
                        }
                        
                        if (MyApplication.getUserSession().isRingEnabled()) {
                        	player = new MediaPlayer();
                			// A failed setDataSource is only logged. The later prepare() then
                			// fails too, and the player is released and set to null.
                			try {
                        		Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
                        		player.setDataSource(getApplicationContext(), notification);
                        	} catch (Exception e) {
                        		e.printStackTrace();
                        	}
                			
                			AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                	        // With the alarm stream muted, the player is created but never
                	        // started, and no timeout is scheduled on this path.
                	        if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
                	            player.setAudioStreamType(AudioManager.STREAM_ALARM);
                	            player.setLooping(true);
                	            try {
                    				player.prepare();
                    				player.start();
                    			} catch (Exception e) {
                    				e.printStackTrace();
                    				player.release();
                    				player = null;
                    			}
                    			
                    			if (timer==null) {
                        			timer=new Timer();
                        			timer.schedule(timeoutTask, 30000);
                        		}

                	        }
                        } else {
                        	player=null;
                        }

					} else {
						finish();
						return;
					}
				} else {
					finish();
					return;
				}
			} else {
				finish();
				return;
			}
		} else {
			finish();
			return;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancel(null);
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			cancel(null);
		}
		return true;
	};

}
