/*
 * Draws an image clipped to a rounded speech bubble with a triangular arrow on its left or right
 * side. Whenever an image is set, it is turned into a bitmap and wrapped in a clamped
 * BitmapShader. That shader's matrix scales the bitmap to cover the view, and onDraw fills a
 * bubble path using the shader's paint. Sizes default from dp values, and styled attributes read
 * in the constructors can override them. Both setting an image and a size change rebuild the
 * shader and matrix.
 */
package com.torsalix.school.ui.chat;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.torsalix.publicschool.R;

public class BubbleImageView extends ImageView {

    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    /**
     * Corner radius in pixels.
     */
    private int radius;

    /**
     * Y of the arrow base's upper end, measured from the view's top.
     */
    private int arrowY;

    /**
     * Horizontal depth of the arrow, by which the body is inset on the arrow side.
     */
    private int arrowWidth;

    /**
     * Height of the arrow base below arrowY.
     */
    private int arrowBottomOffset;

    /**
     * Any direction other than ARROW_LEFT draws the arrow on the right.
     */
    private static final int ARROW_LEFT = 0;
    private static final int ARROW_RIGHT = 1;

    /**
     * How far the tip sits above arrowY; at 0 the arrow's upper edge is horizontal.
     */
    private int arrowTipOffset;
    private int direction;

    /**
     * Each constructor sets the same dp defaults before reading attributes; at a density of 2.0,
     * for example, the 10 dp radius becomes 20 px.
     */
    public BubbleImageView(Context context) {
        super(context);
        radius = dpToPx(10);
        arrowY = dpToPx(40);
        arrowWidth = dpToPx(20);
        arrowBottomOffset = dpToPx(20);
        arrowTipOffset = 0;
        direction = 0;
        readAttributes(null);
    }

