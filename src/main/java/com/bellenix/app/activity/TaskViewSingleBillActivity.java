/*
 * Popup activity showing one bill of a bill task. onCreate finds the task by activity and task id
 * extras, then the bill by submitter and bill id, and finishes if either is missing. It fills in
 * the type, amount, payer, date, description and optional picture. Each share whose person is
 * known becomes a read-only row in the list. Tapping the comment area opens ImageShow; the picture
 * is handed over through the application's bitmap cache under a fixed name.
 */
package com.bellenix.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellenix.app.R;
import com.bellenix.app.adapter.ShareAdapter;
import com.bellenix.app.adapter.ShareItem;
import com.bellenix.app.noneui.MyApplication;
import com.bellenix.app.noneui.cache.DataStore;
import com.bellenix.app.noneui.cache.UserProfile;
import com.bellenix.app.noneui.task.Bill;
import com.bellenix.app.noneui.task.BillShare;
import com.bellenix.app.noneui.task.BillTask;
import com.bellenix.app.util.AppUtils;
import com.bellenix.app.util.ImageShow;
import com.bellenix.app.util.Logger;

import java.util.ArrayList;

public class TaskViewSingleBillActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	int popupHeight;
	BillTask billTask = null;
	Bill bill = null;
	Bitmap billPicture = null;
	
	private ImageView billTypeIcon;
	private TextView billTypeView;
	private TextView amountView;
	private TextView feeView;
	private TextView payerView;
	private TextView dateView;
	private TextView payerTagView;
	private View commentContainer;
	private TextView commentView;
	private ImageView commentPicView;
	private ListView billeeList;
	
	private ArrayList billeeItems = new ArrayList();
	private ShareAdapter billeeAdapter;
	
	@Override
	public void onClick(View aView) {
		int id = aView.getId();
		switch (id) {
		// Only the comment area has this activity as its listener, and only when the bill has a
		// picture.
		case R.id.rlcomment:
			Intent intent = new Intent(getApplicationContext(), ImageShow.class);
			// the bitmap is handed over through the application and looked up by its name
			((MyApplication) getApplication()).cacheBitmap("billpic.jpg", bill.getPicture("billpic.jpg"));
			// The name passed here must match the key used for cacheBitmap just above so ImageShow
			// can find the bitmap.
			intent.putExtra("INTENT_PARAM_BITMAP_NAME", "billpic.jpg");
			startActivity(intent);
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_single_bill);
		
		billTask = (BillTask)DataStore.getActivityItem(getIntent().getIntExtra("INTENT_PARAM_HDID", 0), getIntent().getIntExtra("INTENT_PARAM_TASKID", 0));
		if (billTask == null) {
			Logger.log(Logger.logTag, "TaskViewSingleBillActivity", "onCreate(), invalid bill task.");
			finish();
			return;
		}
		
		// Both lookup values default to 0 when the extras are missing.
		bill = billTask.getBill(getIntent().getIntExtra("INTENT_PARAM_BILL_SUBMITTER", 0), getIntent().getIntExtra("INTENT_PARAM_BILLID", 0));
		if (bill == null) {
			Logger.log(Logger.logTag, "TaskViewSingleBillActivity", "initView(), invalid bill");
			finish();
			return;
		}
		
		// Zero keeps the layout's height in onResume.
		popupHeight = getIntent().getIntExtra("INTENT_PARAM_POS_HEIGHT", 0);
		
		billTypeIcon = (ImageView)findViewById(R.id.ivbilltype);
		billTypeView = (TextView)findViewById(R.id.tvbilltype);
		amountView = (TextView)findViewById(R.id.tvbillamount);
		feeView = (TextView)findViewById(R.id.tvbillee);
		payerView = (TextView)findViewById(R.id.tvbillpayer);
		dateView = (TextView)findViewById(R.id.tvbilldate);
		
		commentContainer = findViewById(R.id.rlcomment);
		commentView = (TextView)findViewById(R.id.tvcomment);
		commentPicView = (ImageView)findViewById(R.id.ivcommentpic);
		
		billeeList = (ListView)findViewById(R.id.billeelist);
		payerTagView = (TextView)findViewById(R.id.billpayer_tag);

		// Touching outside the popup closes it.
		setFinishOnTouchOutside(true);
		
		billTypeIcon.setImageResource(bill.getBillTypeIcon());
		billTypeView.setText(bill.getBillTypeName());
		amountView.setText(AppUtils.formatMoney(bill.amount));
		// For billType 6 the payer is labelled as receiver and the count reads as people paying
		// in; for example, 4 shares gives "共4人交款". Other types describe a split among the sharers.
		if (bill.billType == 6) {
			payerTagView.setText("收款人: ");
			feeView.setText(String.format("共%d人交款", bill.shares.size()));
		}
		else
		{
			payerTagView.setText("付款人: ");
			feeView.setText(String.format("共%d人分单", bill.shares.size()));
		}
		
		// The payer name is set only when a profile exists for the uid; otherwise the layout's
		// text stays.
		UserProfile bvo = DataStore.getPerson(bill.payerUid);
		if (bvo != null)
		payerView.setText(bvo.resolveDisplayName());
		
		dateView.setText(AppUtils.formatDateOrTime(bill.getTime()));
		// A null or empty description leaves the layout's comment text and gravity as they are.
		if (bill.description != null && bill.description.length() != 0) {
			commentView.setGravity(Gravity.LEFT);
			commentView.setText(bill.description);
		}
		
		// With a picture the area becomes clickable and shows a preview; without one the preview
		// view is removed from layout.
		if (bill.getPicture("billpic.jpg") != null) {
			commentContainer.setClickable(true);
			commentContainer.setOnClickListener(this);
			commentPicView.setImageBitmap(bill.getPicture("billpic.jpg"));
		} else {
			commentPicView.setVisibility(View.GONE);
		}
		
		// The share rows are display only.
		billeeList.setClickable(false);
		billeeAdapter = new ShareAdapter(this);
		// Read-only mode is set before the adapter is attached and filled.
		billeeAdapter.setReadOnly();
		
		billeeList.setAdapter(billeeAdapter);
		
		ArrayList It2 = new ArrayList();
		// Shares are keyed by user id, and shares without a known profile are skipped. So 5 shares
		// with one unknown person gives 4 rows while the count above still says 5.
		for (int i = 0; i < bill.shares.size(); ++ i) {
			UserProfile bvo2 = DataStore.getPerson(bill.shares.keyAt(i));
			if (bvo2 != null) {
				ShareItem item = new ShareItem(billeeAdapter, bvo2, (BillShare)bill.shares.valueAt(i));
				It2.add(item);
			}
		}
		// The list is filled once, from the rows built above.
		billeeAdapter.setItems(It2);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.gravity = Gravity.BOTTOM;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		if (popupHeight != 0) lp.height = popupHeight;
		// A non-zero height from the intent sets the popup height; the window always docks at the
		// bottom at full width.
		getWindow().setAttributes(lp);
	}

	@Override
	public void onItemClick(AdapterView aAdapterView, View aView, int aPosition, long aId) {
		
	}
}
