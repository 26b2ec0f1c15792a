/*
 * Collects a reservation made of a name, a description and one or two pictures, then posts it to
 * the server. Tapping an image opens the gallery; the picked image goes to the system crop screen
 * (300x300, square), and sentPicToNext shows the result and stores it as Base64 text in StrImg1 or
 * StrImg2. The flag isSetImage1 is shared by all these steps: it picks which slot a crop result
 * fills and, in onResume, whether the second image view is visible. commit checks the fields, then
 * sends the request on a worker thread and closes the screen only when the server answers with
 * code 200.
 */
package cn.melvirio.homecustomer.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.melvirio.homecustomer.R;
import cn.melvirio.homecustomer.application.BaseApplication;
import cn.melvirio.homecustomer.contact.NetContact;
import cn.melvirio.homecustomer.utils.Base64Helper;
import cn.melvirio.homecustomer.utils.HttpClientUtil;
import cn.melvirio.homecustomer.utils.MD5;
import cn.melvirio.homecustomer.utils.MyUtils;
import cn.melvirio.homecustomer.utils.ThreadUtils;
import cn.melvirio.homecustomer.widgt.SelectPicPopupWindow;

import java.io.ByteArrayOutputStream;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ReserveActivity extends BaseActivity {

	private EditText et_reservename,et_description;
	private ImageView img_desc_1,img_desc_2;
	/**
	 * False while the first image slot is the target; becomes true once the first image is stored,
	 * or when the second image is tapped.
	 */
	private boolean isSetImage1 = false;
	private SelectPicPopupWindow window;
	/**
	 * Base64 text of the PNG bytes of each picked image; commit requires StrImg1 to be non-empty.
	 */
	private String StrImg1,StrImg2;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_desc_1:
			// Marks the first slot as the target so that the crop result with request code 103
			// goes to img_desc_1 and StrImg1.
			isSetImage1 = false;
			startPhotoCon(1);
			break;
		case R.id.img_desc_2:
			isSetImage1 = true;
			startPhotoCon(2);
			break;

		default:
			break;
		}
	}

	/**
	 * Request code is which + 100, so tapping the first image gives 101 and the second gives 102;
	 * onActivityResult matches on these values.
	 */
	public void startPhotoCon(int which) {
		Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
		getAlbum.setType("image/*");
		// 请求码为 101 / 102
		startActivityForResult(getAlbum, which + 100);
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_reserve);

		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		setBack(tv_back);

		et_reservename = (EditText) findViewById(R.id.et_reservename);//预定物品的名称
		et_description = (EditText) findViewById(R.id.et_description);//描述
		img_desc_1 = (ImageView) findViewById(R.id.img_desc_1);
		img_desc_2 = (ImageView) findViewById(R.id.img_desc_2);
		img_desc_1.setOnClickListener(this);
		img_desc_2.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs on returning from the gallery and crop screens, so once the first
		// image is stored the second image view appears.
		if(isSetImage1){
			img_desc_2.setVisibility(View.VISIBLE);
		}else{
			img_desc_2.setVisibility(View.GONE);
		}
	}

	@Override
	public void initData() { 
	}

	//从相册获取图片调用返回
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Requests 101 and 102 are handled the same way; the target slot is chosen later by
		// isSetImage1, not by the request code.
		if(resultCode == RESULT_OK){
			if(requestCode == 101){
				// 将获取到的图片信息交给PhotoZoom 来处理   
				if (data != null) {   
					// 获得图片的uri   
					Uri originalUri = data.getData();   
					startPhotoZoom(originalUri);   
				}   
			}else if(requestCode == 102){
				// 将获取到的图片信息交给PhotoZoom 来处理   
				if (data != null) {   
					// 获得图片的uri   
					Uri originalUri = data.getData();   
					startPhotoZoom(originalUri);   
				}   
			}else if(requestCode == 103){    
				if(data != null){
					if(!isSetImage1){
						sentPicToNext(data,img_desc_1);
					}else{
						sentPicToNext(data,img_desc_2);
					}
				}  

			}
		}else{
			//取消选图或裁剪时，标记仍按第一张图是否已选
			isSetImage1 = !TextUtils.isEmpty(StrImg1);
		}
	}

	//裁剪图片方法实现
	private void startPhotoZoom(Uri uri) {   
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
		// With return-data set, the crop screen returns the bitmap in the extras under "data",
		// which sentPicToNext reads first.
		intent.putExtra("return-data", true);   
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, 103);   
	}   

	private void sentPicToNext(Intent picdata, ImageView imgView) {
		Bundle bundle = picdata.getExtras();    
		if (bundle != null) {
			// If no bitmap comes back under "data", the image is decoded from the "filePath" extra
			// instead.
			Bitmap photo = bundle.getParcelable("data");
			if(photo == null) {
				String filePath = bundle.getString("filePath");
				Bitmap bmp = BitmapFactory.decodeFile(filePath);
				if(bmp != null){
					imgView.setImageBitmap(bmp);
					// On the first fill the flag turns true, so the next onResume shows the second
					// image view and the next crop fills the second slot.
					if(!isSetImage1){
						StrImg1 = Base64Helper.encode(Bitmap2Bytes(bmp));
						isSetImage1 = true;
					}else{
						StrImg2 = Base64Helper.encode(Bitmap2Bytes(bmp));
					}
				}
			} else {
				imgView.setImageBitmap(photo);
				if(!isSetImage1){
					StrImg1 = Base64Helper.encode(Bitmap2Bytes(photo));
					isSetImage1 = true;
				}else{
					StrImg2 = Base64Helper.encode(Bitmap2Bytes(photo));
				}
			}
			ByteArrayOutputStream baos = null;
			try {
				baos = new ByteArrayOutputStream();
				photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			} catch (Exception e) {
				e.getStackTrace();
			}finally{
				try {
					if(baos != null){
						baos.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}	

	}

	public byte[] Bitmap2Bytes(Bitmap bm) {   
		ByteArrayOutputStream baos = new ByteArrayOutputStream();   
		// PNG is lossless, so the quality value of 100 has no effect on the bytes produced.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);   
		return baos.toByteArray();   
	} 

	/**
	 * Checks run in order (name, description, first image); the first one that fails shows a toast
	 * and stops the submit.
	 */
	public void commit(View v){
		final String goodsName = et_reservename.getText().toString().trim();
		if(TextUtils.isEmpty(goodsName)){
			MyUtils.showToast(ctx, "预定商品的名称不能为空");
			return;
		}
		final String goodsDesc = et_description.getText().toString().trim();
		if(TextUtils.isEmpty(goodsDesc)){
			MyUtils.showToast(ctx, "请填写预定商品的描述信息。");
			return;
		}
		if(TextUtils.isEmpty(StrImg1)){
			MyUtils.showToast(ctx, "至少选择一张描述图片");
			return;
		}

		sendMsg(WHAT_SHOWING, "正在提交预定信息，请保持网络流畅。");
		ThreadUtils.runInThread(new Runnable() {
			private NameValuePair imgInfo;

			@Override
			public void run() {
				// The token is the MD5 of the user id and is sent together with the plain uID.
				NameValuePair token = new BasicNameValuePair("token", MD5.GetMD5Code(BaseApplication.userID));
				NameValuePair uID = new BasicNameValuePair("uID", BaseApplication.userID);
				NameValuePair goods_name =new BasicNameValuePair("goods_name", goodsName);
				NameValuePair goods_info =new BasicNameValuePair("goods_info", goodsDesc);
				// Only the first image is sent while the flag is false; otherwise both strings are
				// joined with a comma, for example "A,B", or just StrImg1 when StrImg2 is empty.
				if(!isSetImage1){
					imgInfo =new BasicNameValuePair("img_info", StrImg1);
				}else{
					if(TextUtils.isEmpty(StrImg2)){
						imgInfo =new BasicNameValuePair("img_info", StrImg1);
					}else{
						imgInfo =new BasicNameValuePair("img_info", StrImg1+","+StrImg2);
					}
				}

				String result = HttpClientUtil.sendPostRequest(getApplicationContext(),NetContact.RESERVE_GOODS, token,uID,goods_name,goods_info,imgInfo);
				// The dismiss message is sent before the result is inspected, so the progress
				// display is cleared on every path.
				handler.sendEmptyMessage(WHAT_DISMISS);
				if (HttpClientUtil.isExceptionGoingOn(result)) {
					MyUtils.showToast(ctx, "提交失败");
				} else if ("01".equals(result)) {
					MyUtils.showToast(ctx, "网络超时，请改变网络环境再次尝试提交。");
				} else {
					try {
						JSONObject jsonObj = new JSONObject(result);
						MyUtils.showToast(ctx, jsonObj.getString("message"));
						// The server message is shown whatever the code; only code 200 closes the
						// activity, and it does so on the UI thread.
						if (jsonObj.getInt("code") == 200) {
							ThreadUtils.runUIThread(new Runnable() {
								@Override
								public void run() {
									finish();
								}
							});
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}



}