    public BubbleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = dpToPx(10);
        arrowY = dpToPx(40);
        arrowWidth = dpToPx(20);
        arrowBottomOffset = dpToPx(20);
        arrowTipOffset = 0;
        direction = 0;
        readAttributes(attrs);
    }

    public BubbleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        radius = dpToPx(10);
        arrowY = dpToPx(40);
        arrowWidth = dpToPx(20);
        arrowBottomOffset = dpToPx(20);
        arrowTipOffset = 0;
        direction = 0;
        readAttributes(attrs);
    }

    /**
     * Attributes are read by index in the BubbleImageView styleable. Each field's current value is
     * the default, and dimensions are truncated to whole pixels.
     */
    private void readAttributes(AttributeSet set) {
        if (set != null) {
            TypedArray arr = getContext().obtainStyledAttributes(set, R.styleable.BubbleImageView);
            radius = (int) arr.getDimension(0, radius);
            arrowBottomOffset = (int) arr.getDimension(1, arrowBottomOffset);
            arrowTipOffset = (int) arr.getDimension(3, arrowTipOffset);
            arrowY = (int) arr.getDimension(4, arrowY);
            arrowWidth = (int) arr.getDimension(5, arrowWidth);
            direction = arr.getInt(2, direction);
            arr.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // paint stays null until a bitmap has been set, so nothing is drawn without a drawable or paint.
        if (getDrawable() == null || paint == null) {
            return;
        }
        // The bubble bounds are the view minus its padding, in view-local coordinates.
        RectF rect = new RectF(getPaddingLeft(), getPaddingTop(), getRight() - getLeft() - getPaddingRight(), getBottom() - getTop()
                - getPaddingBottom());

        Path path = new Path();

        if (direction == ARROW_LEFT) {
            buildLeftBubble(rect, path);
        }
        else {
            buildRightBubble(rect, path);
        }
        canvas.drawPath(path, paint);
    }

    /**
     * Traces clockwise: top edge, top-right arc inset by arrowWidth, down to arrowY, out to the
     * tip at rect.right, back in at arrowY + arrowBottomOffset, then the bottom and left arcs.
     * With arrowY 80, arrowBottomOffset 40 and arrowTipOffset 0, the base runs from y 80 to 120
     * and the tip sits at y 80. Some points use rect.width() and rect.height(), which match right
     * and bottom only when left and top padding are zero.
     */
    public void buildRightBubble(RectF rect, Path path) {
        path.moveTo(radius, rect.top);
        path.lineTo(rect.width(), rect.top);
        path.arcTo(new RectF(rect.right - radius * 2 - arrowWidth, rect.top, rect.right - arrowWidth, rect.top + radius * 2), 270, 90);
        path.lineTo(rect.right - arrowWidth, arrowY);
        path.lineTo(rect.right, arrowY - arrowTipOffset);
        path.lineTo(rect.right - arrowWidth, arrowY + arrowBottomOffset);
        path.lineTo(rect.right - arrowWidth, rect.height() - radius);
        path.arcTo(new RectF(rect.right - radius * 2 - arrowWidth, rect.bottom - radius * 2, rect.right - arrowWidth, rect.bottom), 0, 90);
        path.lineTo(rect.left, rect.bottom);
        path.arcTo(new RectF(rect.left, rect.bottom - radius * 2, rect.left + radius * 2, rect.bottom), 90, 90);
        path.lineTo(rect.left, rect.top);
        path.arcTo(new RectF(rect.left, rect.top, rect.left + 2 * radius, +radius * 2 + rect.top), 180, 90);
        path.close();
    }

    /**
     * Mirror of the right bubble: the body is inset by arrowWidth on the left. After the
     * bottom-left arc, the path climbs to the base's lower end, goes out to the tip at rect.left,
     * and returns to arrowY before closing at the top.
     */
    public void buildLeftBubble(RectF rect, Path path) {
        path.moveTo(radius + arrowWidth, rect.top);
        path.lineTo(rect.width(), rect.top);
        path.arcTo(new RectF(rect.right - radius * 2, rect.top, rect.right, rect.top + radius * 2), 270, 90);
        path.lineTo(rect.right, rect.top);
        path.arcTo(new RectF(rect.right - radius * 2, rect.bottom - radius * 2, rect.right, rect.bottom), 0, 90);
        path.lineTo(rect.left + arrowWidth, rect.bottom);
        path.arcTo(new RectF(rect.left + arrowWidth, rect.bottom - radius * 2, rect.left + arrowWidth + radius * 2, rect.bottom), 90, 90);
        path.lineTo(rect.left + arrowWidth, arrowY + arrowBottomOffset);
        path.lineTo(rect.left, arrowY - arrowTipOffset);
        path.lineTo(rect.left + arrowWidth, arrowY);
        path.lineTo(rect.left + arrowWidth, rect.top);
        path.arcTo(new RectF(rect.left + arrowWidth, rect.top, rect.left + arrowWidth + radius * 2, +radius * 2 + rect.top), 180, 90);
        path.close();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateShader();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        updateShader();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        bitmap = toBitmap(drawable);
        updateShader();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        bitmap = toBitmap(getDrawable());
        updateShader();
    }

    /**
     * A BitmapDrawable gives back its own bitmap. A ColorDrawable, or a drawable without an
     * intrinsic size, is rendered to one pixel, which
     * the CLAMP shader spreads over the whole bubble. Any other drawable is rendered at its
     * intrinsic size. On OutOfMemoryError this returns null, so updateShader keeps the previous
     * shader.
     */
    private Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;

            if (drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                bitmap = Bitmap.createBitmap(1, 1, BITMAP_CONFIG);
            }
            else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
            }

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);

            return bitmap;
        }
        catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Stays null until a non-null bitmap reaches updateShader, which is what onDraw checks for.
     */
    private Paint paint;

    private BitmapShader shader;

    private Bitmap bitmap;

    /**
     * A null bitmap returns early and keeps the previous shader and paint. Otherwise a fresh paint
     * carries the new shader, and the cached bitmap size feeds updateMatrix.
     */
    private void updateShader() {
        if (bitmap == null) {
            return;
        }

        // Create the shader
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);

        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();

        updateMatrix();
        invalidate();
    }

    private Rect bounds;

    private int bitmapWidth;

    private int bitmapHeight;

    private Matrix matrix;

    // Scales the bitmap to cover the view and centers it
    private void updateMatrix() {
        float scale;
        float dx = 0, dy = 0;

        matrix = new Matrix();

        matrix.set(null);

        // Uses the whole view, not the padded rectangle that onDraw uses for the path.
        bounds = new Rect(0, 0, getRight() - getLeft(), getBottom() - getTop());

        // Cover scaling: for a 100x50 bitmap in a 200x200 view, 100*200 > 200*50, so scale =
        // 200/50 = 4. The scaled width is then 400, and dx = (200-400)/2 = -100, which crops the
        // sides evenly.
        if (bitmapWidth * bounds.height() > bounds.width() * bitmapHeight) {
            scale = (float) bounds.height() / (float) bitmapHeight;
            dx = (bounds.width() - bitmapWidth * scale) * 0.5f;
        }
        else {
            scale = (float) bounds.width() / (float) bitmapWidth;
            dy = (bounds.height() - bitmapHeight * scale) * 0.5f;
        }

        matrix.setScale(scale, scale);
        // The offset is rounded to whole pixels.
        matrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));

        shader.setLocalMatrix(matrix);
    }

    private int dpToPx(int dp) {
        // Truncates, so fractional pixel sizes round down.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }

}
