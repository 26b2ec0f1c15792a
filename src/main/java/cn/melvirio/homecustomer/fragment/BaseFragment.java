/*
 * Base for the app's fragments: onCreateView stores the host activity as ctx, builds a bitmap
 * helper, then hands view creation to the subclass's initView. The helpers below start activities
 * with a custom transition and wire a back button to the home page.
 */
package cn.melvirio.homecustomer.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.melvirio.homecustomer.MainActivity;
import cn.melvirio.homecustomer.R;
import cn.melvirio.homecustomer.utils.MyBitmapUtils;

public abstract class BaseFragment extends Fragment{
	
	public Context ctx;
	
	public MyBitmapUtils bitmapUtils;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// ctx and bitmapUtils are set here, so subclasses can use them inside initView but not
		// before onCreateView.
		ctx = getActivity();
		bitmapUtils = new MyBitmapUtils(ctx);
		return initView(inflater);
	}
	
	public abstract View initView(LayoutInflater inflater);
	
	public void startNextActivity(Class clazz){
		Intent intent = new Intent(ctx,clazz);
		startActivity(intent);
		((MainActivity)ctx).overridePendingTransition(R.anim.next_in, R.anim.station);
	}
	
	public void setBack(ImageView backImage) {
		backImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((MainActivity)ctx).back2Homepage();
			}
		});
	}
}
