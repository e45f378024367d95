/*
 * Draws a vertical strip of the letters A to Z and "#", and turns touches on it into letter picks.
 * dispatchTouchEvent maps the touch's y to a letter index, stores it in selectedIndex, and redraws
 * so onDraw can colour that letter. It also tells the listener and shows the letter in an optional
 * hint TextView. Releasing the touch clears the selection and hides the hint.
 */
package com.torsalix.school.custom.contact;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class SideBar extends View {
    private OnTouchingLetterChangedListener listener;
    public static String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G",
            "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
            "U", "V", "W", "X", "Y", "Z","#" };
    /**
     * -1 means no letter is touched; otherwise it indexes LETTERS.
     */
    private int selectedIndex = -1;
    private Paint paint = new Paint();
    private TextView hintView;
    public SideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar(Context context) {
        super(context);
    }

    //为SideBar设置字体显示View
    public void setTextView(TextView mTextDialog) {
        this.hintView = mTextDialog;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //设置字母的位置
        int height = getHeight();
        int width = getWidth();
        // Divides the height, less half a slot, into 27 rows. With height 540, half a slot is 10
        // and singleHeight is (540 - 10) / 27, about 19.63. Letter i then sits on baseline 19.63 ×
        // (i + 1), which puts "#" at 530.
        float singleHeight =  (height*1.0f-(height*1.0f/LETTERS.length/2))/LETTERS.length;
        for(int i=0;i<LETTERS.length;i++){
            paint.setColor(Color.rgb(100, 100, 100));
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            paint.setTextSize(20);
            if(i==selectedIndex){
                paint.setColor(Color.parseColor("#c60000"));
                paint.setFakeBoldText(true);
            }
            float xPos = width/2-paint.measureText(LETTERS[i])/2;
            float yPos = singleHeight*i+singleHeight;
            canvas.drawText(LETTERS[i], xPos, yPos, paint);
            // reset clears the selected colour and fake bold, so they do not carry over to the
            // next letter.
            paint.reset();
        }
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int oldSelected = selectedIndex;
        final OnTouchingLetterChangedListener listener = SideBar.this.listener;
        // Slices the full height evenly: with height 540, y = 100 gives (int) (100 / 540 × 27) =
        // 5, which is "F". A y above the view gives a negative index, and one below it gives an
        // index past the end.
        final int selIndex = (int)(y/getHeight()*LETTERS.length);
        switch (action) {
            case MotionEvent.ACTION_UP:
                // Sets a transparent background when the finger lifts.
                setBackgroundDrawable(new ColorDrawable(0x00000000));
                selectedIndex = -1;
                invalidate();
                if (hintView != null) {
                    hintView.setVisibility(INVISIBLE);
                }
                break;
            default:
                // Every action other than ACTION_UP goes here. The listener and hint fire only
                // when the index changes and lies within LETTERS, so dragging outside the strip
                // keeps the last letter.
                if (oldSelected != selIndex) {
                    if (selIndex >= 0 && selIndex < LETTERS.length) {
                        if (listener != null) {
                            listener.onTouchingLetterChanged(LETTERS[selIndex]);
                        }
                        if (hintView != null) {
                            hintView.setText(LETTERS[selIndex]);
                            hintView.setVisibility(VISIBLE);
                        }
                        selectedIndex = selIndex;
                        invalidate();
                    }
                }
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener){
        this.listener = listener;
    }
    //触摸事件回调接口
    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

}
