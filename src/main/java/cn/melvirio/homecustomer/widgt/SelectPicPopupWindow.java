/*
 * Builds a full-width bottom popup with three buttons: cancel only dismisses it, while take-photo
 * and pick-photo both go to the listener the caller passes in. The caller tells those two apart by
 * the clicked view's id and shows the window itself.
 */
package cn.melvirio.homecustomer.widgt;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import cn.melvirio.homecustomer.R;

/**
 * 底部弹出的选择图片窗口：拍照 / 从相册选择 / 取消
 */
public class SelectPicPopupWindow extends PopupWindow {

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		View menuView = LayoutInflater.from(context).inflate(R.layout.alert_dialog, null);
		Button btn_take_photo = (Button) menuView.findViewById(R.id.btn_take_photo);
		Button btn_pick_photo = (Button) menuView.findViewById(R.id.btn_pick_photo);
		Button btn_cancel = (Button) menuView.findViewById(R.id.btn_cancel);
		// 取消：关闭窗口
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// 拍照、相册由调用者处理
		btn_take_photo.setOnClickListener(itemsOnClick);
		// Both buttons share one listener, so it sees either R.id.btn_take_photo or
		// R.id.btn_pick_photo as the view id.
		btn_pick_photo.setOnClickListener(itemsOnClick);

		setContentView(menuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable, so the window takes key events; together with the background set below, a
		// touch outside or the back key closes it.
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
		// 有背景时点击窗口外部关闭
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
}
