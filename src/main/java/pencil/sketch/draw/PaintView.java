package pencil.sketch.draw;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Transparent layer over the photo that draws finger strokes while MainAct.paintboolean is set.
 * Each stroke takes MainAct's colour, width and brush type when it starts; strokes already drawn
 * keep their look.
 */
public class PaintView extends View {

	private final List<Path> paths = new ArrayList<Path>();
	private final List<Paint> paints = new ArrayList<Paint>();
	private Path path;

	public PaintView(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!MainAct.paintboolean)
			return false;

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			path = new Path();
			path.moveTo(event.getX(), event.getY());
			paths.add(path);
			paints.add(brush());
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			path.lineTo(event.getX(), event.getY());
			break;
		default:
			break;
		}
		invalidate();
		return true;
	}

	/** A paint for the stroke that starts now, in the brush type that is set. */
	private Paint brush() {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(MainAct.colorchanger);
		paint.setStrokeWidth(MainAct.widthBrush);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);

		float glow = Math.max(1, MainAct.widthBrush);
		if (MainAct.glow_fillbrush)
			paint.setMaskFilter(new BlurMaskFilter(glow, BlurMaskFilter.Blur.SOLID));
		else if (MainAct.glow_emptybrush)
			paint.setMaskFilter(new BlurMaskFilter(glow, BlurMaskFilter.Blur.OUTER));
		else if (MainAct.dottedbrush)
			paint.setPathEffect(new DashPathEffect(new float[] { 1, 2 * glow }, 0));
		return paint;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		for (int i = 0; i < paths.size(); i++)
			canvas.drawPath(paths.get(i), paints.get(i));
	}
}
