/*
 * Shows a bottom sheet of gift items in a ViewPager, nine to a page, with one indicator dot per
 * page, and sends a reward request when an item is tapped. The six-argument constructor sets the
 * layout first and then builds the pages in setVp. setVp wires each page's adapter click to
 * PayUtils. PayUtils hands back a pay password, and reward() packs it with the live record, room
 * id and audience size into a LiveService request. The server result either updates the cached
 * balance in UserProfileManager and notifies the InteractionListener, or shows a Snackbar anchored
 * on the pager.
 */
package com.ralneria.coolplay.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.adapter.PresentRecyclerViewAdapter;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.LiveRecord;
import com.ralneria.coolplay.domain.Present;
import com.ralneria.coolplay.domain.Reward;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.LiveService;
import com.ralneria.coolplay.utils.PayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PresentDialog extends BottomSheetDialog {


    /**
     * Log tag, the simple class name.
     */
    String TAG = PresentDialog.class.getSimpleName();

    /**
     * The live record, room id and audience size go into every Reward; a null liveRecord makes
     * reward() return without sending a request.
     */
    private LiveRecord liveRecord;
    private String liveRoomId;
    private int audienceSize;
    private Context context;
    /**
     * Receives onPresentSendSuccess after a successful reward; it may be null, which is checked
     * before the call.
     */
    private InteractionListener mListener;
    /**
     * Holds the adapter of the page built most recently; setOnClick attaches its listener to
     * whatever this field holds, so the field must be assigned before each setOnClick call.
     */
    private PresentRecyclerViewAdapter presentRecyclerViewAdapter;
    private List<Present> presents;
    private ViewPager vp;
    /**
     * Indicator dots, one per page in page order, kept so the page change listener can recolor
     * them.
     */
    private List<ImageView> dots;

    /**
     * Host callbacks; onPresentSendSuccess receives the submitted Reward and the progress value
     * read from the server response.
     */
    public interface InteractionListener {

        void showToast(String text);

        void onPresentSendSuccess(Reward reward, Integer progress);
    }

    /**
     * Sets no content view and builds no pages; only the six-argument constructor prepares the
     * pager.
     */
    public PresentDialog(Context context) {
        super(context);
    }

    public PresentDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * The content view is set before setVp because setVp looks up R.id.vp and R.id.dot inside it.
     */
    public PresentDialog(Context context, LiveRecord liveRecord, String liveRoomId, int audienceSize, InteractionListener listener, List<Present> presents) {
        super(context, R.style.BottomDialog_v1);
        this.liveRecord = liveRecord;
        this.liveRoomId = liveRoomId;
        this.audienceSize = audienceSize;
        this.setContentView(R.layout.present_dialog);
        this.context = context;
        this.mListener = listener;
        this.presents = presents;
        setVp(listener, presents);
    }

    protected PresentDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    /**
     * Returns the pager to its first page; this needs vp, which setVp assigns only when presents
     * was non-null.
     */
    public void setCurrentItem() {
        vp.setCurrentItem(0);
    }

    private void setVp(InteractionListener listener, List<Present> presents) {
        if (presents == null) return;

        // Pages hold nine items and the count rounds up: 20 presents give last = 2 and 20 / 9 + 1
        // = 3 pages, 18 give last = 0 and exactly 2 pages, and an empty list gives 0 pages and no
        // dots.
        int presentSize = presents.size();
        int last = presentSize % 9;
        int pageCount = last > 0 ? presentSize / 9 + 1 : presentSize / 9;

        List<RecyclerView> pages = new ArrayList<>();
        for (int i = 1; i <= pageCount; i++) {
            RecyclerView gv = new RecyclerView(context);
            // 设置RecyclerView每个商品都是一行显示3个
            gv.setLayoutManager(new GridLayoutManager(context, 3));
            // With no remainder every page is full; otherwise only the final page takes the
            // shorter tail, so for 20 items page 3 gets subList(18, 20).
            if (last == 0) {
                List<Present> pageItems = presents.subList((i - 1) * 9, i * 9);
                presentRecyclerViewAdapter = new PresentRecyclerViewAdapter(context, pageItems);
                gv.setAdapter(presentRecyclerViewAdapter);
                pages.add(gv);
                // Called right after the field is reassigned, so the listener lands on this page's
                // adapter.
                setOnClick();

            } else if (i == pageCount) {

                List<Present> pageItems = presents.subList((i - 1) * 9, presentSize);
                presentRecyclerViewAdapter = new PresentRecyclerViewAdapter(context, pageItems);
                gv.setAdapter(presentRecyclerViewAdapter);
                pages.add(gv);
                setOnClick();
            } else {
                List<Present> pageItems = presents.subList((i - 1) * 9, i * 9);
                presentRecyclerViewAdapter = new PresentRecyclerViewAdapter(context, pageItems);
                gv.setAdapter(presentRecyclerViewAdapter);
                pages.add(gv);
                setOnClick();
            }
        }
        // Looked up only after all pages exist, so PresentAdapter receives the finished list of
        // RecyclerViews.
        vp = findViewById(R.id.vp);
        PresentAdapter presentAdapter = new PresentAdapter(context, pages);
        vp.setAdapter(presentAdapter);
        LinearLayout ll = findViewById(R.id.dot);
        dots = new ArrayList<ImageView>();
        // One dot per page; all start as checked02, and the first is then switched to checked01 to
        // mark the visible page.
        for (int i = 1; i <= pageCount; i++) {
            ImageView dot = new ImageView(context);
            dot.setImageResource(R.drawable.checked02);
            dot.setMaxWidth(10);
            dot.setMaxHeight(10);
            dots.add(dot);
            ll.addView(dot);
        }
        // Guards the empty case, where pageCount is 0 and no dot exists.
        if (!dots.isEmpty()) {
            dots.get(0).setImageResource(R.drawable.checked01);
        }
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Sets only the selected index to checked01 and resets every other dot, so exactly
                // one dot is highlighted.
                for (int i = 0; i < dots.size(); i++) {
                    ImageView dot = dots.get(i);
                    if (position == i) {
                        dot.setImageResource(R.drawable.checked01);
                    } else {
                        dot.setImageResource(R.drawable.checked02);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Tapping a present starts PayUtils with its amount; when PayUtils reports the password
     * through onPrepareComplete, reward sends the request with that same amount.
     */
    private void setOnClick() {
        presentRecyclerViewAdapter.setOnItemClickListent(new PresentRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onClick(final Present present) {
                // Captured as final so the inner callback can pass the tapped item's amount to
                // reward.
                final double finalMoney = present.getAmount();
                new PayUtils(finalMoney, context, new PayUtils.InteractionListener() {
                    @Override
                    public void onPrepareComplete(String payPassword) {
                        reward(finalMoney, payPassword);
                    }

                });
            }
        });
    }

    /**
     * Builds the Reward from the live record id, the logged-in user's uId, the anchor id, the room
     * id, the amount and the audience size.
     */
    private void reward(double amount, String payPassword) {
        if (liveRecord == null) {
            return;
        }
        Reward reward = new Reward();
        reward.setrId(liveRecord.getId());
        reward.setuId(UserProfileManager.getInstance().getLoginUserInfo().getuId());
        reward.settId(liveRecord.getAnchorId());
        reward.setlId(liveRoomId);
        reward.setAmount(amount);
        reward.setAudienceSize(audienceSize);
        Map<String, Object> params = new HashMap<>();
        params.put("reward", reward);
        // A null or empty password leaves the key out of the map, so the request then carries only
        // the reward.
        if (!TextUtils.isEmpty(payPassword)) {
            params.put("payPassword", payPassword);
        }
        LiveService liveService = RetrofitManager.getInstance().createRequest(LiveService.class);
        liveService.reward(params).enqueue(new Callback<CommonResult>() {
            @Override
            public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                CommonResult result = response.body();
                // Needs both a 2xx status and a parsed body; anything else, such as an HTTP 500 or
                // an empty body, falls through to the system busy message.
                if (response.isSuccessful() && result != null) {
                    if (result.isError()) {
                        Log.e(TAG, "打赏出错:" + result.getErrMsg());
                        // Only these three codes produce a Snackbar; any other error code is
                        // logged and nothing is shown.
                        switch (result.getCode()) {
                            case Constant.TOKEN_INVALID:
                                showToast(vp, getContext().getString(R.string.login_expire));
                                break;
                            case Constant.PAY_PASSWORD_ERROR:
                                showToast(vp, getContext().getString(R.string.pay_password_error));
                                break;
                            case Constant.BALANCE_NOT_ENOUGH:
                                showToast(vp, getContext().getString(R.string.balance_not_enough_to_recharge));
                                break;
                        }
                    } else {
                        // On success the data is read as a JSON object holding progress and
                        // balance, and the new balance replaces the cached one before the listener
                        // is told.
                        JSONObject rewardResult = (JSONObject) result.getData();
                        Integer progress = rewardResult.getInteger("progress");
                        double balance = rewardResult.getDouble("balance");
                        UserProfileManager.getInstance().setUserBalance(balance);
                        Log.d(TAG, "打赏完成 余额：" + balance);
                        if (mListener != null) {
                            mListener.onPresentSendSuccess(reward, progress);
                        }
                    }
                } else {
                    Log.e(TAG, "打赏出错:" + response.code());
                    showToast(vp, getContext().getString(R.string.system_busy));
                }
            }

            @Override
            public void onFailure(Call<CommonResult> call, Throwable t) {
                // Network or conversion failures are only logged; no message reaches the user.
                t.printStackTrace();
                Log.e(TAG, "打赏出错:" + t.getMessage());
            }
        });
    }

    /**
     * Compares the cached balance with amount; when the balance is lower it shows an alert and
     * returns false, otherwise it returns true with no UI.
     */
    private boolean isBalanceEnough(double amount) {
        double balance = UserProfileManager.getInstance().getUserBalance();
        Log.d(TAG, "当前余额：" + balance);
        if (balance < amount) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("提醒");
            builder.setMessage(R.string.balance_not_enough_to_recharge);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    final RechargeDialogFragment rechargeDialogFragment = RechargeDialogFragment.newInstance();
                    rechargeDialogFragment.setOnFragmentInteractionListener(new RechargeDialogFragment.OnFragmentInteractionListener() {
                        @Override
                        public void showToast(String msg) {

                        }

                        @Override
                        public void onRechargeSuccess(Double newBalance) {
                            // After a recharge the cached balance takes the new value and the
                            // fragment is closed.
                            UserProfileManager.getInstance().setUserBalance(newBalance);
                            rechargeDialogFragment.dismiss();
                        }
                    });
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Snackbar needs a view inside the dialog's hierarchy to attach to; callers pass vp.
     */
    private void showToast(View anchor, String msg) {
        Snackbar.make(anchor, msg, Snackbar.LENGTH_LONG).show();

    }

}
