/*
 * Shows the user's personal center screen. It inflates the layout, sends clicks on each entry to
 * its activity, and opens a share popup. Login state comes from BaseApplication.userID, where "0"
 * means nobody is signed in, and both onClick and onResume branch on it. onResume first paints the
 * header from cached SharedPreferences values, then starts UserInfoTask, which fetches the
 * profile, writes it back to the same preferences and repaints the header from them. The share
 * popup is built on first use and dims the activity window while it is open.
 */
package cn.melvirio.homecustomer.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.melvirio.homecustomer.LoginActivity;
import cn.melvirio.homecustomer.R;
import cn.melvirio.homecustomer.application.BaseApplication;
import cn.melvirio.homecustomer.contact.NetContact;
import cn.melvirio.homecustomer.fragment.mycenterActivity.AddressListActivity;
import cn.melvirio.homecustomer.fragment.mycenterActivity.BrowhistoryActivity;
import cn.melvirio.homecustomer.fragment.mycenterActivity.CouponsActivity;
import cn.melvirio.homecustomer.fragment.mycenterActivity.KeyFeedBackActivity;
import cn.melvirio.homecustomer.fragment.mycenterActivity.LikeGoodsActivity;
import cn.melvirio.homecustomer.fragment.mycenterActivity.MemberCenterActivity;
import cn.melvirio.homecustomer.fragment.mycenterActivity.MyOrderActivity;
import cn.melvirio.homecustomer.fragment.mycenterActivity.MyRebateActivity;
import cn.melvirio.homecustomer.fragment.mycenterActivity.PersonInformatActivity;
import cn.melvirio.homecustomer.utils.AutoShareSDK;
import cn.melvirio.homecustomer.utils.HttpClientUtil;
import cn.melvirio.homecustomer.utils.MD5;
import cn.melvirio.homecustomer.utils.MyUtils;
import cn.melvirio.homecustomer.widgt.CircularImage;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCenterFragment extends BaseFragment implements View.OnClickListener
{
	private View view;
	private TextView text_order;
	private Intent intent;
	private TextView tv_histbowe;
	private TextView tv_keyback;
	private TextView tv_exitlogin;
	private TextView tv_myrebate;
	private RelativeLayout rela_pson;
	private TextView text_goodsaddress;
	private TextView text_tuchlogin;
	private LinearLayout linea_name;
	private TextView text_coupon;
	private CircularImage head_image;
	private ImageView image_left;
	private TextView text_uID;
	private TextView text_nickname;
	private TextView my_center;
	private TextView tv_sharesdk;
	private PopupWindow sharedPopWin;
	private TextView my_likegoods;
	private Bitmap bitmap;
	/**
	 * Platform names indexed by position: 0 Wechat, 1 WechatMoments, 2 QQ, 3 QZone.
	 * SharedOnClickListener picks entries by these fixed indexes, so reordering the array changes
	 * which platform each button shares to.
	 */
	private String[] strname = new String[] { Wechat.NAME, WechatMoments.NAME,
			QQ.NAME, QZone.NAME };

	@Override
	public View initView(LayoutInflater inflater)
	{
		// ShareSDK is initialised here, before any share button can be reached, because
		// AutoShareSDK calls are only made later from the popup.
		ShareSDK.initSDK(ctx);
		bitmap = BitmapFactory.decodeResource(ctx.getResources(),
				R.drawable.ic_launcher);
		view = inflater.inflate(R.layout.mycenter_fragment, null);
		initDataView();
		return view;
	}

	/**
	 * Looks up every view from the inflated root and routes all their clicks to this fragment's
	 * single onClick. It must run after view is inflated, or every findViewById call would fail.
	 */
	private void initDataView()
	{
		text_order = (TextView) view.findViewById(R.id.text_order);
		tv_histbowe = (TextView) view.findViewById(R.id.tv_histbowe);
		tv_keyback = (TextView) view.findViewById(R.id.tv_keyback);
		tv_exitlogin = (TextView) view.findViewById(R.id.tv_exitlogin);
		tv_myrebate = (TextView) view.findViewById(R.id.tv_myrebate);
		rela_pson = (RelativeLayout) view.findViewById(R.id.rela_pson);
		text_goodsaddress = (TextView) view
				.findViewById(R.id.text_goodsaddress);
		text_tuchlogin = (TextView) view.findViewById(R.id.text_tuchlogin);
		linea_name = (LinearLayout) view.findViewById(R.id.linea_name);
		head_image = (CircularImage) view.findViewById(R.id.head_image);
		image_left = (ImageView) view.findViewById(R.id.image_left);
		text_coupon = (TextView) view.findViewById(R.id.text_coupon);
		text_nickname = (TextView) view.findViewById(R.id.text_nickname);
		text_uID = (TextView) view.findViewById(R.id.text_uID);
		my_center = (TextView) view.findViewById(R.id.my_center);
		tv_sharesdk = (TextView) view.findViewById(R.id.tv_sharesdk);
		my_likegoods = (TextView) view.findViewById(R.id.my_likegoods);

		tv_histbowe.setOnClickListener(this);
		tv_keyback.setOnClickListener(this);
		tv_exitlogin.setOnClickListener(this);
		tv_myrebate.setOnClickListener(this);
		rela_pson.setOnClickListener(this);
		text_goodsaddress.setOnClickListener(this);
		text_tuchlogin.setOnClickListener(this);
		text_coupon.setOnClickListener(this);
		my_center.setOnClickListener(this);
		tv_sharesdk.setOnClickListener(this);
		my_likegoods.setOnClickListener(this);
		text_order.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		// The userID is read once per click; "0" is the logged-out value that the logout case also
		// writes back.
		String userid = BaseApplication.userID;
		// The login entry is handled before the login check, because it is the only action a
		// logged-out user may take.
		if (R.id.text_tuchlogin == v.getId())
		{
			intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);
		} else
		{
			if ("0".equals(userid))
			{
				Toast.makeText(getActivity(), "用户未登录", Toast.LENGTH_SHORT).show();
				return;

			} else
			{
				// Each case only prepares intent (or does its own work); the shared block after
				// the switch starts it, so a case that must not navigate sets or leaves intent
				// null.
				switch (v.getId())
				{
				case R.id.rela_pson:
					intent = new Intent(getActivity(),
							PersonInformatActivity.class);
					break;

				case R.id.text_order:
					intent = new Intent(getActivity(), MyOrderActivity.class);
					break;
				case R.id.text_coupon:
					intent = new Intent(getActivity(), CouponsActivity.class);
					intent.putExtra("isback", false);
					break;
				case R.id.text_goodsaddress:
					intent = new Intent(getActivity(), AddressListActivity.class);
					intent.putExtra("isback", false);
					break;
				case R.id.my_center:
					intent = new Intent(getActivity(),
							MemberCenterActivity.class);
					break;
				case R.id.tv_myrebate:
					intent = new Intent(getActivity(), MyRebateActivity.class);
					break;
				case R.id.my_likegoods:
					intent = new Intent(getActivity(), LikeGoodsActivity.class);
					break;

				case R.id.tv_sharesdk:
					// Sharing opens a popup instead of an activity, so intent is cleared to stop
					// the block below from restarting the last activity that was opened.
					intent = null;
					showSharedPopWin(v);
					break;
				case R.id.tv_histbowe:
					intent = new Intent(getActivity(),
							BrowhistoryActivity.class);
					break;
				case R.id.tv_keyback:
					intent = new Intent(getActivity(),
							KeyFeedBackActivity.class);
					break;
				case R.id.tv_exitlogin:
					// Logout clears every stored preference, not just the session, so cached
					// profile fields such as avatar_src and nick_name are gone too. Resetting
					// userID to "0" makes the next onResume show the logged-out layout.
					SharedPreferences.Editor editor = BaseApplication.preferences.edit();
					editor.clear();
					editor.commit();
					BaseApplication.userID = "0";
					intent = new Intent(getActivity(), LoginActivity.class);
					break;
				// The popup's close icon shares this listener. No new intent is made, so the value
				// left by the share click, which is null, keeps the block below from starting an
				// activity.
				case R.id.iv_dismiss:
					sharedPopWin.dismiss();
					break;
				}
				// Every launched screen uses the same enter animation pair.
				if (intent != null)
				{
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.next_in,
							R.anim.station);
				}
			}
		}

	}

	/**
	 * Runs on every return to this tab, so the header follows login and logout done in other
	 * screens.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		String userid = BaseApplication.userID;
		// Logged out: only the login prompt is visible, and the name, avatar, arrow and logout
		// entry are hidden.
		if ("0".equals(userid))
		{
			text_tuchlogin.setVisibility(View.VISIBLE);
			linea_name.setVisibility(View.GONE);
			head_image.setVisibility(View.GONE);
			image_left.setVisibility(View.GONE);
			tv_exitlogin.setVisibility(View.GONE);
		} else
		{
			text_tuchlogin.setVisibility(View.GONE);
			linea_name.setVisibility(View.VISIBLE);
			head_image.setVisibility(View.VISIBLE);
			image_left.setVisibility(View.VISIBLE);
			tv_exitlogin.setVisibility(View.VISIBLE);
			// An empty avatar_src, whether missing or cleared by logout, falls back to the bundled
			// default avatar instead of being handed to bitmapUtils.
			String strpath = BaseApplication.preferences.getString("avatar_src", "");
			if ("".equals(strpath)) {
				head_image.setImageDrawable(getResources().getDrawable(R.drawable.default_avatar));
			} else {
				head_image.setTag(0);
				bitmapUtils.display(head_image, strpath);
			}
			text_nickname.setText(BaseApplication.preferences.getString(
					"nick_name", ""));
			// The header is painted from cached values first, so it shows at once while the
			// network request below is still running.
			text_uID.setText(getResources().getString(R.string.phone_hao)
					+ BaseApplication.preferences.getString("telephone", ""));
			// 获取用户信息网络请求
			new UserInfoTask(userid).execute();

		}
	}

	/** 显示分享的popwindow */
	private void showSharedPopWin(View v) {
		// The popup and its listeners are created once and reused on later opens.
		if (sharedPopWin == null) {
			View popContentView = View.inflate(ctx, R.layout.popup_shared, null);
			sharedPopWin = MyUtils.getPopWindow(popContentView);
			ImageView iv_dismiss = (ImageView) popContentView.findViewById(R.id.iv_dismiss);
			iv_dismiss.setOnClickListener(this);
			sharedPopWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					// Any dismissal, whether by a share button, the close icon or the popup
					// itself, restores full window opacity through this listener.
					setBackAlpha(1.0f);
				}
			});
			
			RelativeLayout rl_shared_weixin = (RelativeLayout) popContentView.findViewById(R.id.rl_shared_weixin);
			RelativeLayout rl_shared_pengyouquan = (RelativeLayout) popContentView.findViewById(R.id.rl_shared_pengyouquan);
			RelativeLayout rl_shared_qq = (RelativeLayout) popContentView.findViewById(R.id.rl_shared_qq);
			RelativeLayout rl_shared_qzone = (RelativeLayout) popContentView.findViewById(R.id.rl_shared_qzone);
			SharedOnClickListener onSharedClick = new SharedOnClickListener();
			rl_shared_weixin.setOnClickListener(onSharedClick);
			rl_shared_pengyouquan.setOnClickListener(onSharedClick);
			rl_shared_qq.setOnClickListener(onSharedClick);
			rl_shared_qzone.setOnClickListener(onSharedClick);
		}
		sharedPopWin.showAtLocation(v, Gravity.CENTER, 0, 0);
		// The window is dimmed after showAtLocation, and the dismiss listener above undoes it.
		setBackAlpha(0.7f);
	}
	/**
	 * Handles the four share targets in the popup. The two WeChat targets and the two QQ targets
	 * differ only in the platform name taken from strname. All of them share the same title, link,
	 * text and image path under external storage.
	 */
	private class SharedOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_shared_weixin:
				AutoShareSDK.shareToWechat(
						ctx,
						"HomeShop",
						"http://www.homeshop.example/a/gongsixinwen/20151112/52.html",
						ctx.getResources().getString(R.string.please_use),
						Environment.getExternalStorageDirectory()
								+ "/homeshop/logo", strname[0]);
				break;
			case R.id.rl_shared_pengyouquan:
				AutoShareSDK.shareToWechat(
						ctx,
						"HomeShop",
						"http://www.homeshop.example/a/gongsixinwen/20151112/52.html",
						ctx.getResources().getString(R.string.please_use),
						Environment.getExternalStorageDirectory()
								+ "/homeshop/logo", strname[1]);
				break;
			case R.id.rl_shared_qq:
				AutoShareSDK.shareToQQ(
						ctx,
						"HomeShop",
						"http://www.homeshop.example/a/gongsixinwen/20151112/52.html",
						ctx.getResources().getString(R.string.please_use),
						Environment.getExternalStorageDirectory()
								+ "/homeshop/logo", strname[2]);
				break;
			case R.id.rl_shared_qzone:
				AutoShareSDK.shareToQQ(
						ctx,
						"HomeShop",
						"http://www.homeshop.example/a/gongsixinwen/20151112/52.html",
						ctx.getResources().getString(R.string.please_use),
						Environment.getExternalStorageDirectory()
								+ "/homeshop/logo", strname[3]);
				break;
			default:
				break;
			}
			// The popup is closed after any click, including ids not matched above.
			sharedPopWin.dismiss();
		}
	}
	// 背景透明度
	private void setBackAlpha(float alpha) {
		// Alpha is set on the activity's whole window, not on the fragment, so it also affects
		// other fragments shown in that activity.
		WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
		params.alpha = alpha;
		getActivity().getWindow().setAttributes(params);
	}

	/**
	 * Fetches the profile for one user id in the background and stores it in
	 * BaseApplication.preferences on the main thread.
	 */
	private class UserInfoTask extends AsyncTask<Void, Void, String>
	{
		private String Uid;

		public UserInfoTask(String Uid)
		{
			this.Uid = Uid;
		}

		@Override
		protected String doInBackground(Void... params)
		{
			// The request carries the uID plus a token made by MD5-hashing that same uID.
			NameValuePair token = new BasicNameValuePair("token",
					MD5.GetMD5Code(Uid));
			NameValuePair uID = new BasicNameValuePair("uID", Uid);
			return HttpClientUtil.sendPostRequest(getActivity(),
					NetContact.GET_USER_INFO, token, uID);
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);

			// The response can arrive after the fragment is detached. In that case getActivity and
			// getResources cannot be used, so the result is dropped.
			if (isAdded())
			{
				// The checks run in order: transport failure first, then the raw "01" reply, and
				// only then is the body parsed as JSON.
				if (HttpClientUtil.isExceptionGoingOn(result))
				{
					// 当服务器错误的时候提示用户
					Toast.makeText(
							getActivity(),
							getResources().getString(R.string.network_no_link),
							Toast.LENGTH_LONG).show();
				} else if ("01".equals(result))
				{
					Toast.makeText(
							getActivity(),
							getResources().getString(
									R.string.network_input_null), Toast.LENGTH_LONG).show();
				} else
				{

					JSONObject json = null;
					try
					{
						json = new JSONObject(result);
						// Only code "200" writes data. Any other code shows the server's message,
						// and the header below is still repainted from whatever preferences
						// already hold.
						if ("200".equals(json.getString("code")))
						{
							JSONArray arry = json.getJSONArray("data");
							SharedPreferences.Editor editor = BaseApplication.preferences.edit();
							// Each array element overwrites the same keys, so with several
							// elements the last one wins. An empty array writes nothing.
							for (int i = 0; i < arry.length(); i++)
							{
								JSONObject jsonobj = arry.getJSONObject(i);
								editor.putString("id", jsonobj.getString("id"));
								editor.putString("user_name",
										jsonobj.getString("user_name"));
								editor.putString("nick_name",
										jsonobj.getString("nick_name"));
								editor.putString("telephone",
										jsonobj.getString("telephone"));
								editor.putString("user_sex",
										jsonobj.getString("user_sex"));
								editor.putString("avatar_src",
										jsonobj.getString("avatar_src"));
								editor.putString("balance",
										jsonobj.getString("balance"));
								editor.putString("express_num",
										jsonobj.getString("express_num"));
								editor.putString("total_balance",
										jsonobj.getString("total_balance"));
								// Each element's values are committed together. If getString
								// throws for a missing key partway through an element, that
								// element's earlier puts are never committed.
								editor.commit();
							}
						} else
						{
							Toast.makeText(getActivity(),
									json.getString("message"),
									Toast.LENGTH_LONG).show();
						}

					} catch (JSONException e)
					{
						// A parse failure is only logged. Control still falls through to the
						// repaint below, so the header keeps showing the last stored values.
						e.printStackTrace();
					}
					// The header is repainted from preferences rather than from the JSON, so it
					// looks the same whether the data came fresh or from the cache. This mirrors
					// the logged-in branch of onResume.
					String strpath = BaseApplication.preferences.getString(
							"avatar_src", "");
					if ("".equals(strpath)) {
						head_image.setImageDrawable(getResources().getDrawable(R.drawable.default_avatar));
					} else {
						head_image.setTag(0);
						bitmapUtils.display(head_image, strpath);
					}
					text_nickname.setText(BaseApplication.preferences.getString(
							"nick_name", ""));
					text_uID.setText(getResources().getString(
							R.string.phone_hao)
							+ BaseApplication.preferences.getString("telephone",
									""));
				}
			}
		}
	}
}
