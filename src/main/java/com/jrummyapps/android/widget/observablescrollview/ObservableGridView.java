/*
 * Keeps its own scroll listener installed: that listener forwards to any listener the caller set,
 * then works out a vertical scroll offset for the registered ScrollViewCallbacks, while touch
 * dispatch tracks drags. When headers exist, setAdapter wraps the caller's adapter in
 * HeaderAdapter. Its positions depend on the column count that onMeasure passes in after each
 * measure.
 */
package com.jrummyapps.android.widget.observablescrollview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A GridView that reports its scrolling to {@link ScrollViewCallbacks} and shows header views
 * above its items. Each header fills a whole row: the adapter positions of a header row come
 * first (one per column, the header in the first), so item positions are shifted by that many.
 * Headers are added before the adapter is set.
 */
public class ObservableGridView extends GridView {

  private final ArrayList<View> headerViews = new ArrayList<>();
  private final SparseIntArray rowHeights = new SparseIntArray();
  private ScrollViewCallbacks callbacks;
  /**
   * The caller's listener is held here because setOnScrollListener is overridden so it cannot
   * replace the internal one.
   */
  private OnScrollListener scrollListener;
  private HeaderAdapter headerAdapter;
  /**
   * Direction of the last scroll that moved, passed on at touch up or cancel; STOP until a scroll
   * moves.
   */
  private ScrollState scrollState = ScrollState.STOP;
  private int prevScrollY;
  /**
   * True from a touch down until the next scroll report, so the callbacks can tell the first move
   * of a drag.
   */
  private boolean firstScroll;
  private boolean dragging;

