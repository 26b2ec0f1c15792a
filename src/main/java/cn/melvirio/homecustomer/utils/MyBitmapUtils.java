/*
 * Loads network images into ImageViews: load records the url wanted for each view, downloads and
 * optionally scales on a worker thread, then on the main thread sets the bitmap only if the view
 * still wants that url and, for list rows, still carries the same position tag.
 * GetRoundedCornerBitmap is a separate static helper that masks a bitmap into rounded corners.
 */
package cn.melvirio.homecustomer.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.widget.ImageView;

import cn.melvirio.homecustomer.bean.RedInfo;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 网络图片加载：子线程下载并解码，主线程设置到ImageView
 */
public class MyBitmapUtils {

	private Context ctx;
	/** 每个ImageView最后请求的图片地址（条目复用时，先前的请求晚到也不再设置） */
	private static final Map<ImageView, String> requested = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	public MyBitmapUtils(Context ctx) {
		this.ctx = ctx;
	}

	public MyBitmapUtils(Context ctx, List<RedInfo> datas) {
		this.ctx = ctx;
	}

	/** 加载图片到imageView */
	public void display(ImageView imageView, String url) {
		load(imageView, url, 0, 0, null);
	}

	/**
	 * 加载图片到列表条目的imageView，图片到达时其tag仍为position才设置（条目复用）
	 */
	public void display(ImageView imageView, String url, int position) {
		load(imageView, url, 0, 0, position);
	}

	/** 加载图片并缩放为width x height（px） */
	public void display2(ImageView imageView, String url, int width, int height) {
		load(imageView, url, width, height, null);
	}

	private void load(final ImageView imageView, final String url, final int width,
			final int height, final Integer position) {
		requested.put(imageView, url);
		ThreadUtils.runInThread(new Runnable() {

			@Override
			public void run() {
				Bitmap bitmap = download(url);
				if (bitmap == null) {
					return;
				}
				if (width > 0 && height > 0) {
					// Scaling happens only when both sizes are positive, so the two display
					// methods keep the decoded size.
					bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
				}
				final Bitmap result = bitmap;
				ThreadUtils.runUIThread(new Runnable() {

					@Override
					public void run() {
						// && binds tighter than ||, so this skips when a position was given and
						// the tag differs, or when a later call asked this view for another url; a
						// view asked for u1 then u2 ignores u1 if it arrives last.
						if (position != null && !position.equals(imageView.getTag()) || !url.equals(requested.get(imageView))) {
							return;
						}
						imageView.setImageBitmap(result);
					}
				});
			}
		});
	}

	/** 下载并解码图片，失败返回null */
	private Bitmap download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = HttpUtils.connect(url, null);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			// decodeStream yields null for data it cannot decode, which load treats as a failed
			// download.
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 圆角图片：圆角半径为短边的1/2（正方形图片即为圆形）
	 */
	public static Bitmap GetRoundedCornerBitmap(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, w, h);
		RectF rectF = new RectF(rect);
		// A 200x100 bitmap gets radius 50, so its short ends become full semicircles.
		float roundPx = Math.min(w, h) / 2f;
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		// SRC_IN keeps bitmap pixels only where the rounded rectangle was painted, leaving the
		// rest transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
