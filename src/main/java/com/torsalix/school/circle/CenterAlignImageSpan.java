/*
 * Image span that draws its drawable centred on the text line's height rather than sitting on the
 * baseline.
 */
package com.torsalix.school.circle;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.style.ImageSpan;

public class CenterAlignImageSpan extends ImageSpan {
    public CenterAlignImageSpan(Drawable d) {
        super(d);
    }

    public CenterAlignImageSpan(Bitmap b) {
        super(b);
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        Drawable b = this.getDrawable();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // 图片与文字行在垂直方向上居中对齐
        float transY = (float) ((y + fm.descent + y + fm.ascent) / 2 - b.getBounds().bottom / 2);
        // save/restore keeps the translation from shifting later drawing on the same canvas.
        canvas.save();
        canvas.translate(x, (float) ((int) transY));
        b.draw(canvas);
        canvas.restore();
    }
}
