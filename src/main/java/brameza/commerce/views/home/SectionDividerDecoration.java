/*
 * Draws the gaps of the home list: getItemOffsets reserves empty space above and below rows, and
 * onDraw paints that space, a header-coloured band above the banner and the first news row, and
 * divider-coloured lines between and after news rows. Both methods follow the same rules from
 * HomeAdapter2's view types, header count and item count, so a change to one needs the same change
 * in the other or bands will draw over rows or leave gaps. Any other adapter, or an empty one,
 * gets no spacing or drawing.
 */
package brameza.commerce.views.home;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

final class SectionDividerDecoration extends RecyclerView.ItemDecoration {
  private final int headerHeight;
  private final int itemSpacing;
  private final int leftOffset;
  private Paint headerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

  SectionDividerDecoration(int headerColor, int dividerColor, int headerHeight, int itemSpacing,
                           int leftOffset) {
    this.headerHeight = headerHeight;
    this.itemSpacing = itemSpacing;
    this.leftOffset = leftOffset;
    headerPaint.setColor(headerColor);
    dividerPaint.setColor(dividerColor);
  }

  @Override
  public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
    RecyclerView.Adapter adapter = parent.getAdapter();
    if (adapter == null || adapter.getItemCount() < 1 || !(adapter instanceof HomeAdapter2)) {
      return;
    }

    HomeAdapter2 homeAdapter = (HomeAdapter2) adapter;
    final int left = parent.getPaddingLeft();
    final int leftWithOffset = left + leftOffset;
    final int right = parent.getWidth() - parent.getPaddingRight();

    for (int i = 0; i < parent.getChildCount(); i++) {
      View child = parent.getChildAt(i);
      // For a child being removed the position can be NO_POSITION (-1); getItemViewType(-1)
      // reports navigation since -1 is below items.size(), so such a child is skipped.
      int position = parent.getChildAdapterPosition(child);
      int type = homeAdapter.getItemViewType(position);

      // 绘制 divider header
      if (type == HomeAdapter2.VIEW_TYPE_BANNER) {
        // The band fills exactly the headerHeight gap that getItemOffsets leaves above this row,
        // ending at the child's top.
        final int bottom = child.getTop();
        final int top = bottom - headerHeight;
        Rect headerRect = new Rect(left, top, right, bottom);
        c.drawRect(headerRect, headerPaint);
      }

      // 绘制 divider item
      if (homeAdapter.getNewsCount() > 0 && type == HomeAdapter2.VIEW_TYPE_NEWS) {
        if (position == homeAdapter.getHeaderCount()) {
          final int bottom = child.getTop();
          final int top = bottom - headerHeight;
          Rect headerRect = new Rect(left, top, right, bottom);
          c.drawRect(headerRect, headerPaint);
        } else {
          // 绘制头部divider
          final int bottom = child.getTop();
          final int top = bottom - itemSpacing;
          // Middle dividers start leftOffset in from the padding, so padding 0 with an offset of
          // 16 starts them at x 16; the closing line after the last row spans the full width.
          Rect headerRect = new Rect(leftWithOffset, top, right, bottom);
          c.drawRect(headerRect, dividerPaint);

          // 绘制尾部divider
          if (position == homeAdapter.getItemCount() - 1) {
            final int top2 = child.getBottom();
            final int bottom2 = top2 + itemSpacing;
            Rect headerRect2 = new Rect(left, top2, right, bottom2);
            c.drawRect(headerRect2, dividerPaint);
          }
        }
      }
    }
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                             RecyclerView.State state) {
    RecyclerView.Adapter adapter = parent.getAdapter();
    if (adapter == null || adapter.getItemCount() < 1 || !(adapter instanceof HomeAdapter2)) {
      return;
    }

    HomeAdapter2 homeAdapter = (HomeAdapter2) adapter;

    final int position = parent.getChildAdapterPosition(view);
    int type = homeAdapter.getItemViewType(position);
    if (type == HomeAdapter2.VIEW_TYPE_BANNER) {
      outRect.set(0, headerHeight, 0, 0);
    }

    // item 部分divider
    if (homeAdapter.getNewsCount() > 0 && type == HomeAdapter2.VIEW_TYPE_NEWS) {
      // 第一个需要有divider
      if (position == homeAdapter.getHeaderCount()) {
        outRect.set(0, headerHeight, 0, 0);
      }
      // 最后一个需要有divider
      else if (position == homeAdapter.getItemCount() - 1) {
        outRect.set(0, itemSpacing, 0, itemSpacing);
      }
      // 中间的item
      else {
        outRect.set(0, itemSpacing, 0, 0);
      }
    }
  }
}
