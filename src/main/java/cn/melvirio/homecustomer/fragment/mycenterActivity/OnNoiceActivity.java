/*
 * Loads and lists the current user's notices, and opens a detail screen for the one tapped.
 * initData starts NoiceAsyTask with BaseApplication.userID. The task posts token, uID and type to
 * NetContact.USER_MSG_URL off the UI thread, showing a Dialognetwork from onPreExecute until
 * onPostExecute. On a "200" reply, the data array becomes NoiceBean objects. These go into the
 * shared noicebean field and are bound through NoiceAdapter. A row tap sends the NoiceBean at that
 * position to NoiceDetailActivity.
 */
package cn.melvirio.homecustomer.fragment.mycenterActivity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.melvirio.homecustomer.R;
import cn.melvirio.homecustomer.activity.BaseActivity;
import cn.melvirio.homecustomer.application.BaseApplication;
import cn.melvirio.homecustomer.bean.NoiceBean;
import cn.melvirio.homecustomer.contact.NetContact;
import cn.melvirio.homecustomer.dialog.Dialognetwork;
import cn.melvirio.homecustomer.utils.HttpClientUtil;
import cn.melvirio.homecustomer.utils.MD5;
import cn.melvirio.homecustomer.widgt.CircularImage;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 
 * 公告
 * */
public class OnNoiceActivity extends BaseActivity{
	
	

	private ListView list_noice;
	private Dialognetwork dialog;
	private ImageView notice_back;
	
	/**
	 * Set only after a "200" reply, and the same list is given to NoiceAdapter, so row positions
	 * index it directly; while null, taps are ignored.
	 */
	private List<NoiceBean> noicebean=null;
	

	@Override
	public void onClick(View v) {
		
		
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_onnoice);
		
		list_noice=(ListView) findViewById(R.id.list_noice);
		notice_back=(ImageView) findViewById(R.id.notice_back);
		
		setBack(notice_back);
		
