/*
 * Watches its first child, a RecyclerView with a LinearLayoutManager, and tells an
 * InteractionListener when the list shows its first or last item in full. Setup waits for that
 * child through onViewAdded. The header and footer setters swap their views in and out as extra
 * children.
 */
package com.ralneria.coolplay.widget.refreshLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import me.dkzwm.widget.srl.extra.IRefreshView;
import me.dkzwm.widget.srl.indicator.DefaultIndicator;
import me.dkzwm.widget.srl.indicator.IIndicator;

public class MySmoothRefreshLayout extends FrameLayout {

    private static final String TAG = "SmoothRefreshLayout";
    private RecyclerView recyclerView;
    private InteractionListener listener;
    protected IRefreshView<IIndicator> mHeaderView;
    protected IRefreshView<IIndicator> mFooterView;

    public MySmoothRefreshLayout(Context context) {
        super(context);
    }

    public MySmoothRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MySmoothRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A child exists only once it is added, by inflation or in code, so init runs when the first
     * child arrives.
     */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // The null check makes init run only once. Header and footer views added later pass
        // through here but leave the stored list untouched.
        if (recyclerView == null) {
            init(getContext(), null, 0, 0);
        }
    }

    private DefaultIndicator mIndicator;

    protected void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        createIndicator();

        // The first child must be a RecyclerView, or this cast throws. Adding a header or footer
        // before the list would put that view at index 0.
        recyclerView = (RecyclerView) getChildAt(0);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Read here, as the layout manager is usually set after the list is added.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // With three items that all fit, first is 0 and last is 2, which equals 3 - 1, so
                // both callbacks fire in one scroll event. These checks repeat on every scroll
                // event while an edge stays in view.
                if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                    Log.d(TAG, "onScrolled: 滑动到了顶部");
                    IRefreshView<IIndicator> mHeaderView = MySmoothRefreshLayout.this.mHeaderView;

                    if (listener != null) {
                        listener.onPullDownLoadMore();
                    }

                }
                // With no items the layout manager reports -1 as the last position, which equals 0
                // - 1, so an empty list counts as reaching the bottom.
                if (layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                    Log.d(TAG, "onScrolled: 滑动到了底部");
                    if (listener != null) {
                        listener.onPullUpLoadMore();
                    }
                }
            }
        });
    }

    protected void createIndicator() {
        mIndicator = new DefaultIndicator();
    }

    /**
     * The old header is removed before the type check, so a rejected view leaves the layout with
     * no header. A view without layout params gets FrameLayout defaults.
     */
    public void setHeaderView(IRefreshView headerView) {
        if (mHeaderView != null) {
            removeView(mHeaderView.getView());
            mHeaderView = null;
        }
        if (headerView.getType() != IRefreshView.TYPE_HEADER) {
            throw new IllegalArgumentException("Wrong type, HeaderView type must be TYPE_HEADER");
        }
        View view = headerView.getView();
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        addView(view, lp == null ? generateDefaultLayoutParams() : lp);
        mHeaderView = headerView;
    }

    /**
     * Follows the same remove, check and add order as setHeaderView but requires TYPE_FOOTER.
     */
    public void setFooterView(IRefreshView footerView) {
        if (mFooterView != null) {
            removeView(mFooterView.getView());
            mFooterView = null;
        }
        if (footerView.getType() != IRefreshView.TYPE_FOOTER) {
            throw new IllegalArgumentException("Wrong type, FooterView type must be TYPE_FOOTER");
        }
        View view = footerView.getView();
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        addView(view, lp == null ? generateDefaultLayoutParams() : lp);
        mFooterView = footerView;
    }

    public interface InteractionListener {
        void onPullDownLoadMore();
        void onPullUpLoadMore();
    }

    /**
     * Null is accepted, since both scroll callbacks skip notification when no listener is set.
     */
    public void setListener(InteractionListener listener) {
        this.listener = listener;
    }
}
