/*
 * Draws a segmented progress bar over a background drawable. The left status/statusMax share of
 * the width is filled blue. White 1dp dividers mark each reached segment boundary.
 * CF_setStatusValue sets both values and invalidates the view, which triggers onDraw.
 */
package norsavio.hym3.stresst.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import norsavio.hym3.stresst.CommonFunction;
import norsavio.hym3.stresst.R;

public class CustomStatusBar extends View {

	int status;
	int statusMax;

	public CustomStatusBar(Context context) {
		super(context);
		setInit();
	}

	public CustomStatusBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setInit();
	}

	private void setInit() {
		// The defaults, 0 of 4, draw an empty bar.
		status = 0;
		statusMax = 4;
		setBackgroundResource(R.drawable.btn_rectangle_blue_trans_2);
	}

	@Override
	protected void onDraw(Canvas p_canvas) {
		super.onDraw(p_canvas);

		// Skips drawing when statusMax is not positive, which would divide by zero, or when status
		// exceeds it. Only the background is then shown.
		if (statusMax > 0 && status <= statusMax) {
			fillColor(p_canvas);
			drawSplitLine(p_canvas);
		}

	}

	private void fillColor(Canvas p_canvas) {

		int tmp_startXPoint = 0;
		int tmp_startYPoint = 0;
		// For example, a width of 400 with status 1 of 4 fills x from 0 to 100.
		int tmp_endXPoint = getWidth() * status / statusMax;
		Paint tmp_paintRectBottom = new Paint();
		tmp_paintRectBottom.setAntiAlias(true);
		tmp_paintRectBottom.setStyle(Paint.Style.FILL);
		tmp_paintRectBottom.setColor(Color.rgb(17, 183, 255));
		p_canvas.drawRect(tmp_startXPoint, tmp_startYPoint, tmp_endXPoint, getHeight(), tmp_paintRectBottom);

	}

	private void drawSplitLine(Canvas p_canvas) {

		Paint tmp_paint = new Paint();
		tmp_paint.setAntiAlias(true);
		tmp_paint.setStyle(Paint.Style.FILL);
		tmp_paint.setColor(Color.WHITE);

		// The 1dp inset keeps the dividers off the top and bottom edges.
		int tmp_topBottomSpace = CommonFunction.CF_convertDipToPixel(getContext(), 1);

		int tmp_lineWidth = CommonFunction.CF_convertDipToPixel(getContext(), 1);

		// Dividers sit at i/statusMax of the width for each reached step. The one at i ==
		// statusMax is skipped because it would lie on the right edge. For example, status 2 of 4
		// on a width of 400 draws lines at 100 and 200.
		for (int i = 1; i <= status; i++) {
			if (i < statusMax) {
				int tmp_xPoint = getWidth() * i / statusMax;
				p_canvas.drawRect(tmp_xPoint - tmp_lineWidth / 2, tmp_topBottomSpace, tmp_xPoint + tmp_lineWidth / 2, getHeight() - tmp_topBottomSpace, tmp_paint);
			}
		}
	}

	public void CF_setStatusValue(int p_status, int p_statusMax) {
		status = p_status;
		statusMax = p_statusMax;
		invalidate();
	}

}
