package com.meldenor.app2.widget.circleimg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its picture centre-cropped into a circle, with an optional ring around it
 * (used for avatars).
 */
public class CircleImageView extends ImageView {

	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int borderWidth;
	/** the drawable the shader was made from, to notice a new picture */
	private Drawable shaderDrawable;
	private int shaderWidth, shaderHeight;

	public CircleImageView(Context context) {
		super(context);
		init();
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(Color.WHITE);
	}

	public void setBorderColor(int color) {
		borderPaint.setColor(color);
		invalidate();
	}

	/** Width of the ring in pixels; 0 draws none. */
	public void setBorderWidth(int width) {
		borderWidth = width;
		borderPaint.setStrokeWidth(width);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int w = getWidth(), h = getHeight();
		if (drawable == null || w == 0 || h == 0) {
			return;
		}
		if (drawable != shaderDrawable || w != shaderWidth || h != shaderHeight) {
			bitmapPaint.setShader(new BitmapShader(cropToView(drawable, w, h), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
			shaderDrawable = drawable;
			shaderWidth = w;
			shaderHeight = h;
		}
		float radius = Math.min(w, h) / 2f;
		canvas.drawCircle(w / 2f, h / 2f, radius - borderWidth, bitmapPaint);
		if (borderWidth > 0) {
			canvas.drawCircle(w / 2f, h / 2f, radius - borderWidth / 2f, borderPaint);
		}
	}

	/** Draws the drawable scaled to cover w x h and centred, into a bitmap of that size. */
	private static Bitmap cropToView(Drawable drawable, int w, int h) {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		int dw = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : w;
		int dh = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : h;
		float scale = Math.max((float) w / dw, (float) h / dh);
		canvas.translate((w - dw * scale) / 2f, (h - dh * scale) / 2f);
		canvas.scale(scale, scale);
		Rect oldBounds = new Rect(drawable.getBounds());
		drawable.setBounds(0, 0, dw, dh);
		drawable.draw(canvas);
		drawable.setBounds(oldBounds);
		return bitmap;
	}
}
