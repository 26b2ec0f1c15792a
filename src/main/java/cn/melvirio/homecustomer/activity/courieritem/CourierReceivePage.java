/*
 * Lets a logged-in user choose a home-delivery time for parcels held on their behalf. getRootView
 * wires the commit button, collects the five time fields and calls initDate, which fetches the
 * user's held-parcel count on a worker thread and hands it to the UI thread. The click handler
 * validates the fields in a fixed order: required date parts, login, year, month, then the day
 * against the month, then the optional hour and minute. It builds a time string and passes it to
 * commit, which posts it with the user ID and its MD5 token on a worker thread. The count stored
 * in exCount gates the whole flow.
 */
package cn.melvirio.homecustomer.activity.courieritem;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.melvirio.homecustomer.R;
import cn.melvirio.homecustomer.application.BaseApplication;
import cn.melvirio.homecustomer.contact.NetContact;
import cn.melvirio.homecustomer.utils.HttpClientUtil;
import cn.melvirio.homecustomer.utils.HttpUtils;
import cn.melvirio.homecustomer.utils.MD5;
import cn.melvirio.homecustomer.utils.MyUtils;
import cn.melvirio.homecustomer.utils.ThreadUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class CourierReceivePage extends MyBasePager {

	public CourierReceivePage(Context ctx) {
		super(ctx, R.layout.pageitem_receivecourier);
	}
	
	/**
	 * Order matters: index 0 is year, 1 month, 2 day, 3 hour and 4 minute, and the click handler
	 * reads every field by these indexes.
	 */
	private int[] ids = new int[]{R.id.et_year,R.id.et_month,R.id.et_day,R.id.et_hour,R.id.et_minute};
	private List<EditText> ets;
	private TextView tv_courier_count;
	private Button btn_commit;
	/**
	 * Held-parcel count; it stays 0 until initDate's UI-thread callback parses the server value,
	 * so a click before the load finishes gets the no-parcels toast.
	 */
	private int exCount;
	
	@Override
	public View getRootView() {
		//找控件
		btn_commit = (Button) rootView.findViewById(R.id.btn_commit);
		btn_commit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(exCount !=0){
					//验证推送时间的格式
					for (int i=0;i<3;i++) {
						String timeInfo = ets.get(i).getText().toString().trim();
						//如果是非正常日期则过滤
						if(TextUtils.isEmpty(timeInfo)){
							MyUtils.showToast(ctx, "亲，要填写准确的上门日期，才能将宝贝送到家哦~");
							return;
						}
						switch (i) {
						case 1:
							if(Integer.parseInt(timeInfo)>12){
								ets.get(i).setText("");
								MyUtils.showToast(ctx, "月份格式错误");
								return;
							}
							break;
						case 2:
							if(Integer.parseInt(timeInfo)>31){
								ets.get(i).setText("");
								MyUtils.showToast(ctx, "日期格式错误");
								return;
							}
							break;
						default:
							break;
						}
					}
					// A userID of "0" is treated as not logged in, here and in initDate.
					if(BaseApplication.userID.equals("0")){
						MyUtils.showToast(ctx, "请先登录");
						return;
					}
					//验证年份
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
					String currentYear = sdf.format(new Date());
					String yearInput = ets.get(0).getText().toString().trim();
					int yearDate = Integer.parseInt(yearInput);
					// The year must equal the current year exactly, so any other year is refused
					// and its field cleared.
					if(yearDate!=Integer.parseInt(currentYear)){
						MyUtils.showToast(ctx, "亲，要填写准确的年份，才能将宝贝及时送到哦~");
						ets.get(0).setText("");
						return;
					}
					//验证月份
					sdf = new SimpleDateFormat("MM");
					String currentMonth = sdf.format(new Date());
					String monthInput = ets.get(1).getText().toString().trim();
					int monthDate = Integer.parseInt(monthInput);
					// Only months before the current one are refused, and the day is not compared
					// with today: with a current month of 05, an input of 4 fails and 5 passes
					// with any day allowed below.
					if(monthDate<Integer.parseInt(currentMonth)){
						MyUtils.showToast(ctx, "亲，要填写准确的月份，才能将宝贝及时送到哦~");
						ets.get(1).setText("");
						return;
					}
					int dayDate = Integer.parseInt(ets.get(2).getText().toString().trim());
					// February is capped at 28 whatever the year; the other months are capped at
					// 31 or 30.
					switch (monthDate) {//先验证大月，再验证二月和小月
					case 1:
					case 3:
					case 5:
					case 7:
					case 8:
					case 10:
					case 12:
						if(dayDate>31){
							MyUtils.showToast(ctx, "亲，要填写准确的日期，才能将宝贝及时送到哦~");
							ets.get(2).setText("");
							return;
						}
						break;
					case 2:
						//二月按28天验证
						if(dayDate>28){
							MyUtils.showToast(ctx, "亲，要填写准确的日期，才能将宝贝及时送到哦~");
							ets.get(2).setText("");
							return;
						}
						break;
					case 4:
					case 6:
					case 9:
					case 11:
						if(dayDate>30){
							MyUtils.showToast(ctx, "亲，要填写准确的日期，才能将宝贝及时送到哦~");
							ets.get(2).setText("");
							return;
						}
						break;
					}
					//格式：yyyy-MM-dd HH:mm:ss
					String timeInfo = "";
					timeInfo +=(ets.get(0).getText().toString().trim()+"-");
					timeInfo +=(ets.get(1).getText().toString().trim()+"-");
					timeInfo +=(ets.get(2).getText().toString().trim()+" ");
					String hour =ets.get(3).getText().toString().trim(); 
					if(TextUtils.isEmpty(hour)){
						timeInfo +="00:";
					}else{
						if(Integer.parseInt(hour)>23){
							ets.get(3).setText("");
							MyUtils.showToast(ctx, "日期格式错误");
							return;
						}
						timeInfo +=(ets.get(3).getText().toString().trim()+":");
					}
					String minute = ets.get(4).getText().toString().trim();
					// An empty minute appends "00:00", which also supplies the seconds part.
					if(TextUtils.isEmpty(ets.get(4).getText().toString().trim())){
						timeInfo +="00:00";
					}else{						
						if(Integer.parseInt(minute)>59){
							ets.get(4).setText("");
							MyUtils.showToast(ctx, "分钟格式错误");
							return;
						}
						timeInfo +=(ets.get(4).getText().toString().trim()+":00");
					}
					commit(timeInfo);
					
				}else{
					MyUtils.showToast(ctx, "您没有代收的快递。");
					return;
				}
			}
			
			// The token sent with the request is the MD5 of userID, and it goes alongside the
			// plain uID and the built times string.
			private void commit(final String timeInfo) {
				//开启子线程，发送数据
				ThreadUtils.runInThread(new Runnable() {
					
					@Override
					public void run() {
						NameValuePair token = new BasicNameValuePair("token",MD5.GetMD5Code(BaseApplication.userID));
						NameValuePair uID = new BasicNameValuePair("uID", BaseApplication.userID);
						NameValuePair times = new BasicNameValuePair("times", timeInfo);
						String result = HttpClientUtil.sendPostRequest(MyUtils.getContext(), NetContact.SEND_2_HOME_URL, token, uID,times);
						//返回"00"~"03"表示请求失败
						if(result.equals("00")||result.equals("01")||result.equals("02")||result.equals("03")){
							MyUtils.showToast(ctx, "提交失败，请检查网络");
							return;
						}
						// Any other reply is parsed as JSON and its message field is shown; a
						// reply with no valid JSON or no message only prints the stack trace, so
						// the user sees nothing.
						try {
							JSONObject jsonObject = new JSONObject(result);
							MyUtils.showToast(ctx, jsonObject.getString("message"));
						} catch (JSONException e) {
							e.printStackTrace();
						}				
					}
				});
			}
		});
		// initEditText fills ets, which the click handler reads, so it must run before the user
		// can press the button.
		initEditText();
		//找控件
		tv_courier_count = (TextView) rootView.findViewById(R.id.tv_courier_count);
		//加载数据
		initDate();
		return rootView;
	}
	
	//初始化编辑框
	private void initEditText() {
		//找控件
		ets = new ArrayList<EditText>();
		for(int i=0;i<ids.length;i++){
			EditText et = (EditText) rootView.findViewById(ids[i]);
			ets.add(et);
		}
	}
	
	@Override
	public void initDate() {
		if(BaseApplication.userID.equals("0")){
			MyUtils.showToast(ctx, "请先进行登录");
		}else{
			ThreadUtils.runInThread(new Runnable() {
				
				@Override
				public void run() {
					// Builds the GetUserInfo query from BASE_URL, with the MD5 token and uID as
					// parameters.
					final String requestUrl = String.format(NetContact.BASE_URL+"/GetUserInfo?token=%s&uID=%s", MD5.GetMD5Code(BaseApplication.userID),BaseApplication.userID);
					String userInfo = HttpUtils.get(ctx, requestUrl);
					try {
						// Reads express_num from the first entry of the data array; any parse or
						// lookup failure lands in the catch and leaves both the label and exCount
						// unchanged.
						final String expressNum = new JSONObject(userInfo).getJSONArray("data").getJSONObject(0).getString("express_num");
						// The label and exCount are updated on the UI thread, which is also where
						// onClick reads exCount.
						ThreadUtils.runUIThread(new Runnable() {
							
							@Override
							public void run() {
								tv_courier_count.setText(expressNum);
								exCount = Integer.parseInt(expressNum);
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
}
