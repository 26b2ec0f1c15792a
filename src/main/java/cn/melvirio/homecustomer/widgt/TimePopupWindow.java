/*
 * Shows a bottom popup with an hour wheel and a minute wheel, preset to the next full hour. On
 * submit it turns the chosen time into the next moment that time occurs, today or tomorrow. The
 * caller sets an OnTimeSelectListener, shows the window, and receives a two-element array: a
 * timestamp for the server and a label. Cancel, or submit with no listener set, only dismisses the
 * window.
 */
package cn.melvirio.homecustomer.widgt;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import cn.melvirio.homecustomer.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 底部弹出的时间选择窗口（时、分），用于选择送货时间
 */
public class TimePopupWindow extends PopupWindow implements View.OnClickListener {

	/** 选择器类型：HOURS_MINS 只选时、分 */
	public enum Type {
		HOURS_MINS
	}

	public interface OnTimeSelectListener {
		/**
		 * date[0]：提交给服务器的时间 "yyyy-MM-dd HH:mm"；date[1]：显示用文字，如 "今天 18:30"
		 */
		void onTimeSelect(String[] date);
	}

	private NumberPicker hour;
	private NumberPicker min;
	private OnTimeSelectListener timeSelectListener;

	public TimePopupWindow(Context context, Type type) {
		super(context);
		View rootView = LayoutInflater.from(context).inflate(R.layout.pw_time, null);
		rootView.findViewById(R.id.btnSubmit).setOnClickListener(this);
		rootView.findViewById(R.id.btnCancel).setOnClickListener(this);
		hour = (NumberPicker) rootView.findViewById(R.id.hour);
		min = (NumberPicker) rootView.findViewById(R.id.min);

		// Labels are zero-padded, so hour 7 shows as 07; each array holds one label per value in
		// its picker's range, 24 and 60.
		String[] hours = new String[24];
		for (int i = 0; i < hours.length; i++) {
			hours[i] = String.format(Locale.CHINA, "%02d", i);
		}
		String[] mins = new String[60];
		for (int i = 0; i < mins.length; i++) {
			mins[i] = String.format(Locale.CHINA, "%02d", i);
		}
		hour.setMinValue(0);
		hour.setMaxValue(23);
		hour.setDisplayedValues(hours);
		min.setMinValue(0);
		min.setMaxValue(59);
		min.setDisplayedValues(mins);
		// 默认下一个整点
		hour.setValue((Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1) % 24);
		// At 23:xx the modulo wraps the preset hour to 00, which getSelectedTime then places on
		// the next day.
		min.setValue(0);

		setContentView(rootView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void setOnTimeSelectListener(OnTimeSelectListener timeSelectListener) {
		this.timeSelectListener = timeSelectListener;
	}

	@Override
	public void onClick(View v) {
		// Submit and cancel share this handler; the window closes on either, and the listener is
		// called only for submit.
		if (v.getId() == R.id.btnSubmit && timeSelectListener != null) {
			timeSelectListener.onTimeSelect(getSelectedTime());
		}
		dismiss();
	}

	// 所选时刻今天已过则为明天
	private String[] getSelectedTime() {
		Calendar now = Calendar.getInstance();
		Calendar time = (Calendar) now.clone();
		time.set(Calendar.HOUR_OF_DAY, hour.getValue());
		time.set(Calendar.MINUTE, min.getValue());
		time.set(Calendar.SECOND, 0);
		time.set(Calendar.MILLISECOND, 0);
		String day = "今天";
		// A time equal to now counts as passed: at 18:30:20, picking 18:30 gives 18:30:00, which
		// is not after now, so the result is tomorrow. Calendar.add rolls month and year, so 31
		// Dec becomes 1 Jan.
		if (!time.after(now)) {
			time.add(Calendar.DAY_OF_MONTH, 1);
			day = "明天";
		}
		String date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(time.getTime());
		String text = day + " " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(time.getTime());
		return new String[] { date, text };
	}
}
