/*
 * Shows one contact row, with avatar and name, whose first child can be dragged sideways to reveal
 * or hide a strip of buttons. It also holds links for outside code that arranges rows as a tree:
 * parent, child rows, layer, baseline Y, the Y range of the children and a line view. Only the
 * (Context, Contact) constructor stores the context, which init uses for inflating and image
 * loading. init must run before layout or any touch, because onLayout, the drag callback and the
 * touch methods use ll_buttonView and dragHelper, which init creates. Touches go to a
 * ViewDragHelper, and computeScroll drives its slide animation one frame at a time.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.Contact;
import com.ralneria.coolplay.utils.GlideLoadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 条目联系人view
 */
public class ConnectInfiniteView extends FrameLayout implements View.OnClickListener {
    private String TAG = "ConnectInfiniteView";

    private int baseLineY; //基线Y坐标
    private Context context;
    private Contact contact;
    private TextView tv_name;
    private ImageView iv_avatar;

    /**
     * 树状图关系层级
     */
    private int layer;

    // 里面的按钮整体
    View ll_buttonView;
    private TextView mLocationButton;
    private TextView mChatButton;


    public ConnectInfiniteView(Context context) {
        super(context);

    }

    public ConnectInfiniteView(Context context, Contact contact) {
        super(context);
        this.context = context;
        this.contact = contact;
    }


    public ConnectInfiniteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConnectInfiniteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Inflates the layout into this view, wires the two buttons to onClick, loads the target
     * user's avatar and name when a contact with a target user is set, and then creates the drag
     * helper.
     */
    public void init() {
        LayoutInflater.from(context).inflate(R.layout.connect_infinite_layout, this);
        ll_buttonView = findViewById(R.id.ll_button);
        iv_avatar = findViewById(R.id.iv_avatar);
        tv_name = findViewById(R.id.tv_nick);
        mLocationButton = (TextView) findViewById(R.id.btn_location);
        mLocationButton.setOnClickListener(this);
        mChatButton = (TextView) findViewById(R.id.btn_chat);
        mChatButton.setOnClickListener(this);
        final View btn_del = findViewById(R.id.btn_chat);
        final int childCount = getChildCount();
        mScroller = new Scroller(getContext());
        if (contact != null) {
            if (contact.getTargetUser() != null) {
                GlideLoadUtils.glideLoad(context,
                        contact.getTargetUser().getAvatar(), iv_avatar);
                tv_name.setText(contact.getTargetUser().getUsername());
            }
        }
        initDragCallBack();
    }

    //当前x,y坐标
    private float mCurPosX;
    private float mCurPosY;
    //最后到达的x,y坐标
    private float mPosX;
    private float mPosY;
    private ViewDragHelper dragHelper;
    private Scroller mScroller;
    private ViewGroup.LayoutParams layoutParams;
    private int orignalRootViewWidth;

