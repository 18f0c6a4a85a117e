/*
 * Draws a draggable 50 dp floating icon inside a view sized to its parent, and calls a click
 * listener on taps. Touch-down and release call active, which shows the awake bitmap, snaps the
 * square to the nearer side edge and saves the side and top. Three seconds after a release, sleep
 * pushes the icon half off that edge. onMeasure restores the saved placement and records the
 * bounds that active, sleep and dragging use.
 */
package com.sy277.sdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sy277.sdk.utils.MResource;
import com.sy277.sdk.utils.SPUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class Yq277FloatView extends View {
    public static boolean isAddGameFloat = false;
    public static boolean isAddTrialFloat = false;
    /**
     * ready reads isUseIconFileFloat and isUseIconFileTrial to load the awake icon from float.png
     * or trial.png in the external cache directory instead of the bundled drawable.
     */
    public static boolean isUseIconFileTrial = false;
    public static boolean isUseIconFileFloat = false;
    public static boolean isUseIconFileFloatTop = false;
    public static boolean isUseIconFileFloatBottom = false;
    public static boolean isUseIconFileFloatLeft = false;
    public static boolean isUseIconFileFloatRight = false;
    private static Paint paint = new Paint();
    private Bitmap mBitmap = null;
    private Rect mRect;
    private int mWidth;
    /**
     * Offset of the touch point from the square's top-left corner at touch-down, kept so dragging
     * does not make the square jump under the finger.
     */
    private int deltaX, deltaY;
    private int mStartX, mStartY;// 初始点
    private int mScreenWidth, mScreenHeight;
    private BitmapDrawable mBDNormal, mBDSleep;
    private Context mContext;
    private Handler mHandler = new Handler();
    private SPUtils mSpUtils;
    private boolean isGameFloat = true;
    /**
     * Preference keys for the saved side and top; ready switches to the _SY keys for the trial
     * variant, so the two icons keep separate positions.
     */
    private String keyAlign = "DRAG_VIEW_ALIGN_RIGHT";
    private String keyPosition = "DRAG_VIEW_POSITION_TOP";
    private View.OnClickListener mClickListener;

    public Yq277FloatView(Context context, AttributeSet attrs, boolean isGameFloat) {
        super(context, attrs);
        mContext = context;
        this.isGameFloat = isGameFloat;
        mSpUtils = new SPUtils(context, "yq277_float");
        ready(isGameFloat);
        mWidth = dp2px(50);
        mRect = new Rect(0, 0, mWidth, mWidth);
        paint = new Paint();

        // After 500 ms the icon is woken and snapped, and 3 s later it sleeps; active clears any
        // pending sleep before this one is posted.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                active();
                mHandler.postDelayed(mSleepRunnable, 3000);
            }
        }, 500);
    }

    private void ready(boolean isGameFloat) {
        if (isGameFloat) {
            isAddGameFloat = true;
            if (!isUseIconFileFloat) {
                mBDNormal = (BitmapDrawable) mContext.getResources().getDrawable(MResource.getResourceId(mContext, "drawable", "yqsdk_cy_icon_normal"));
            } else {
                File mFile = new File(getContext().getExternalCacheDir(), "float.png");
                mBDNormal = (BitmapDrawable) BitmapDrawable.createFromPath(mFile.getAbsolutePath());
            }
            mBDSleep = (BitmapDrawable) mContext.getResources().getDrawable(MResource.getResourceId(mContext, "drawable", "yqsdk_cy_icon_sleep"));
        } else {
            isAddTrialFloat = true;
            keyAlign = "DRAG_VIEW_ALIGN_RIGHT_SY";
            keyPosition = "DRAG_VIEW_POSITION_TOP_SY";
            if (!isUseIconFileTrial) {
                mBDNormal = (BitmapDrawable) mContext.getResources().getDrawable(MResource.getResourceId(mContext, "drawable", "yqsdk_cy_icon_syzq"));
            } else {
                File mFile = new File(getContext().getExternalCacheDir(), "trial.png");
                mBDNormal = (BitmapDrawable) BitmapDrawable.createFromPath(mFile.getAbsolutePath());
            }
        }
    }

    private int dp2px(int dp) {
        // Rounds to the nearest pixel, e.g. 50 dp at density 2.75 gives 137.5 + 0.5 = 138.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        // The full size offered by the parent becomes the screen bounds for snapping and clamping.
        setMeasuredDimension(width, height);
        mScreenWidth = width;
        mScreenHeight = height;
        boolean isAlignRight = mSpUtils.getBoolean(keyAlign, true);
        // With nothing saved, the icon is centred at three quarters of the height, e.g. height
        // 1920 and a 150 px icon give top 1440 - 75 = 1365.
        int mTop = mSpUtils.getInt(keyPosition, mScreenHeight * 3 / 4 - mWidth / 2);
        mRect = new Rect(isAlignRight ? mScreenWidth - mWidth : 0, mTop, isAlignRight ? mScreenWidth : mWidth, mTop + mWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The current bitmap is scaled into mRect; before any bitmap is set, the square is filled
        // red.
        if (mBitmap != null) {
            Rect src = new Rect();
            src.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            canvas.drawBitmap(mBitmap, src, mRect, paint);
        } else {
            paint.setColor(Color.RED);
            canvas.drawRect(mRect, paint);
        }
    }

    private void active() {
        try {
            // An exception from loading the icon is printed, and the snap in finally still runs.
            setBitmap(mBDNormal.getBitmap());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Rect mActiveRect = new Rect(mRect);
            // The side is chosen by the icon's centre: at width 1080 with a 150 px icon, left 400
            // gives centre 475 < 540, so the icon snaps to x 0..150 and left alignment is saved.
            if (mRect.left + mWidth / 2 < mScreenWidth / 2) {
                // 靠左
                mSpUtils.putBoolean(keyAlign, false);
                mSpUtils.putInt(keyPosition, mRect.top);
                mRect.left = 0;
                mRect.right = mWidth;
            } else {
                // 靠右
                mSpUtils.putBoolean(keyAlign, true);
                mSpUtils.putInt(keyPosition, mRect.top);
                mRect.left = mScreenWidth - mWidth;
                mRect.right = mScreenWidth;
            }
            // The union of the old and new squares is invalidated, so the old spot is erased and
            // the new one drawn in one pass.
            mActiveRect.union(mRect);
            invalidate(mActiveRect);
            // Cancels a pending sleep so a touched icon stays awake until ACTION_UP posts a new
            // one.
            mHandler.removeCallbacks(mSleepRunnable);
        }
    }

    private final Runnable mSleepRunnable = new Runnable() {

        @Override
        public void run() {
            sleep();
        }
    };

    public void sleep() {
        try {
            // Only the game variant has a sleep bitmap; the trial icon keeps its awake image and
            // is only moved.
            if (isGameFloat) {
                setBitmap(mBDSleep.getBitmap());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Rect mActiveRect = new Rect(mRect);
            // Same centre test as active; the square keeps its width but straddles the edge, e.g.
            // width 1080 and a 150 px icon give 1005..1155 on the right. The position is not saved
            // here.
            if (mRect.left + mWidth / 2 < mScreenWidth / 2) {
                // 靠左
                mRect.left = -mWidth / 2;
                mRect.right = mWidth / 2;
            } else {
                // 靠右
                mRect.left = mScreenWidth - mWidth / 2;
                mRect.right = mScreenWidth + mWidth / 2;
            }
            mActiveRect.union(mRect);
            invalidate(mActiveRect);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Rect mActiveRect;
        int mX = (int) event.getX();
        int mY = (int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false for a touch outside the square lets the gesture reach views
                // beneath, and this view receives none of its later events.
                if (!mRect.contains(mX, mY))
                    return false;
                mStartX = mX;
                mStartY = mY;
                deltaX = mX - mRect.left;
                deltaY = mY - mRect.top;
                active();
                break;
            case MotionEvent.ACTION_MOVE:
                mActiveRect = new Rect(mRect);
                // Each edge is clamped so the whole square stays inside the measured bounds at its
                // mWidth size.
                mRect.left = mX - deltaX;
                if (mRect.left < 0) {
                    mRect.left = 0;
                }
                mRect.top = mY - deltaY;
                if (mRect.top < 0) {
                    mRect.top = 0;
                }
                mRect.right = mRect.left + mWidth;
                if (mRect.right > mScreenWidth) {
                    mRect.right = mScreenWidth;
                    mRect.left = mScreenWidth - mWidth;
                }
                mRect.bottom = mRect.top + mWidth;
                if (mRect.bottom > mScreenHeight) {
                    mRect.bottom = mScreenHeight;
                    mRect.top = mScreenHeight - mWidth;
                }
                mActiveRect.union(mRect);
                invalidate(mActiveRect);
                break;
            case MotionEvent.ACTION_UP:
                active();
                mHandler.postDelayed(mSleepRunnable, 3000);
                // A release within 10 px of the touch-down point on both axes counts as a tap;
                // larger moves are drags only.
                if (Math.abs(mStartX - mX) < 10 && Math.abs(mY - mStartY) < 10) {
                    if (mClickListener != null)
                        mClickListener.onClick(this);
                }
                break;
        }
        return true;
    }

    @Override
    public void setOnClickListener(View.OnClickListener clickListener) {
        mClickListener = clickListener;
    }

    public void setImageResource(String fileName) {
        // Reads the image as a classpath resource under /res/drawable-xhdpi/ through the context's
        // class, then crops it as setBitmap does.
        InputStream is = getContext().getClass().getResourceAsStream("/res/drawable-xhdpi/" + fileName);
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        int mBitmapWidth = bitmap.getWidth();
        int mBitmapHeight = bitmap.getHeight();
        // mWidth * x / mWidth equals x, so the crop is a centred square of the shorter side.
        if (mBitmapWidth >= mBitmapHeight) {
            mBitmap = Bitmap.createBitmap(bitmap, (mBitmapWidth - mBitmapHeight) / 2, 0, mWidth * mBitmapHeight / mWidth, mBitmapHeight);
        } else {
            mBitmap = Bitmap.createBitmap(bitmap, 0, (mBitmapHeight - mBitmapWidth) / 2, mBitmapWidth, mWidth * mBitmapWidth / mWidth);
        }
        invalidate();
    }

    /**
     * Crops to the centred square of the shorter side, e.g. 100x160 starts at y 30 and takes
     * 100x100; onDraw then scales it into the 50 dp square.
     */
    public void setBitmap(Bitmap bitmap) {
        int mBitmapWidth = bitmap.getWidth();
        int mBitmapHeight = bitmap.getHeight();

        if (mBitmapWidth >= mBitmapHeight) {
            mBitmap = Bitmap.createBitmap(bitmap, (mBitmapWidth - mBitmapHeight) / 2, 0, mWidth * mBitmapHeight / mWidth, mBitmapHeight);
        } else {
            mBitmap = Bitmap.createBitmap(bitmap, 0, (mBitmapHeight - mBitmapWidth) / 2, mBitmapWidth, mWidth * mBitmapWidth / mWidth);
        }
        invalidate();
    }
}
