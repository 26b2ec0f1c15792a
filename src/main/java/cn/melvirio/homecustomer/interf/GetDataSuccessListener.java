/*
 * Callback receiving a request URL and the object parsed from its response.
 */
package cn.melvirio.homecustomer.interf;

public interface GetDataSuccessListener {

	public void onGetDataSuccess(String url, Object obj);

}