  public ObservableGridView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  private void init() {
    // super is called because the overridden setter only stores the listener.
    super.setOnScrollListener(new OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int state) {
        if (scrollListener != null) {
          scrollListener.onScrollStateChanged(view, state);
        }
      }

      @Override
      public void onScroll(AbsListView view, int first, int visible, int total) {
        if (scrollListener != null) {
          scrollListener.onScroll(view, first, visible, total);
        }
        dispatchScrollChanged();
      }
    });
  }

  public void setScrollViewCallbacks(ScrollViewCallbacks callbacks) {
    this.callbacks = callbacks;
  }

  @Override
  public void setOnScrollListener(OnScrollListener listener) {
    scrollListener = listener;
  }

  public void addHeaderView(View view) {
    // The container is measured to the grid's inner width rather than a cell's width, so the
    // header spans the whole row.
    FrameLayout container = new FrameLayout(getContext()) {
      @Override
      protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = ObservableGridView.this.getMeasuredWidth() - ObservableGridView.this.getPaddingLeft()
            - ObservableGridView.this.getPaddingRight();
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
      }
    };
    container.addView(view);
    // If no header exists when setAdapter runs, the adapter goes in unwrapped and headers added
    // later never show.
    headerViews.add(container);
  }

  @Override
  public void setAdapter(ListAdapter adapter) {
    headerAdapter = headerViews.isEmpty() || adapter == null ? null : new HeaderAdapter(adapter);
    super.setAdapter(headerAdapter != null ? headerAdapter : adapter);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    if (headerAdapter != null) {
      // The column count is only certain after measuring, for example with auto-fit columns, so
      // header positions are updated here. A change refreshes the data.
      headerAdapter.setNumColumns(getNumColumns());
    }
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    if (callbacks != null) {
      switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
          firstScroll = dragging = true;
          callbacks.onDownMotionEvent();
          break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
          firstScroll = dragging = false;
          callbacks.onUpOrCancelMotionEvent(scrollState);
          break;
      }
    }
    return super.dispatchTouchEvent(ev);
  }

  private void dispatchScrollChanged() {
    if (callbacks == null || getChildCount() == 0) {
      return;
    }
    // the scroll position is the height of the rows above the first visible one, which are
    // remembered as they pass, plus the part of that row already scrolled out
    int columns = Math.max(getNumColumns(), 1);
    // With 3 columns and first visible position 7, the first row is 2. The loop records the height
    // of each visible row's first child.
    int firstRow = getFirstVisiblePosition() / columns;
    for (int i = 0; i < getChildCount(); i += columns) {
      rowHeights.put(firstRow + i / columns, getChildAt(i).getHeight());
    }
    int scrollY = -getChildAt(0).getTop();
    for (int row = 0; row < firstRow; row++) {
      // A row never seen is counted at the first visible row's height. Example: rows 0 and 1 of
      // heights 100 and 120, spacing 8 and first child top -30 give 30 + 108 + 128 = 266.
      scrollY += rowHeights.get(row, getChildAt(0).getHeight()) + getVerticalSpacing();
    }
    if (scrollY != prevScrollY) {
      // A larger offset means the content moved up; an unchanged offset keeps the previous
      // direction.
      scrollState = scrollY > prevScrollY ? ScrollState.UP : ScrollState.DOWN;
    }
    prevScrollY = scrollY;
    callbacks.onScrollChanged(scrollY, firstScroll, dragging);
    firstScroll = false;
  }

  /**
   * Places headerViews.size() rows of numColumns cells before the wrapped items, and forwards data
   * changes from the wrapped adapter.
   */
  private class HeaderAdapter extends BaseAdapter {

    private final ListAdapter adapter;
    private int numColumns = 1;

    HeaderAdapter(ListAdapter adapter) {
      this.adapter = adapter;
      // Forwarding the wrapped adapter's notifications makes the grid refresh when the caller's
      // data changes.
      adapter.registerDataSetObserver(new DataSetObserver() {
        @Override
        public void onChanged() {
          notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
          notifyDataSetInvalidated();
        }
      });
    }

    void setNumColumns(int numColumns) {
      if (numColumns > 0 && numColumns != this.numColumns) {
        this.numColumns = numColumns;
        notifyDataSetChanged();
      }
    }

    private int getHeaderCount() {
      // Example: 2 headers in 3 columns take positions 0 to 5, so item 0 is at position 6.
      return headerViews.size() * numColumns;
    }

    @Override
    public int getCount() {
      return getHeaderCount() + adapter.getCount();
    }

    @Override
    public Object getItem(int position) {
      return position < getHeaderCount() ? null : adapter.getItem(position - getHeaderCount());
    }

    @Override
    public long getItemId(int position) {
      return position < getHeaderCount() ? -1 : adapter.getItemId(position - getHeaderCount());
    }

    @Override
    public boolean hasStableIds() {
      return adapter.hasStableIds();
    }

    @Override
    public boolean areAllItemsEnabled() {
      return false;
    }

    @Override
    public boolean isEnabled(int position) {
      return position >= getHeaderCount() && adapter.isEnabled(position - getHeaderCount());
    }

    @Override
    public int getViewTypeCount() {
      return adapter.getViewTypeCount();
    }

    @Override
    public int getItemViewType(int position) {
      // Header cells use the header/footer type, which the grid does not recycle into item views.
      return position < getHeaderCount() ? ITEM_VIEW_TYPE_HEADER_OR_FOOTER
          : adapter.getItemViewType(position - getHeaderCount());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      if (position >= getHeaderCount()) {
        return adapter.getView(position - getHeaderCount(), convertView, parent);
      }
      // position / numColumns picks the header row; with 3 columns, position 4 is row 1, column 1,
      // which gets a placeholder.
      final View header = headerViews.get(position / numColumns);
      if (position % numColumns == 0) {
        return header;
      }
      // the other cells of a header row are empty, as high as the header, because the grid
      // takes the row height from the last cell of the row
      View placeholder = new View(parent.getContext()) {
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
          setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
        }
      };
      // Invisible rather than gone, so it still takes the header's height.
      placeholder.setVisibility(INVISIBLE);
      return placeholder;
    }
  }
}
