/*
 * Lets a logged-in user send a repair request and shows their avatar, nickname and phone above the
 * input box. getRootView binds the views and hides the form for user id "0"; for any other id it
 * loads the profile through initDate. It then creates the handler. commit checks the text, asks
 * the handler to show a spinner, posts the request on a worker thread, and reports the server's
 * answer as a toast. Every branch of commit sends a dismiss message. The handler carries all
 * dialog work back to the thread it was created on.
 */
package cn.melvirio.homecustomer.activity.property;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.melvirio.homecustomer.R;
import cn.melvirio.homecustomer.activity.courieritem.MyBasePager;
import cn.melvirio.homecustomer.application.BaseApplication;
import cn.melvirio.homecustomer.contact.NetContact;
import cn.melvirio.homecustomer.utils.HttpClientUtil;
import cn.melvirio.homecustomer.utils.HttpUtils;
import cn.melvirio.homecustomer.utils.MD5;
import cn.melvirio.homecustomer.utils.MyUtils;
import cn.melvirio.homecustomer.utils.ThreadUtils;
import cn.melvirio.homecustomer.widgt.CircularImage;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NeedRepairPage extends MyBasePager {

	private CircularImage iv_desc_pic;
	private TextView tv_notify_name;
	private TextView tv_notify_desc;
	private EditText et_repair_content;
	/**
	 * Created on the first WHAT_SHOWING message and reused afterwards.
	 */
	private ProgressDialog myDialog;

	/**
	 * Message codes for the handler; only their being distinct matters.
	 */
	private final int WHAT_SHOWING = 0x10;
	private final int WHAT_DISMISS = 0x20;
	/**
	 * Assigned by creatHandler at the end of getRootView, so commit can only work after
	 * getRootView has run. The no-argument Handler binds to the looper of the thread that called
	 * getRootView.
	 */
	public Handler handler;

	public NeedRepairPage(Context ctx) {
		super(ctx, R.layout.pageitem_repair);
	}

	public void creatHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case WHAT_SHOWING:
					// The listener and dialog settings are set only once, when the dialog is first
					// built; later show requests just redisplay the existing dialog.
					if (myDialog == null) {
						myDialog = new ProgressDialog(ctx);
						myDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						myDialog.setTitle("");
						myDialog.setMessage("提交报修信息。。。");
						myDialog.setCancelable(true);
						// Because the dialog is cancelable, it can be dismissed by the user or by
						// WHAT_DISMISS; either way this listener restores full alpha.
						myDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								setBackAlpha(1);
							}
						});
						myDialog.show();
					} else {
						myDialog.show();
					}
					// Every show dims the background to 0.7, and only the dismiss listener undoes
					// it.
					setBackAlpha(0.7f);
					break;
				case WHAT_DISMISS:
					// Makes a dismiss message a no-op when the dialog was never built or the user
					// already cancelled it.
					if (myDialog != null && myDialog.isShowing()) {
						myDialog.dismiss();
					}
					break;
				}
			}
		};
	}

	@Override
	public View getRootView() {
		ScrollView scv_content = (ScrollView) rootView
				.findViewById(R.id.scv_content);
		TextView tv_notifynone = (TextView) rootView
				.findViewById(R.id.tv_notifynone);
		iv_desc_pic = (CircularImage) rootView.findViewById(R.id.iv_desc_pic);
		tv_notify_name = (TextView) rootView.findViewById(R.id.tv_notify_name);
		tv_notify_desc = (TextView) rootView.findViewById(R.id.tv_notify_desc);
		et_repair_content = (EditText) rootView
				.findViewById(R.id.et_repair_content);
		Button btn_commit_repairinfo = (Button) rootView
				.findViewById(R.id.btn_commit_repairinfo);
		btn_commit_repairinfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				commit();
			}
		});
		// User id "0" hides the form and shows the empty-state label, and the profile fetch is
		// skipped.
		if (BaseApplication.userID.equals("0")) {
			scv_content.setVisibility(View.GONE);
			tv_notifynone.setVisibility(View.VISIBLE);
		} else {
			initDate();
		}
		creatHandler();
		return rootView;
	}

	@Override
	public void initDate() {
		ThreadUtils.runInThread(new Runnable() {

			@Override
			public void run() {
				// Same token scheme as the other pages: the MD5 of the user id, plus the raw id as
				// uID.
				String requestUrl = String.format(NetContact.BASE_URL
						+ "/GetUserInfo?token=%s&uID=%s",
						MD5.GetMD5Code(BaseApplication.userID),
						BaseApplication.userID);
				String userInfoJson = HttpUtils.get(ctx, requestUrl);
				JSONArray userInfoArray = null;
				try {
					// A null or non-JSON response, a missing "data" array, or an empty array all
					// land in the broad catch below, leaving the header views blank.
					userInfoArray = new JSONObject(userInfoJson)
							.getJSONArray("data");
					// Only the first element of "data" is read.
					final JSONObject userInfo = userInfoArray.getJSONObject(0);
					ThreadUtils.runUIThread(new Runnable() {

						@Override
						public void run() {
							try {
								// Each getString throws if its key is missing; since the calls run
								// in order, fields set before the missing key keep their values.
								bitUtils.display(iv_desc_pic,
										userInfo.getString("avatar_src"));
								tv_notify_name.setText(userInfo
										.getString("nick_name"));
								tv_notify_desc.setText("电话："
										+ userInfo.getString("telephone"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void commit() {
		// Trimmed so that input made only of whitespace counts as empty and is rejected before any
		// request.
		final String repairContent = et_repair_content.getText().toString()
				.trim();
		if (TextUtils.isEmpty(repairContent)) {
			MyUtils.showToast(ctx, "亲，要输入报修内容的哦。");
		} else {
			// Sent before the worker starts, so the show message is queued ahead of the dismiss
			// message that every branch below sends.
			handler.sendEmptyMessage(WHAT_SHOWING);
			ThreadUtils.runInThread(new Runnable() {

				@Override
				public void run() {
					NameValuePair token = new BasicNameValuePair("token",
							MD5.GetMD5Code(BaseApplication.userID));
					NameValuePair uID = new BasicNameValuePair("uID",
							BaseApplication.userID);
					NameValuePair msg = new BasicNameValuePair("msg",
							repairContent);
					// The result is either one of the short failure codes checked next, or a JSON
					// body with a "message" field.
					String result = HttpClientUtil.sendPostRequest(ctx,
							NetContact.REPAIR_URL, token, uID, msg);
					// codes "00" to "03" mean the request itself failed
					if (result.equals("00") || result.equals("01")
							|| result.equals("02") || result.equals("03")) {
						MyUtils.showToast(ctx, "联网失败请检查网络。");
						handler.sendEmptyMessage(WHAT_DISMISS);
					} else {
						try {
							JSONObject jsonObject = new JSONObject(result);
							MyUtils.showToast(ctx,
									jsonObject.getString("message"));
							handler.sendEmptyMessage(WHAT_DISMISS);
						} catch (Exception e) {
							// A body that is not JSON or lacks "message" still dismisses the
							// spinner here, so it never stays on screen.
							e.printStackTrace();
							handler.sendEmptyMessage(WHAT_DISMISS);
						}
					}
				}
			});
		}
	}

}
