/*
 * Lets the user edit nickname, sex and avatar, prefilling them from BaseApplication.preferences
 * and posting them to NetContact.EDIT_USER_URL when Save is tapped. An avatar change is a chain of
 * activity results. The popup's take-photo and pick-photo buttons, handled in onClick, start
 * request 101 or 100. onActivityResult sends either image to startPhotoZoom, which starts a square
 * crop as request 102. The crop result goes to sentPicToNext, which shows the image and stores it
 * as Base64 in StrImg. sexstr and StrImg are shared state that upDataTask reads on save, and
 * StrImg stays empty unless a crop result has arrived.
 */
package cn.melvirio.homecustomer.fragment.mycenterActivity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.melvirio.homecustomer.R;
import cn.melvirio.homecustomer.activity.BaseActivity;
import cn.melvirio.homecustomer.application.BaseApplication;
import cn.melvirio.homecustomer.contact.NetContact;
import cn.melvirio.homecustomer.utils.Base64Helper;
import cn.melvirio.homecustomer.utils.HttpClientUtil;
import cn.melvirio.homecustomer.utils.MD5;
import cn.melvirio.homecustomer.utils.MyBitmapUtils;
import cn.melvirio.homecustomer.widgt.CircularImage;
import cn.melvirio.homecustomer.widgt.SelectPicPopupWindow;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息
 * **/
public class PersonInformatActivity extends BaseActivity{

	private Button image_psonback;//返回
	private CircularImage circularimage;//头像
	private EditText edit_nickname;//昵称
	private RadioButton female_radio,male_radio;//男/女
	private RadioGroup radio_group;
	private RelativeLayout rela_head;//切换头像
	private Button btn_save;//保存
	//图片
	private File  tempFile;
	/**
	 * A new popup is created on each avatar tap. The photo-button cases dismiss it, so they rely
	 * on it having been shown by an earlier rela_head tap.
	 */
	private SelectPicPopupWindow window;
	
	/**
	 * Sex value sent on save. initView replaces this default with the stored preference, or with
	 * the male button's label.
	 */
	private String sexstr = "女";//默认值
	/**
	 * Base64 avatar sent as the "avatar" parameter. It is an empty string until a crop result has
	 * been handled.
	 */
	private String StrImg = "";
	
