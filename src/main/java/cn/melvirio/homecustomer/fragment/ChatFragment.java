/*
 * Inflates the chat screen layout and hands its back image to setBack from BaseFragment.
 */
package cn.melvirio.homecustomer.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import cn.melvirio.homecustomer.R;

/**
 * 聊天
 */
public class ChatFragment extends BaseFragment {

	@Override
	public View initView(LayoutInflater inflater) {
		// Inflating with a null root ignores the layout root's own layout_ attributes.
		View view = inflater.inflate(R.layout.fragment_chat, null);
		// 返回首页
		ImageView image_back = (ImageView) view.findViewById(R.id.image_back);
		setBack(image_back);
		return view;
	}
}