    private void initDragCallBack() {
        // Every child can be captured. No vertical clamp is overridden, and
        // ViewDragHelper.Callback's default vertical clamp returns 0, so drags only move the view
        // sideways.
        dragHelper = ViewDragHelper.create(this, 1.0f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(@NonNull View child, int pointerId) {
                return true;
            }

            @Override
            public int getViewHorizontalDragRange(@NonNull View child) {
                return child.getWidth();
            }

            @Override
            public int getViewVerticalDragRange(@NonNull View child) {
                return child.getHeight();
            }

            @Override
            public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
                if (left > 0) {
                    left = 0;
                } else if (left < -ll_buttonView.getWidth()) {
                    left = -ll_buttonView.getWidth();

                }
                return left;
            }


            @Override
            public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
                if (xvel == 0) {
                    if (releasedChild.getLeft() < -ll_buttonView.getWidth() / 2) {
                        close();
                    } else {
                        open();
                    }
                } else {
                    if (xvel < 0) {
                        close();
                    } else {
                        open();
                    }
                }

            }
        });
    }

    /**
     * Slides the first child to minus the strip width. The animation then runs through
     * computeScroll frames.
     */
    private void close() {
        dragHelper.smoothSlideViewTo(getChildAt(0), -ll_buttonView.getWidth(),
                0);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * Slides the first child back to left 0.
     */
    private void open() {
        dragHelper.smoothSlideViewTo(getChildAt(0), 0,
                0);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View rootView = getChildAt(0);
        orignalRootViewWidth = getWidth();
        layoutParams = getLayoutParams();
        rootView.layout(-ll_buttonView.getWidth(), 0,
                rootView.getWidth() - ll_buttonView.getWidth(), rootView.getHeight());

    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_location:

                break;
            case R.id.btn_chat:

                break;
        }
    }

    public void setGetMoreContactClickListener(View.OnClickListener onClickListener) {
        // Looks up the view in the inflated layout, so init must already have run.
        findViewById(R.id.rl_get_more_contact).setOnClickListener(onClickListener);
    }

    /**
     * 子项目集合的顶部Y坐标
     */
    private int childItemsTopY = -1;
    /**
     * 子项目集合的底部Y坐标
     */
    private int childItemsBottomY = -1;

    public int getChildItemsTopY() {
        return childItemsTopY;
    }

    public void setChildItemsTopY(int childItemsTopY) {
        this.childItemsTopY = childItemsTopY;
    }

    public int getChildItemsBottomY() {
        return childItemsBottomY;
    }

    public void setChildItemsBottomY(int childItemsBottomY) {
        this.childItemsBottomY = childItemsBottomY;
    }

    /**
     * 滑动临界距离
     */
    private int verticalMinDistance = 20;

    /**
     * 子条目
     */
    private List<ConnectInfiniteView> connectInfiniteViewList;

    public List<ConnectInfiniteView> getConnectInfiniteViewList() {
        return connectInfiniteViewList;
    }


    /**
     * Appends to the existing children instead of replacing them, creating the list on first use.
     * A null argument throws in addAll.
     */
    public void setConnectInfiniteViewList(List<ConnectInfiniteView> connectInfiniteViewList) {
        if (this.connectInfiniteViewList == null) {
            this.connectInfiniteViewList = new ArrayList<>();
        }
        this.connectInfiniteViewList.addAll(connectInfiniteViewList);
    }

    public void addChildConnectInfiniteView(ConnectInfiniteView connectInfiniteView) {
        if (connectInfiniteViewList == null)
            connectInfiniteViewList = new ArrayList<>();
        connectInfiniteViewList.add(connectInfiniteView);
    }

    public void romoveChildConnectInfiniteView(ConnectInfiniteView connectInfiniteView) {
        // Throws if no child has been added yet, because the list is only created by the two
        // methods above.
        connectInfiniteViewList.remove(connectInfiniteView);
    }

    private boolean bol_clickEvent;

    private boolean spreadChildItem = false;

    public boolean isSpreadChildItem() {
        return spreadChildItem;
    }

    public void setSpreadChildItem(boolean spreadChildItem) {
        this.spreadChildItem = spreadChildItem;
    }

    public int getBaseLineY() {
        return baseLineY;
    }

    public void setBaseLineY(int baseLineY) {
        this.baseLineY = baseLineY;
    }

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }


    /**
     * 父条目
     */
    private ConnectInfiniteView parentInfiniteView;

    public ConnectInfiniteView getParentInfiniteView() {
        return parentInfiniteView;
    }

    public void setParentInfiniteView(ConnectInfiniteView parentInfiniteView) {
        this.parentInfiniteView = parentInfiniteView;
    }

    public int getLayer() {
        return layer;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }


    private LingLineView LingLineView;

    public LingLineView getLingLineView() {
        return LingLineView;
    }

    public void setLingLineView(LingLineView lingLineView) {
        LingLineView = lingLineView;
    }
}