		list_noice.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				
				if(noicebean!=null){
					Intent inten=new Intent(OnNoiceActivity.this,NoiceDetailActivity.class);
					Bundle bundle=new Bundle();
					// arg2 is the tapped row's position, which matches the index in noicebean
					// because the adapter was built on that same list.
					bundle.putSerializable("noice", noicebean.get(arg2));
					inten.putExtras(bundle);
					
					startActivity(inten);
					overridePendingTransition(R.anim.next_in, R.anim.station);
				}
				
			}
			
		});
		
	}

	@Override
	public void initData() {

		// The cast makes execute receive a one-element array holding null rather than a null
		// array; doInBackground ignores params anyway.
		new NoiceAsyTask(BaseApplication.userID).execute((Void)null);
	}
	
	/*
	 * 获取公告
	 * */
	
	private class NoiceAsyTask extends AsyncTask<Void, Void, String> {
		
		private String uID;
		
		public NoiceAsyTask(String uID)
		{
			this.uID=uID;
		}

		@Override
		protected String doInBackground(Void... params) {

			// The token is derived from the same uID sent beside it, and type is always "1".
			NameValuePair paramPair1 = new BasicNameValuePair("token",
					MD5.GetMD5Code(uID));
			NameValuePair paramPair2 = new BasicNameValuePair("uID",
					uID);
			NameValuePair paramPair3 = new BasicNameValuePair("type",
					"1");

			// Runs on the background thread; the returned string goes straight to onPostExecute.
			return HttpClientUtil.sendPostRequest(
					OnNoiceActivity.this.getApplicationContext(),
					NetContact.USER_MSG_URL, paramPair1,paramPair2,paramPair3);

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Kept in the activity field so onPostExecute, on the UI thread, can close the same
			// dialog.
			dialog = new Dialognetwork(OnNoiceActivity.this);
			dialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Dismissed before any branch so the dialog closes on every outcome, including a JSON
			// failure.
			if (dialog != null) {
				dialog.dismiss();
			}

			// Checked in this order: transport failure first, then the literal reply "01", and
			// only otherwise is the reply parsed as JSON.
			if (HttpClientUtil.isExceptionGoingOn(result)) {
				Toast.makeText(
						OnNoiceActivity.this.getApplicationContext(),
						OnNoiceActivity.this.getResources().getString(
								R.string.network_no_link), Toast.LENGTH_LONG)
						.show();
			} else if ("01".equals(result)) {
				Toast.makeText(
						OnNoiceActivity.this.getApplicationContext(),
						OnNoiceActivity.this.getResources().getString(
								R.string.network_input_null), Toast.LENGTH_LONG)
						.show();
			} else {
				try {
					JSONObject json = new JSONObject(result);

					if ("200".equals(json.getString("code"))) {

						// A fresh list replaces any earlier one on each successful load.
						noicebean=new ArrayList<NoiceBean>();

						JSONArray jsonarr = json.getJSONArray("data");
						for (int i = 0; i < jsonarr.length(); i++) {

							// Every element must carry all thirteen keys; a missing one makes
							// getString throw, the catch only prints it, and no adapter is set.
							JSONObject jsonobj = jsonarr.getJSONObject(i);

							NoiceBean bean = new NoiceBean();
							bean.setId(jsonobj.getString("id"));
							bean.setType(jsonobj.getString("type"));
							bean.setStyles(jsonobj.getString("styles"));
							bean.setPost_user_id(jsonobj
									.getString("post_user_id"));
							bean.setAccept_user_id(jsonobj
									.getString("accept_user_id"));
							bean.setIs_read(jsonobj.getString("is_read"));
							bean.setTitle(jsonobj.getString("title"));
							bean.setImg_url(jsonobj.getString("img_url"));
							bean.setContents(jsonobj.getString("contents"));
							bean.setPost_time(jsonobj.getString("post_time"));
							bean.setRead_time(jsonobj.getString("read_time"));
							bean.setNick_name(jsonobj.getString("nick_name"));
							bean.setAvatar_src(jsonobj.getString("avatar_src"));
							
							noicebean.add(bean);
						}
						
						// A new adapter is attached each time, holding the list just built.
						list_noice.setAdapter(new NoiceAdapter(OnNoiceActivity.this,noicebean));

					} else {
						// For any code other than "200", the server's message text is shown.
						Toast.makeText(
								OnNoiceActivity.this.getApplicationContext(),
								json.getString("message"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private class NoiceAdapter extends BaseAdapter{

		private Context context;
		private LayoutInflater inflater;
		private List<NoiceBean> noicebean;
		
		private NoiceAdapter(Context context,List<NoiceBean> noicebean)
		{
			this.context=context;
			this.noicebean=noicebean;
			inflater=LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			// An empty data array gives zero rows.
			return noicebean.size();
		}

		@Override
		public Object getItem(int arg0) {
			return noicebean.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			ViewHolder holder=null;
			// Inflates and looks up child views only when no recycled row is passed in; recycled
			// rows reuse the ViewHolder stored in their tag.
			if(arg1==null)
			{
				arg1=inflater.inflate(R.layout.row_noice_item, null);
				holder=new ViewHolder();
				
				holder.circular_image=(CircularImage) arg1.findViewById(R.id.circular_image);
				holder.text_title=(TextView) arg1.findViewById(R.id.text_title);
				holder.tv_contents=(TextView) arg1.findViewById(R.id.tv_contents);
				
				
				arg1.setTag(holder);
			}else{
				holder=(ViewHolder) arg1.getTag();
			}
			
			NoiceBean beans=noicebean.get(arg0);
			
			// Only the title and contents are written per row.
			holder.text_title.setText(beans.getTitle());
			holder.tv_contents.setText(beans.getContents());
			
			return arg1;
		}
		
	}
	
	private class ViewHolder
	{
		CircularImage circular_image;
		TextView text_title,tv_contents;
	}
}
