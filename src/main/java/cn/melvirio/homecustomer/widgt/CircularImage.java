/*
 * Draws its image clipped to the largest circle centered in the view; a 100x60 view clips to
 * radius 30 around (50, 30).
 */
package cn.melvirio.homecustomer.widgt;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：图片按控件内切圆裁剪后绘制
 */
public class CircularImage extends ImageView {
	private Path path = new Path();

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		if (w == 0 || h == 0 || getDrawable() == null) {
			return;
		}
		path.reset();
		path.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		// Saving and restoring around the clip keeps it from affecting anything drawn after this
		// view.
		int count = canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restoreToCount(count);
	}
}
