/*
 * Hands a Volley string request to the application-wide request queue held by BaseApplication.
 */
package cn.melvirio.homecustomer.utils;

import cn.melvirio.homecustomer.application.BaseApplication;

import com.android.volley.toolbox.StringRequest;

public class BaseVolleyRequest {

	public void addRequest(StringRequest stringRequest){
		BaseApplication.queue.add(stringRequest);
	}
}
