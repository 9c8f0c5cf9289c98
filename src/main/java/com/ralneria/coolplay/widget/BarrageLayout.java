/*
 * Shows chat messages as barrage items that scroll across four horizontal lanes. addBarrage picks
 * a lane through selectContainer. When no lane is free, the message waits in a queue; otherwise a
 * child view is reused or inflated on the UI thread and an ObjectAnimator slides it from the right
 * edge until it is fully off the left edge. When an animation ends, its view is removed and one
 * queued message is retried, so the queue drains one message per finished item. The hosting
 * Context must be an Activity, because showBarrage casts it in order to call runOnUiThread.
 */
package com.ralneria.coolplay.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.Message;
import com.ralneria.coolplay.utils.GlideLoadUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BarrageLayout extends FrameLayout {
    private static final String TAG = "BarrageLayout";

    @BindView(R.id.container1)
    RelativeLayout container1;
    @BindView(R.id.container2)
    RelativeLayout container2;
    @BindView(R.id.container3)
    RelativeLayout container3;
    @BindView(R.id.container4)
    RelativeLayout container4;

    int screenWidth;

    int count = 0;

    /**
     * Messages waiting for a lane, oldest first.
     */
    private List<Message> waitShowMesage = new ArrayList<>();

    private Context context;

    /**
     * Lanes in scan order; selectContainer rotates this list on every call.
     */
    private List<RelativeLayout> containerList = new ArrayList<>();

    public BarrageLayout(Context context) {
        super(context);
        this.context = context;
        init(context, null);
    }

    public BarrageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(context, attrs);
    }

    public BarrageLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the four-lane layout, binds the lanes through ButterKnife and records them in
     * containerList. Binding must come first, or the list would hold nulls.
     */
    private void init(Context context, AttributeSet attrs) {

        LayoutInflater.from(context).inflate(R.layout.widget_barrage_layout, this);

        ButterKnife.bind(this);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;

        containerList.add(container1);
        containerList.add(container2);
        containerList.add(container3);
        containerList.add(container4);
    }

    /**
     * Synchronized on this layout, so lane choice and queueing from different threads happen one
     * at a time, while view work is posted to the UI thread.
     */
    public synchronized void addBarrage(Message message){
        showBarrage(message);
    }

    private void showBarrage(Message message) {
        // Null means every lane still has an item near its right edge, so the message waits until
        // some item finishes.
        ViewGroup targetContainer = selectContainer();
        if (targetContainer == null) {
            waitShowMesage.add(message);
            return;
        }

        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View barrageView = null;
                // A child whose view Animation is absent or finished, and whose animator is not
                // running, is reused rather than inflating another.
                for (int i = 0; i < targetContainer.getChildCount(); i++) {
                    //复用 View
                    View childAt = targetContainer.getChildAt(i);
                    Animation animation = childAt.getAnimation();
                    if (childAt.getTag() instanceof Animator && ((Animator) childAt.getTag()).isRunning()) {
                        continue;
                    }
                    if (animation == null) {
                        Log.d(TAG, "run: 找到动画为空的item");
                        barrageView = childAt;
                        break;
                    }
                    if (animation.hasEnded()) {
                        Log.d(TAG, "run: 找到动画结束的item");
                        barrageView = childAt;
                        break;
                    }
                }
                if (barrageView != null) {
                    setupBarrageView(message, barrageView);
                } else {
                    barrageView = newBarrageView(message);
                    targetContainer.addView(barrageView);
                }

                addInParentView(barrageView, targetContainer);
            }

        });
    }

    /**
     * Returns an empty lane if there is one, else a lane whose items have all moved far enough
     * left, else null. Before scanning, the lane at index 0, 1 or 2 (nextInt(3) with four lanes)
     * is moved to the end, which varies which lane is found first.
     */
    private synchronized ViewGroup selectContainer() {
        //随机选择一个容器并将其补位
        int index = new Random().nextInt(containerList.size() - 1);
        RelativeLayout remove = containerList.remove(index);
        containerList.add(remove);
        for (RelativeLayout container : containerList) {
            if (container.getChildCount() == 0) {
                Log.d(TAG, "selectContainer: 找到空闲的容器，直接返回");
                return container;
            }
        }
        //判断容器中的View是否会追尾
        for (RelativeLayout container : containerList) {
            if (container.getChildCount() == 0) {
                Log.d(TAG, "selectContainer: 第二次  找到空闲的容器，直接返回");
                return container;
            }
            boolean fits = true;
            for (int i = 0; i < container.getChildCount(); i++) {
                View childView = container.getChildAt(i);
                // getRight plus translationX is where the item's right edge currently sits.
                int w = (int) (childView.getRight() + childView.getTranslationX());
                Log.d(TAG, "selectContainer: childView 右边的位置：" + w);
                Log.d(TAG, "selectContainer: getWidth()" + getWidth());
                // A lane is usable once every child's tail is more than 50 px left of the right edge.
                // For example, with width 1080 that edge must be below 1030, so a new item
                // entering at 1080 trails it by at least 50 px.
                if (w >= getWidth() - 50) {
                    fits = false;
                }
            }
            if (fits) {
                Log.d(TAG, "selectContainer: 找到不会追尾的的容器，，，，，，，");
                return container;
            }
        }
        return null;
    }

    private void addInParentView(View barrageView, ViewGroup targetContainer) {
        // measure(0, 0) passes UNSPECIFIED for both sides, so the width is the content's natural
        // width even before layout.
        barrageView.measure(0, 0);
        int width = barrageView.getMeasuredWidth();

        //通过属性动画播放
        ObjectAnimator animator = ObjectAnimator.ofFloat(barrageView, "translationX", getWidth(), 0 - width);
        // The animator is stored as the tag so that showBarrage skips views whose animation is
        // still running.
        barrageView.setTag(animator);
        // Random duration from 7000 to 9000 ms; a random value of 0.25 gives 7500 ms. Wider items
        // travel farther in the same range of times, so they move faster.
        long totalTime = (long) (Math.random() * 2000 + 7000);
        animator.setDuration(totalTime);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The parent may already be null if the view was detached, so removal is guarded.
                ViewGroup parent = (ViewGroup) barrageView.getParent();
                if (parent != null && parent.getContext() != null) {
                    //移除
                    parent.removeView(barrageView);
                }
                // Releasing one queued message here lets waiting items start as lanes clear.
                checkAndShowBarrage();
            }
        });
        animator.start();
    }

    /**
     * One queued message is released per finished animation, in arrival order, and handed to
     * addBarrage on the calling thread.
     */
    private synchronized void checkAndShowBarrage(){
        if(waitShowMesage.size() != 0){
            addBarrage(waitShowMesage.remove(0));
        }
    }

    /**
     * Inflated without a parent, so the view's layout params come from the lane when addView
     * attaches it.
     */
    private View newBarrageView(Message message) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_barrage_show, null);
        setupBarrageView(message, view);
        return view;
    }

    /**
     * Fills the title, the content and the avatar; the avatar is loaded through GlideLoadUtils
     * with tx_default_avatar_1 passed as the fallback.
     */
    private void setupBarrageView(Message message, View barrageView) {
        TextView title = barrageView.findViewById(R.id.title);
        TextView tv_content = barrageView.findViewById(R.id.tv_content);
        CircleImageView avatar = barrageView.findViewById(R.id.avatar);
        GlideLoadUtils.glideLoad(context, message.getIcon(), avatar, R.drawable.tx_default_avatar_1);
        title.setText(message.getTitle());
        tv_content.setText(message.getContent());
    }

    /**
     * Empties the queue and removes listeners from any view Animation on lane children.
     * ObjectAnimators held in view tags keep running, and their end handlers then find the queue
     * empty.
     */
    public synchronized void clear(){
        waitShowMesage.clear();
        for (RelativeLayout container : containerList) {
            for (int i = 0; i < container.getChildCount(); i++) {
                View childAt = container.getChildAt(i);
                Animation animation = childAt.getAnimation();
                if (animation != null) {
                    Log.e(TAG, "clear: 退出清理 动画监听");
                    animation.setAnimationListener(null);
                }
            }
        }
    }
}
