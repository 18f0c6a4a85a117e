/*
 * Builds a list row with a header and a content area that opens and closes, inflating both from
 * layouts looked up by name through MResource. show() and hide() animate the content's height over
 * duration ms, while showNow() and hideNow() switch it at once; each of these, when it acts,
 * updates isOpened and tells the OnExpandListener. A shared isAnimationRunning flag makes show()
 * and hide() ignore calls until the last animation's time has passed. The view tags itself with
 * its class name so ExpandableLayoutListView can find it with findViewWithTag, and it keeps a
 * closeByUser flag that the list reads to decide whether to reopen it while scrolling.
 */
package com.sy277.sdk.ui.expand;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.sy277.sdk.utils.MResource;

public class ExpandableLayoutItem extends RelativeLayout
{
	private FrameLayout headerLayout;
	private FrameLayout contentLayout;
	/**
	 * True from the start of expand() and showNow(), false from the start of collapse() and from
	 * hideNow(); the content view's visibility lags behind it while an animation runs.
	 */
	private Boolean isOpened = false;
	/**
	 * Animation length in ms, read from el_duration with a default of 200; it also times the reset
	 * of isAnimationRunning. It stays null in edit mode.
	 */
	private Integer duration;
	/**
	 * Starts true; hide() sets it false, and the header tap and the list's click handler set it
	 * back to true after hiding. The list's scroll listener reopens a closed item only while this
	 * is false.
	 */
	private Boolean closeByUser = true;
	private OnExpandListener onExpandListener;

