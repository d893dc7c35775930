/*
 * Draws a wheel: a circle bitmap scaled into a square 70% of the shorter screen side, with one
 * label per sector written along a circle inside it. Before each label the canvas is rotated a
 * further 60 degrees about the center, the labels alternate black and red, and longer labels get
 * smaller text. The view measures itself to that square whatever the layout asks.
 */
package com.bridetra.platform.single.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.platform.single.util.ScreenSize;

/**
 * 转盘(每一个扇形的圆心角是一样大的)
 */

public class DKDrawTurntableView extends View {

	private int width;

	private int height;

	/**
	 * Six labels, one for each entry of sectorAngles.
	 */
	private String[] labels = new String[] { "", "",
			"", "", "", "" };

	private float density;

	private Paint paint;

	/**
	 * onDraw steps by sectorAngles[1], 60 degrees, once for each of the six entries.
	 */
	private int[] sectorAngles = new int[] { 0, 60, 60, 60, 60, 60 };

	private float centerX;

	private float centerY;

	public DKDrawTurntableView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public DKDrawTurntableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DKDrawTurntableView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * A null array or one shorter than six is ignored and the current labels are kept; for a
	 * longer array only the first six are drawn.
	 */
	public void setLabels(String[] list) {
		if (list != null && list.length >= 6)
			labels = list;
	}

	private Bitmap circleBitmap;
	private Rect srcRect;
	private Rect dstRect;

	private void init(Context con) {
		density = con.getResources().getDisplayMetrics().density;
		paint = new Paint();

		int screenHeight = ScreenSize.getScreenHeight(con);
		int screenWidth  = ScreenSize.getScreenWidth(con);
		// E.g. a 1080x1920 screen gives 1080*7/10 = 756 pixels for both sides.
		width  = (screenWidth<screenHeight?screenWidth:screenHeight)*7/10;
		height = width;

		circleBitmap = BitmapFactory.decodeResource(con.getResources(), 
				ResourceUtil.getDrawableId(con, "dk_draw_circle"));

		// srcRect covers the whole bitmap, so drawBitmap scales all of it into dstRect.
		srcRect = new Rect(0,0,circleBitmap.getWidth(),circleBitmap.getHeight());
		dstRect = new Rect(0,0,width,height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawBitmap(circleBitmap, srcRect, dstRect, paint);

		// Integer division before the float assignment; width 756 gives a center of 378.
		centerX = width / 2;
		centerY = height / 2;

		paint.setColor(Color.BLACK);
		paint.setAntiAlias(true);
		paint.setFakeBoldText(true);
		paint.setTextSize(TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 15, getResources()
						.getDisplayMetrics()));
		paint.setTextAlign(Paint.Align.CENTER);

		// Starts at 30 so that the first label, after adding 60, is rotated 90 degrees, then 150,
		// 210, 270, 330 and 390.
		angle = (float) (sectorAngles[1] / 2);
		Path path = new Path();
		// The text runs along a circle with radius two thirds of centerX, e.g. 252 for width 756.
		path.addCircle(centerX, centerY, 2 * centerX / 3, Path.Direction.CW);

		for (int i = 0; i < sectorAngles.length; i++) {
			int count = 0;
			canvas.save();
			angle += sectorAngles[1];
			canvas.rotate(angle, centerX, centerY);
			count = labels[i].length();

			// Labels shorter than four characters are sized as four, so short labels do not get
			// oversized text.
			if (count < 4) {
				count = 4;
			}

			// Size shrinks with label length: width 756, density 2 and four characters give
			// π*756/(4*10*2) ≈ 29.7, truncated to 29 sp.
			final double chord = Math.PI * width;
			final double size = chord / (count*10 * density);
			paint.setTextSize(TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_SP, (int) (size), getResources()
							.getDisplayMetrics()));
			paint.setColor(i % 2 == 0 ? Color.BLACK : Color.RED);
			// Every label starts at the same place on the path, so only the canvas rotation
			// spreads them around the wheel.
			canvas.drawTextOnPath(labels[i], path, 0, 0, paint);
			// restore undoes this label's rotation; angle carries the running total, so rotations
			// do not pile up on the canvas.
			canvas.restore();
		}
	}

	private float angle;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores both measure specs and always reports the square computed in init.
		setMeasuredDimension(width, height);
	}
}
