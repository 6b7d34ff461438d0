/*
 * Note text field that draws a grey one-pixel rule just below the baseline of every text line
 * before EditText paints its own content.
 */
package com.zalsaren.blocknotas;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.EditText;

public class LineEditText extends EditText {
	
	//Campo de texto de la nota con una linea bajo cada linea de texto
	
	private Rect rect = new Rect();
	private Paint paint = new Paint();

	public LineEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0xFF9E9E9E);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < getLineCount(); i++) {
			int baseline = getLineBounds(i, rect);
			canvas.drawLine(rect.left, baseline + 1, rect.right, baseline + 1, paint);
		}
		// The rules are drawn first so that the text and cursor are painted over them.
		super.onDraw(canvas);
	}
}
