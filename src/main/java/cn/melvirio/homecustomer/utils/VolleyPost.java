/*
 * Subclasses call this constructor to build a POST StringRequest whose success and error paths
 * both end in pullJson, then queue it with addRequest; each instance sends exactly one request.
 */
package cn.melvirio.homecustomer.utils;

import android.content.Context;

import cn.melvirio.homecustomer.interf.GetDataSuccessListener;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * Volley的POST请求：构造时即发出，params为表单参数；
 * 结果在主线程交给pullJson（失败时为null），子类解析后通知getDataSuccessListener
 */
public abstract class VolleyPost extends BaseVolleyRequest {

	protected Context context;
	protected String url;// 请求地址，作为回调的标识
	protected GetDataSuccessListener getDataSuccessListener;

	/**
	 * The request is queued before a subclass constructor body runs, so subclass fields and the
	 * listener need to be set right after construction, before a response is delivered.
	 */
	public VolleyPost(Context context, String url, final Map<String, String> params) {
		this.context = context;
		this.url = url;
		StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						pullJson(response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						pullJson(null);
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// The same params map is read when Volley builds the body, so changing it after
				// construction can alter what is sent.
				return params;
			}
		};
		// POST的结果不缓存
		stringRequest.setShouldCache(false);
		addRequest(stringRequest);
	}

	public void setOnGetDataSuccessListener(GetDataSuccessListener getDataSuccessListener) {
		this.getDataSuccessListener = getDataSuccessListener;
	}

	/** 解析服务器返回的数据，失败时result为null */
	public abstract void pullJson(String result);

	public abstract String getPageIndex();
}
