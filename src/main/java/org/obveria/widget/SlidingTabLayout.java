package org.obveria.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A row of tabs, one per page of a ViewPager, with an indicator under the current page that
 * follows the pager while it scrolls. A tap on a tab selects its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Colours of the indicator and of the dividers between tabs, per position.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    private final TabStrip mTabStrip;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private List<String> mTitles;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * The listener gets every callback of the pager given later to setViewPager.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    public void setCustomTabColorizer(TabColorizer colorizer) {
        mTabStrip.mColorizer = colorizer;
        mTabStrip.invalidate();
    }

    /**
     * Titles by position; entries past the pager's page count are ignored, a null entry falls back
     * to the adapter's page title.
     */
    public void setPageTitle(List<String> titles) {
        mTitles = titles;
    }

    public void setViewPager(ViewPager viewPager) {
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(new PageListener());
        PagerAdapter adapter = viewPager.getAdapter();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            CharSequence title = mTitles != null && i < mTitles.size() ? mTitles.get(i) : null;
            tab.setText(title != null ? title : adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTypeface(Typeface.DEFAULT_BOLD);
            tab.setAllCaps(true);
            tab.setPadding(padding, padding, padding, padding);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            mTabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        mTabStrip.scrolled(viewPager.getCurrentItem(), 0f);
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            mTabStrip.scrolled(position, positionOffset);
            View tab = mTabStrip.getChildAt(position);
            if (tab != null)
                scrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()), 0);
            if (mListener != null)
                mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE)
                mTabStrip.scrolled(position, 0f);
            if (mListener != null)
                mListener.onPageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mScrollState = state;
            if (mListener != null)
                mListener.onPageScrollStateChanged(state);
        }
    }

    /**
     * The tabs, with the indicator drawn under them and dividers between them.
     */
    private static class TabStrip extends LinearLayout {

        private final Paint mPaint = new Paint();
        private TabColorizer mColorizer;
        private int mPosition;
        private float mOffset;

        TabStrip(Context context) {
            super(context);
            setWillNotDraw(false);
        }

        void scrolled(int position, float offset) {
            mPosition = position;
            mOffset = offset;
            for (int i = 0; i < getChildCount(); i++)
                getChildAt(i).setSelected(i == Math.round(position + offset));
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            View tab = getChildAt(mPosition);
            if (tab == null || mColorizer == null)
                return;
            float density = getResources().getDisplayMetrics().density;
            int height = getHeight();
            float left = tab.getLeft();
            float right = tab.getRight();
            View next = getChildAt(mPosition + 1);
            if (mOffset > 0f && next != null) {
                left += mOffset * (next.getLeft() - left);
                right += mOffset * (next.getRight() - right);
            }
            mPaint.setColor(mColorizer.getIndicatorColor(mPosition));
            canvas.drawRect(left, height - 3 * density, right, height, mPaint);
            for (int i = 0; i < getChildCount() - 1; i++) {
                mPaint.setColor(mColorizer.getDividerColor(i));
                int x = getChildAt(i).getRight();
                canvas.drawRect(x, height / 4f, x + density, height * 3 / 4f, mPaint);
            }
        }
    }
}
