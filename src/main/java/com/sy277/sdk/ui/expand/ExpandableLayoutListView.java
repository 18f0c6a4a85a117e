/*
 * A ListView whose rows contain an ExpandableLayoutItem, found in each row by its class-name tag.
 * A click toggles the item in the clicked row and remembers that row's adapter position; with
 * expandOne on, it first hides the items in all other visible rows. As rows are recycled during a
 * scroll, the built-in scroll listener closes open items in other rows at once and reopens the
 * remembered row's item unless the user closed it. Any other scroll listener is refused, so that
 * behaviour can't be replaced.
 */
package com.sy277.sdk.ui.expand;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class ExpandableLayoutListView extends ListView
{
	/**
	 * Adapter position of the last clicked row, -1 before any click; compared with child indexes
	 * by subtracting getFirstVisiblePosition().
	 */
	private Integer position = -1;
	private boolean isExpandOne = true;
	public ExpandableLayoutListView(Context context)
	{
		super(context);
		setOnScrollListener(new OnExpandableLayoutScrollListener());
	}

	public ExpandableLayoutListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOnScrollListener(new OnExpandableLayoutScrollListener());
	}

	public ExpandableLayoutListView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		setOnScrollListener(new OnExpandableLayoutScrollListener());
	}
	public boolean performItemClick(View view, int position, long id)
	{
		this.position = position;
		if (isExpandOne){
			for (int i = 0; i < getChildCount(); i++)
			{
				// Converts the adapter position to a child index. Example: position 7 with first
				// visible 5 is child 2, which is skipped.
				if(i != position - getFirstVisiblePosition())
				{
					ExpandableLayoutItem expandableLayout = getChildAt(i).findViewWithTag(ExpandableLayoutItem.class.getName());
					if(expandableLayout != null)
					{
						expandableLayout.hide();
					}
				}
			}
		}

		ExpandableLayoutItem el = getChildAt(position - getFirstVisiblePosition()).findViewWithTag(ExpandableLayoutItem.class.getName());
		if(el != null)
		{
			if(el.isOpened())
			{
				el.hide();
				// Closed by the user, so scrolling does not reopen it.
				el.setCloseByUser(true);
			}
			else
			{
				el.show();
			}
		}
		// The super call still runs, so an OnItemClickListener set on the list is notified.
		return super.performItemClick(view, position, id);
	}
	public void setOnScrollListener(OnScrollListener l)
	{
		// null also fails this check, so it throws as well.
		if(!(l instanceof OnExpandableLayoutScrollListener))
		{
			throw new IllegalArgumentException("OnScrollListner must be an OnExpandableLayoutScrollListener");
		}
		super.setOnScrollListener(l);
	}
	public class OnExpandableLayoutScrollListener implements OnScrollListener
	{
		/**
		 * Kept so onScroll, which also fires on layout passes, acts only once a scroll has
		 * started.
		 */
		private int scrollState = SCROLL_STATE_IDLE;

		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			this.scrollState = scrollState;
		}

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			// Runs only while the list scrolls. The rows are recycled, so the item at the clicked
			// index is reopened unless the user closed it. Other open items close without animation.
			if(scrollState != SCROLL_STATE_IDLE){
				if (isExpandOne){
					for (int i = 0; i < getChildCount(); i++)
					{
						ExpandableLayoutItem el = getChildAt(i).findViewWithTag(ExpandableLayoutItem.class.getName());
						if(el != null)
						{
							if(el.isOpened() && i != position - getFirstVisiblePosition())
							{
								el.hideNow();
							}
							else if(!el.getCloseByUser() && !el.isOpened() && i == position - getFirstVisiblePosition())
							{
								el.showNow();
							}
						}
					}
				}
			}
		}
	}
	public void setExpandOne(boolean expandOne) {
		isExpandOne = expandOne;
	}
}