	public ExpandableLayoutItem(Context context)
	{
		super(context);
		init(context, null);
	}
	public ExpandableLayoutItem(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs);
	}

	public ExpandableLayoutItem(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context, attrs);
	}
	private void init(Context context, AttributeSet attributeSet)
	{
		View view = View.inflate(context, MResource.getResourceId(context, "layout", "yqsdk_view_expandable"), this);
		headerLayout = view.findViewById(MResource.getResourceId(context, "id", "view_expandable_headerlayout"));
		TypedArray ta = context.obtainStyledAttributes(attributeSet, new int[] { MResource.getResourceId(context, "attr", "ExpandableLayout") });
		int header = ta.getResourceId(MResource.getResourceId(context, "styleable", "ExpandableLayout_el_headerLayout"), -1);
		int content = ta.getResourceId(MResource.getResourceId(context, "styleable", "ExpandableLayout_el_contentLayout"), -1);
		contentLayout = view.findViewById(MResource.getResourceId(context, "id", "view_expandable_contentLayout"));
		// If either attribute is missing, both fall back to the default layouts, so a header given
		// alone is dropped.
		if(header == -1 || content == -1)
		{
			header = MResource.getResourceId(context, "layout", "yqsdk_layout_view_header");
			content = MResource.getResourceId(context, "layout", "yqsdk_layout_view_content");
		}
		// In the layout editor this returns before duration is read and before any child is
		// inflated, so only the base layout is drawn.
		if(isInEditMode())
		{
			ta.recycle();
			return;
		}
		duration = ta.getInt(MResource.getResourceId(context, "styleable", "ExpandableLayout_el_duration"), 200);
		ta.recycle();
		View header_view = View.inflate(context, header , null);
		header_view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		headerLayout.addView(header_view);
		setTag(ExpandableLayoutItem.class.getName());
		View content_view = View.inflate(context, content, null);
		content_view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		contentLayout.addView(content_view);
		// Content starts hidden, matching isOpened = false.
		contentLayout.setVisibility(View.GONE);
		headerLayout.setOnTouchListener(new OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				// While open, DOWN is consumed so that UP arrives here and closes the item. While
				// closed, touches are not consumed.
				// closeByUser is set after hide(), because hide() clears it.
				if((isOpened() && event.getAction() == MotionEvent.ACTION_UP))
				{
					hide();
					closeByUser = true;
				}
				return isOpened() && event.getAction() == MotionEvent.ACTION_DOWN;
			}
		});
	}
	private void expand(final View view)
	{
		isOpened = true;
		// The target height is taken at this item's width before the height is set to 0 and the
		// view is shown.
		view.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		final int targetHeight = view.getMeasuredHeight();
		view.getLayoutParams().height = 0;
		view.setVisibility(View.VISIBLE);
		Animation a = new Animation()
		{
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t)
			{
				// On the last frame the height goes back to WRAP_CONTENT, so later content
				// changes resize it. Example: a target of 300 at 0.5 gives 150.
				view.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime);
				view.requestLayout();
			}

			@Override
			public boolean willChangeBounds()
			{
				return true;
			}
		};
		a.setDuration(duration);
		view.startAnimation(a);
		// The listener hears of the change when the animation starts, not when it ends.
		if(onExpandListener != null)
		{
			onExpandListener.onExpand(true);
		}
	}
	private void collapse(final View view)
	{
		isOpened = false;
		// Shrinks from the last measured height to 0. Example: 300 at 0.25 gives 300 - 75 = 225.
		// On the last frame the view goes GONE instead, and its height param keeps the last set
		// value until showNow() or expand() resets it.
		final int initialHeight = view.getMeasuredHeight();
		Animation a = new Animation()
		{
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t)
			{
				if(interpolatedTime == 1)
				{
					view.setVisibility(View.GONE);
					isOpened = false;
				}
				else
				{
					view.getLayoutParams().height = initialHeight - ((int) (initialHeight * interpolatedTime));
					view.requestLayout();
				}
			}

			@Override
			public boolean willChangeBounds()
			{
				return true;
			}
		};
		a.setDuration(duration);
		view.startAnimation(a);
		if(onExpandListener != null)
		{
			onExpandListener.onExpand(false);
		}
	}
	/**
	 * Closes at once with no animation and leaves isAnimationRunning alone; it tells the listener
	 * even when the item was already closed.
	 */
	public void hideNow()
	{
		contentLayout.getLayoutParams().height = 0;
		contentLayout.invalidate();
		contentLayout.setVisibility(View.GONE);
		isOpened = false;
		if(onExpandListener != null)
		{
			onExpandListener.onExpand(false);
		}
	}
	/**
	 * Height goes back to WRAP_CONTENT because collapse() and hideNow() leave a small or zero
	 * height in the params.
	 */
	public void showNow()
	{
		if(!isOpened())
		{
			contentLayout.setVisibility(View.VISIBLE);
			isOpened = true;
			contentLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			contentLayout.invalidate();
			if(onExpandListener != null)
			{
				onExpandListener.onExpand(true);
			}
		}
	}

	public Boolean isOpened()
	{
		return isOpened;
	}
	/**
	 * The Handler posts on the calling thread's Looper, so this must run on a thread that has one,
	 * such as the UI thread.
	 */
	public void show()
	{
		if(!isAnimationRunning)
		{
			expand(contentLayout);
			isAnimationRunning = true;
			new Handler().postDelayed(new Runnable()
			{
				public void run()
				{
					isAnimationRunning = false;
				}
			}, duration);
		}
	}
	public FrameLayout getHeaderLayout()
	{
		return headerLayout;
	}
	public FrameLayout getContentLayout()
	{
		return contentLayout;
	}
	/**
	 * closeByUser is cleared even when the call is ignored because an animation is running.
	 */
	public void hide()
	{
		if(!isAnimationRunning)
		{
			collapse(contentLayout);
			isAnimationRunning = true;
			new Handler().postDelayed(new Runnable()
			{
				public void run()
				{
					isAnimationRunning = false;
				}
			}, duration);
		}
		closeByUser = false;
	}
	/**
	 * One flag for both directions, so a hide() during an opening animation is dropped, not
	 * queued.
	 */
	private Boolean isAnimationRunning = false;

	public Boolean getCloseByUser()
	{
		return closeByUser;
	}
	public void setCloseByUser(Boolean closeByUser)
	{
		this.closeByUser = closeByUser;
	}
	public void setOnExpandListener(OnExpandListener onExpandListener)
	{
		this.onExpandListener = onExpandListener;
	}
}