	@Override
	public void initView() {
		setContentView(R.layout.activity_person_informat);
		image_psonback = (Button) findViewById(R.id.image_psonback);
		circularimage = (CircularImage) findViewById(R.id.circularimage);
		edit_nickname = (EditText) findViewById(R.id.edit_nickname);
		female_radio = (RadioButton) findViewById(R.id.female_radio);
		radio_group = (RadioGroup) findViewById(R.id.radio_group);
		male_radio = (RadioButton) findViewById(R.id.male_radio);
		rela_head = (RelativeLayout) findViewById(R.id.rela_head);
		btn_save = (Button) findViewById(R.id.btn_save);
		
		setBack(image_psonback);
		//获取SD卡的绝对路径
		tempFile = new File(Environment.getExternalStorageDirectory(),getPhotoFileName());
		String strpath = BaseApplication.preferences.getString("avatar_src", "");
		if("".equals(strpath)){
			circularimage.setImageDrawable(getResources().getDrawable(R.drawable.default_avatar));
		}else{
			circularimage.setTag(0);
			bitmapUtils.display(circularimage, strpath);
		}
		
		edit_nickname.setText(BaseApplication.preferences.getString("nick_name", ""));
		// Anything other than exactly "女", including an empty preference, selects male and sets
		// sexstr to the male button's label text. This keeps it identical to what the listener
		// below would produce.
		sexstr = BaseApplication.preferences.getString("user_sex", "");
		if("女".equals(sexstr)){
			female_radio.setChecked(true);
			male_radio.setChecked(false);
		}else{
			female_radio.setChecked(false);
			male_radio.setChecked(true);
			sexstr = male_radio.getText().toString();
		}
		// Keeps sexstr in step with the checked button, using the buttons' visible labels as the
		// values sent to the server.
		radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.male_radio: //男
					sexstr = male_radio.getText().toString();
					break;
				case R.id.female_radio: //女
					sexstr = female_radio.getText().toString();
					break;
				default:
					break;
				}
			}
		});

		btn_save.setOnClickListener(this);
		rela_head.setOnClickListener(this);
		
		// Puts the cursor after the prefilled nickname instead of at position 0.
		edit_nickname.setSelection(edit_nickname.length());
	}

	@Override
	public void initData() {
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_save:
			// Re-enabled only in upDataTask.onPostExecute, so repeated taps cannot start parallel
			// save requests.
			btn_save.setClickable(false);
			// Sex and nickname are captured at tap time, while StrImg is read from the field
			// later, inside doInBackground.
			new upDataTask(BaseApplication.userID,sexstr,edit_nickname.getText().toString()).execute((Void)null);
			break;
		case R.id.rela_head:
			//显示popupwindow
			window = new SelectPicPopupWindow(this,this);
			//显示弹窗的位置
			window.showAtLocation((View) this.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		// With EXTRA_OUTPUT set, the camera writes the full image to tempFile. This is why the 101
		// result crops Uri.fromFile(tempFile) rather than anything in the returned intent.
		case R.id.btn_take_photo://拍照
			window.dismiss();
			//启动拍照,并保存到临时文件
			Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			 // 指定调用相机拍照后照片的储存路径
			cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
			startActivityForResult(cameraintent, 101);
			break;
		case R.id.btn_pick_photo:  //相册
			window.dismiss();
			Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
			getAlbum.setType("image/*");
			startActivityForResult(getAlbum, 100);
			break;
		}
	}
	
	
	
	
	
	/**
	 * Posts the profile edit off the UI thread. The token is the MD5 of the user id, sent
	 * alongside the id itself.
	 */
	private class upDataTask extends AsyncTask<Void, Void, String>{
		private String  uID,name,sexs;
		public upDataTask(String uID,String sex,String names){
			this.uID = uID;
			this.sexs = sex;
			this.name = names;
		}
		@Override
		protected String doInBackground(Void... params) {
			
			NameValuePair pair0 = new BasicNameValuePair("token",MD5.GetMD5Code(uID));
			NameValuePair pair1 = new BasicNameValuePair("uID",uID);
			NameValuePair pair2 = new BasicNameValuePair("nick_name",name);
			NameValuePair pair3 = new BasicNameValuePair("sex",sexs);
			NameValuePair pair4 = new BasicNameValuePair("avatar",StrImg);
	    	String jsonstr = HttpClientUtil.sendPostRequest(getApplicationContext(),NetContact.EDIT_USER_URL, pair0,pair1,pair2,pair3,pair4);
	    	return jsonstr;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			btn_save.setClickable(true);
			// Results are checked in order: a transport error from HttpClientUtil, then "01" for
			// empty input, then a JSON body. Code 200 closes the screen. The server's message is
			// toasted whether or not the code is 200.
			if(HttpClientUtil.isExceptionGoingOn(result)){
				Toast.makeText(getApplicationContext(),getResources().getString(R.string.network_no_link),
						Toast.LENGTH_LONG).show();
			}else if("01".equals(result)){//输入为空
				Toast.makeText(getApplicationContext(),getResources().getString(R.string.network_input_null),
						Toast.LENGTH_LONG).show();
			}else{
				JSONObject json;
				try {
					json = new JSONObject(result);
					if("200".equals(json.getString("code"))){
						finish();
					}
					Toast.makeText(getApplicationContext(),json.getString("message"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	//显示裁剪后的图片并转为Base64
	private void sentPicToNext(Intent picdata) {
		// The crop was requested with return-data, so the bitmap normally arrives in the "data"
		// extra. A "filePath" extra is the fallback. If neither yields a bitmap, StrImg and the
		// shown avatar stay unchanged.
		Bundle bundle = picdata.getExtras();
		if (bundle != null) {
			Bitmap photo = bundle.getParcelable("data");
			if (photo == null) {
				String filePath = bundle.getString("filePath");
				Bitmap bmp = BitmapFactory.decodeFile(filePath);
				if (bmp != null) {
					circularimage.setImageBitmap(MyBitmapUtils.GetRoundedCornerBitmap(bmp));
					// The display gets a rounded copy, but the upload encodes the unrounded bitmap
					// as PNG bytes.
					StrImg = Base64Helper.encode(Bitmap2Bytes(bmp));
				}
			} else {
				circularimage.setImageBitmap(MyBitmapUtils.GetRoundedCornerBitmap(photo));
				StrImg = Base64Helper.encode(Bitmap2Bytes(photo));
			}
			
			ByteArrayOutputStream baos = null;
			try {
				baos = new ByteArrayOutputStream();
				photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			} catch (Exception e) {
				e.getStackTrace();
			}finally {
				if (baos != null) {
					try {
						baos.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	//裁剪图片
	private void startPhotoZoom(Uri uri) {
		// Asks a crop activity for a 1:1 crop scaled to 300x300. return-data true puts the cropped
		// bitmap in the result extras that sentPicToNext reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);// 关闭人脸识别
		startActivityForResult(intent, 102);
	}
	//编写当前时间的图片名称
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The quoted IMG is literal, giving names of the form IMG_yyyyMMdd_HHmmss.jpg with
		// one-second resolution.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}
	
	//bitmap转byte[]
	public byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect on the output.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, leaving the avatar and StrImg as they were.
		if (resultCode == RESULT_OK) {
			if (requestCode == 100) {
				if (data != null) {
					Uri originalUri = data.getData();
					startPhotoZoom(originalUri);
				}
			} else if (requestCode == 101) {
				// 照相后
				startPhotoZoom(Uri.fromFile(tempFile));
			} else if (requestCode == 102) {
				if (data != null) {
					sentPicToNext(data);
				}
			}
		}
	}
}
