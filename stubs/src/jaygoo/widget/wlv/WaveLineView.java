// Stand-in for the WaveLineView library (jaygoo.widget.wlv, not served): a wave line that moves while animated
// (startAnim / stopAnim).
package jaygoo.widget.wlv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class WaveLineView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean running;
    private float phase;

    public WaveLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Colour and stroke width are fixed here, and layout attributes are ignored, unlike the
        // library, which reads its own attributes for them.
        paint.setColor(Color.parseColor("#2ED184"));
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void startAnim() {
        running = true;
        invalidate();
    }

    public void stopAnim() {
        running = false;
        phase = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float mid = getHeight() / 2f, amplitude = running ? getHeight() / 3f : 0;
        float lastY = mid;
        for (int x = 1; x <= getWidth(); x++) {
            float y = mid + amplitude * (float) Math.sin(x / 20f + phase);
            canvas.drawLine(x - 1, lastY, x, y, paint);
            lastY = y;
        }
        if (running) {
            phase += 0.3f;
            postInvalidateOnAnimation();
        }
    }
}
