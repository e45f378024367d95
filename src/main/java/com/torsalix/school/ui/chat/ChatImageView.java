/*
 * Shows an image masked by a frame drawable named in the ChatImageView styled attribute. The
 * source is scaled to cover the view and drawn into an offscreen bitmap, then the frame is drawn
 * over it with DST_IN, so only pixels under the frame's opaque areas stay. Each setImage call
 * turns its input into sourceBitmap and, when a frame is set, calls drawMaskedImage, which also
 * runs on size changes. The result goes to the superclass setImageBitmap, and without a frame the
 * input passes through unchanged.
 */
package com.torsalix.school.ui.chat;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.torsalix.publicschool.R;

public class ChatImageView extends ImageView {

    private Paint sourcePaint;

    private Paint maskPaint;

    private Bitmap resultBitmap;

    private Bitmap sourceBitmap;

    private Bitmap frameBitmap;

    private NinePatchDrawable ninePatchDrawable;

    private Matrix matrix;

    /**
     * 0 means no mask. Only the attribute constructor sets it, so the one-argument constructor
     * never masks.
     */
    private int frameResId;

    public ChatImageView(Context context) {
        super(context);
        init();
    }

    public ChatImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ChatImageView, 0, 0);
        if (a != null) {
            frameResId = a.getResourceId(0, 0);
            a.recycle();
        }
        init();
    }

    /**
     * Must run after frameResId is read, because the frame is decoded only here.
     */
    private void init() {
        matrix = new Matrix();

        sourcePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        if (frameResId <= 0) {
            return;  // No mask resource
        }

        // Decode bitmap for mask
        frameBitmap = BitmapFactory.decodeResource(getResources(), frameResId);

        // Check if source is 9-patch
        byte[] chunk = frameBitmap.getNinePatchChunk();
        // Only a nine-patch resource keeps a chunk after decoding, and only then is the frame
        // stretched to the view size.
        boolean is9Patch = chunk != null && NinePatch.isNinePatchChunk(chunk);
        if (is9Patch) {
            ninePatchDrawable = new NinePatchDrawable(getResources(), frameBitmap, chunk, new Rect(), null);
        }

        // Usually returns early because the view has no size yet; onSizeChanged repeats the call
        // once it does.
        drawMaskedImage();
    }

    private void drawMaskedImage() {
        if (frameResId <= 0) {
            return;  // No mask resource
        }
        if (sourceBitmap == null) {
            return; // No source
        }
        final int w = getWidth();
        final int h = getHeight();
        if (w <= 0 || h <= 0) {
            return; // Invalid view size
        }
        // Check if we can reuse bitmap for result
        boolean reuse = resultBitmap != null && resultBitmap.getWidth() == w && resultBitmap.getHeight() == h;

        if (!reuse) {
            resultBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }

        // Prepare canvas
        final Canvas canvas = new Canvas(resultBitmap);

        if (reuse) {
            // Clear canvas, if we reuse existing bitmap
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        }

        matrix.reset();
        final int sw = sourceBitmap.getWidth();
        final int sh = sourceBitmap.getHeight();

        float scale, dx = 0, dy = 0;
        // Same cover math as the bubble view: a 300x100 source in a 100x100 view gives 300*100 >
        // 100*100, so scale = 1 and dx = (100-300)/2 = -100.
        if (sw * h > w * sh) {
            scale = h / (float) sh;
            dx = (w - sw * scale) * 0.5f;
        } else {
            scale = w / (float) sw;
            dy = (h - sh * scale) * 0.5f;
        }
        matrix.setScale(scale, scale);
        matrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));

        // Draw source image
        canvas.save();
        canvas.concat(matrix);
        canvas.drawBitmap(sourceBitmap, 0, 0, sourcePaint);
        canvas.restore();

        // Draw mask image
        if (ninePatchDrawable != null) {
            // Draw nine patch mask
            Paint paint = ninePatchDrawable.getPaint();
            // DST_IN keeps the drawn image only where the mask has alpha.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            ninePatchDrawable.setBounds(0, 0, w, h);
            ninePatchDrawable.draw(canvas);
        } else if (frameBitmap != null) {
            // Draw bitmap mask
            if (maskPaint == null) {
                maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            }
            // A plain bitmap mask is drawn at its natural size from the corner, so pixels outside
            // its area are left unmasked.
            canvas.drawBitmap(frameBitmap, 0, 0, maskPaint);
        }

        // Calls the superclass directly because this class's override would replace sourceBitmap
        // with the result.
        super.setImageBitmap(resultBitmap);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
        // A null bitmap, or no frame, goes straight to the superclass.
        if (frameResId > 0 && sourceBitmap != null) {
            drawMaskedImage();
        } else {
            super.setImageBitmap(bitmap);
        }
    }

    @Override
    public void setImageResource(@DrawableRes int resId) {
        final Drawable resource = getResources().getDrawable(resId);
        sourceBitmap = toBitmap(resource);
        // If toBitmap returned null, drawMaskedImage returns and the previous image stays.
        if (frameResId > 0) {
            drawMaskedImage();
        } else {
            super.setImageDrawable(resource);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        final Bitmap bitmap = toBitmap(drawable);

        // When the drawable wraps the bitmap already used as the source, it is handed to the
        // superclass without masking again.
        if (sourceBitmap == bitmap) {
            super.setImageDrawable(drawable);
        } else {
            sourceBitmap = bitmap;
            if (frameResId > 0) {
                drawMaskedImage();
            } else {
                super.setImageDrawable(drawable);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        drawMaskedImage();
    }

    /**
     * A BitmapDrawable returns its own bitmap, and any other drawable is rendered at its intrinsic
     * size. If memory runs out, the result is null.
     */
    private Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        try {
            final Bitmap bitmap;
            if (drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                // A ColorDrawable, or a drawable without an intrinsic size, becomes a 2x2 bitmap, which the cover matrix scales up to fill
                // the view.
                bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                        Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

}
