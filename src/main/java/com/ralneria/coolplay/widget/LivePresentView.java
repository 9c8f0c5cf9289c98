/*
 * Shows one incoming gift (sender avatar, nickname, gift picture and an animated "x N" count) and
 * folds repeats of the same gift into a combo. Callers offer each Reward to isUseGift. It either
 * merges the reward into the current gift, slides this view in for a new gift, or refuses while a
 * different gift is on screen. Each accepted reward raises combo, and a self-reposting runnable on
 * the handler turns combo into giftNum one step at a time. When combo runs out, the view waits,
 * fades upward, resets its state and tells the PresentListListener.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.florent37.viewanimator.AnimationListener;
import com.github.florent37.viewanimator.ViewAnimator;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.Present;
import com.ralneria.coolplay.domain.Reward;
import com.ralneria.coolplay.domain.User;
import com.ralneria.coolplay.utils.GlideLoadUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

@RemoteViews.RemoteView
public class LivePresentView extends RelativeLayout {
    private static final String TAG = "LivePresentView";
    private Context context;
    @BindView(R.id.avatar)
    CircleImageView avatar;
    @BindView(R.id.tv_nick)
    TextView tv_nick;
    @BindView(R.id.gift_image)
    ImageView giftImage;
    @BindView(R.id.gift_num)
    TextView giftCount;
    /**
     * The gift currently on screen; null before the first show and again after the fade-out ends,
     * which makes isUseGift skip the merge check.
     */
    private Reward reward;
    private List<Present> presents;
    // 这是最终的数量，即根据结束时的combo值生成的数字
    private int giftNum = 0;
    // 这是实时的连击combo，每隔一定时间自减
    private int combo=0;
    /**
     * Delay in milliseconds between count steps while combo is above zero, and the amount added to
     * expireTime for each merged repeat.
     */
    public long COMBOTIME = 400;
    /**
     * Changed only through increatExpireTime and replaceExpireTime; nothing in this view reads it
     * except the getter.
     */
    private long expireTime;
    /**
     * Set when the hide sequence starts, so it runs only once and late repeats are not merged into
     * a gift that is leaving; cleared when the fade ends.
     */
    boolean isReadyHide;
    /**
     * True from showGiftDerect until the fade-out ends; volatile, so a read on another thread sees
     * the latest write.
     */
    volatile boolean isGiftShowing = false;

    public int getGiftNum() {
        return giftNum;
    }

    public void setGiftNum(int giftNum) {
        this.giftNum = giftNum;
    }


    public int getCombo() {
        return combo;
    }

    /**
     * Only the step from 0 to 1 schedules the runnable, because the runnable reposts itself while
     * combo stays above zero. After the chain stops at 0, the next increment starts it again, with
     * the first step after 300 ms.
     */
    public void increatCombo() {
        combo++;
        if (combo == 1) {
            handler.postDelayed(runnable, 300);
        }
    }


    private Handler handler=new Handler();
    /**
     * Turns one pending combo into one visible count step. For example, three equal rewards arrive
     * together and combo is 3. At 300 ms giftNum is 1 and combo 2, at 700 ms giftNum is 2 and
     * combo 1, and at 1100 ms giftNum is 3 and combo 0. Nothing reposts, and the end of that pop
     * starts the hide.
     */
    private Runnable runnable=new Runnable() {
        @Override
        public void run() {
            giftNum++;
            giftCount.setVisibility(INVISIBLE);
            giftCount.setText("x " + giftNum);
            combo--;
            ViewAnimator.animate(giftCount)
                    .scale(0, 1)
                    .duration(400)
                    .onStart(new AnimationListener.Start() {
                        @Override
                        public void onStart() {
                            giftCount.setVisibility(VISIBLE);
                        }
                    })

                    .onStop(new AnimationListener.Stop() {
                        @Override
                        public void onStop() {
                            // Checked when the 400 ms pop ends rather than when the step ran, so a
                            // repeat arriving during the pop raises combo again and keeps the gift
                            // up.
                            if (combo == 0) {
                                if (!isReadyHide) {
                                    Log.d(TAG, "run: 连击消失："+combo+LivePresentView.this.getId());
                                    isReadyHide = true;
                                    disappear();
                                }

                            }
                        }
                    })
                    .start();
            if (combo>0) {
                Log.d(TAG, "run: runnable被调用了combo："+combo);
                // Keeps the chain alive while repeats remain; once combo reaches 0 only
                // increatCombo can restart it.
                handler.postDelayed(runnable, COMBOTIME);
            }
        }
    };

    public void listCombo() {
    }

    public LivePresentView(Context context) {
        super(context);
        this.context = context;
        init(context, null);
    }

    public LivePresentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context, attrs);
    }

    public LivePresentView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
        this.context = context;
    }

    private void init(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.widget_left_gift, this);
        ButterKnife.bind(this);
    }

    private PresentListListener listener;

    public void setListener(PresentListListener listener) {
        this.listener = listener;
    }

    public List<Present> getPresents() {
        return presents;
    }

    public void setPresents(List<Present> presents) {
        this.presents = presents;
    }

    public void setName(String name) {
        tv_nick.setText(name);
    }

    /**
     * The count text uses the current giftNum, which is 0 on a fresh show because the hide resets
     * it; name and avatar are set only when a user is attached.
     */
    public void setReward(Reward reward) {
        this.reward = reward;
        giftCount.setText("x " + giftNum);
        User user = reward.getUser();
        if (user != null) {
            tv_nick.setText(user.getUsername());
            GlideLoadUtils.glideLoad(context, user.getAvatar(), avatar, R.drawable.tx_default_avatar_1);
        }
        // Exact double matches choose the picture; an unlisted amount leaves the image the
        // previous gift set.
        if (reward.getAmount().doubleValue() == 0.1) {
            giftImage.setImageResource(R.drawable.p_1jiao);
        } else if (reward.getAmount().doubleValue() == 0.01) {
            giftImage.setImageResource(R.drawable.p_1fen);
        } else if (reward.getAmount().doubleValue() == 0.02) {
            giftImage.setImageResource(R.drawable.p_2fen);
        } else if (reward.getAmount().doubleValue() == 0.05) {
            giftImage.setImageResource(R.drawable.p_5fen);
        } else if (reward.getAmount().doubleValue() == 0.2) {
            giftImage.setImageResource(R.drawable.p_2jiao);
        } else if (reward.getAmount().doubleValue() == 0.5) {
            giftImage.setImageResource(R.drawable.p_5jiao);
        } else if (reward.getAmount().doubleValue() == 1) {
            giftImage.setImageResource(R.drawable.p_1yuan);
        } else if (reward.getAmount().doubleValue() == 2) {
            giftImage.setImageResource(R.drawable.p_2yuan);
        } else if (reward.getAmount().doubleValue() == 5) {
            giftImage.setImageResource(R.drawable.p_5yuan);
        } else if (reward.getAmount().doubleValue() == 10) {
            giftImage.setImageResource(R.drawable.p_10yuan);
        } else if (reward.getAmount().doubleValue() == 50) {
            giftImage.setImageResource(R.drawable.p_50yuan);
        } else if (reward.getAmount().doubleValue() == 100) {
            giftImage.setImageResource(R.drawable.p_100yuan);
        }

    }

    public void setAvatar(String avatarUrl) {
        GlideLoadUtils.glideLoad(context,avatarUrl,avatar);
    }

    public ImageView getGiftImageView() {
        return giftImage;
    }

    /**
     * Same pop as a combo step but 200 ms long, and it does not touch combo or the hide logic.
     */
    public void increatGiftNum() {
        giftNum++;
        giftCount.setVisibility(INVISIBLE);
        giftCount.setText("x " + giftNum);
        ViewAnimator.animate(giftCount)
                .scale(0, 1)
                .duration(200)
                .onStart(new AnimationListener.Start() {
                    @Override
                    public void onStart() {
                        giftCount.setVisibility(VISIBLE);
                    }
                }).start();
    }

    public void cleanGiftNum() {
        giftNum = 1;
        giftCount.setText("x " + giftNum);
    }

    public void removerGiftNum() {
        giftNum = 0;
    }

    public void increatExpireTime(long time) {
        expireTime += time;
    }


    public long getExpireTime() {
        return expireTime;
    }

    public void replaceExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    /**
     * Waits 1500 ms so the final count stays readable, then fades out while rising 1.5 view
     * heights over 800 ms. Flags, count and reward are cleared and the listener is called only
     * when that animation stops, so the view is never reported free while still visible.
     */
    private void disappear() {
        Log.d(TAG, "onStop: 礼物开始消失动画，，，"+getId());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewAnimator.animate(LivePresentView.this)
                        .alpha(1, 0)
                        .translationY(getHeight()*-1.5f)
                        .duration(800)
                        .onStop(new AnimationListener.Stop() {
                            @Override
                            public void onStop() {
                                Log.d(TAG, "onStop: 礼物消失掉了，，，"+LivePresentView.this.getId());
                                isReadyHide = false;
                                isGiftShowing = false;
                                removerGiftNum();
                                reward = null;
                                if (listener != null) {
                                    listener.onDisappear();
                                }
                            }
                        })
                        .start();
            }
        }, 1500);
    }


    /**
     * Returns true when this view took the reward. A merge needs a current gift that is not
     * hiding, the same sender uId and an amount equal bit for bit. Otherwise an idle view shows
     * the reward as a new gift with combo 1. A busy view returns false, and the caller must place
     * the reward elsewhere.
     */
    public boolean isUseGift(Reward reward) {
        if (this.reward!=null&&!isReadyHide) {
            if (this.reward.getuId().equals(reward.getuId())&& Double.doubleToLongBits(this.reward.getAmount().doubleValue())== Double.doubleToLongBits(reward.getAmount().doubleValue())){
                increatExpireTime(COMBOTIME);
                increatCombo();
                return true;
            }
        }
        if (!isGiftShowing) {
            showGiftDerect(reward);
            increatCombo();
            return true;
        }
        return false;
    }

    /**
     * Marks the view busy before any animation, so a second isUseGift call cannot claim it. It
     * then slides the row in from one width to the left while fading in over 600 ms.
     */
    private void showGiftDerect(Reward reward) {
        Log.d(TAG, "showGiftDerect: 开始显示礼物"+LivePresentView.this.getId());
        isGiftShowing = true;
        setVisibility(VISIBLE);
        setReward(reward);
        // Undoes the upward shift left by the last fade-out; without it the row would reappear
        // above its place.
        setTranslationY(0);
        ViewAnimator.animate(this)
                .alpha(0, 1)
                .translationX(-getWidth(), 0)
                .duration(600)
                .onStop(new AnimationListener.Stop() {
                    @Override
                    public void onStop() {

                    }
                })
                .start();
        // The gift image starts at the row's left edge and travels back to its layout position
        // over 1100 ms, trailing the row's slide.
        ViewAnimator.animate(giftImage)
                .translationX(-giftImage.getX(), 0)
                .duration(1100)
                .start();

    }

    public interface PresentListListener {
        void onDisappear();
    }
}
