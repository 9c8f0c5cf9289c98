/*
 * A bottom-sheet dialog that lists MulctItem choices in swipeable pages and pays for the chosen
 * one. The six-argument constructor sets the layout and builds the pages: each page is a
 * three-column grid of up to nine items in a ViewPager, with one dot per page that follows the
 * selected page. Tapping an item passes its amount to PayUtils, whose callback supplies a pay
 * password. mulct() then posts the amount together with the live record's ids, the room id and the
 * audience size, stores the returned balance and passes the progress to the listener.
 */
package com.ralneria.coolplay.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.adapter.MulctViewAdapter;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.LiveRecord;
import com.ralneria.coolplay.domain.Mulct;
import com.ralneria.coolplay.domain.MulctItem;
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

public class MulctDialog extends BottomSheetDialog {
    String TAG=MulctDialog.class.getSimpleName();
    private Context context;
    private InteractionListener mListener;
    private LiveRecord liveRecord;
    private String liveRoomId;
    private int audienceSize;
    private ViewPager vp;
    private List<MulctItem> presents;
    private List<ImageView> dots;
    private MulctViewAdapter mulctViewAdapter;


    /**
     * These constructors set no content view or pages; only the six-argument constructor does.
     */
    public MulctDialog(@NonNull Context context) {
        super(context);
    }

    public MulctDialog(@NonNull Context context, int theme) {
        super(context, theme);
    }

    protected MulctDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public MulctDialog(@NonNull Context context,LiveRecord liveRecord, String liveRoomId, int audienceSize, InteractionListener mListener, List<MulctItem> presents) {
        super(context,R.style.BottomDialog_v1);
        this.liveRecord = liveRecord;
        this.liveRoomId = liveRoomId;
        this.audienceSize = audienceSize;
        // The content view must be set before setVp runs, since setVp looks up the pager and the
        // dot container with findViewById.
        setContentView(R.layout.present_dialog);// 初始化拉伸内容布局
        this.context=context;
        this.mListener=mListener;
        this.presents=presents;
        setVp(mListener,presents);

    }


    /**
     * Jumps back to the first page; this relies on vp, which only setVp assigns.
     */
    public void setCurrentItem(){
        vp.setCurrentItem(0);
    }

    /**
     * Splits the list into pages of nine. With 20 items, 20 % 9 = 2, so there are 3 pages holding
     * items 0–8, 9–17 and 18–19; with 18 items the remainder is 0 and there are 2 full pages. A
     * null list leaves the dialog without pages, and an empty one yields zero pages and no dots.
     */
    private void setVp(InteractionListener listener, List<MulctItem> list) {
        if(list==null){
           return;
        }
        int size = list.size();
        int allPageAmount;//总页数
        int rowSize=9;//每页条目数
        int lastPageIndex=size%rowSize;//最后一页有多少条目

        if(size%rowSize>0){
            allPageAmount = size/rowSize+1;
        }else{
            allPageAmount = size/rowSize;
        }

        List<RecyclerView> fragmentList = new ArrayList<>();
        for (int i = 1; i <= allPageAmount; i++) {
            RecyclerView view = new RecyclerView(context);
            view.setLayoutManager(new GridLayoutManager(context, 3));
            // Each page gets a subList view of the original list and its own adapter. The branches
            // differ only in the end index used for a last page that is partly filled.
            if(lastPageIndex==0){
                List<MulctItem> list1 = list.subList((i - 1) * rowSize, rowSize * i);
                mulctViewAdapter = new MulctViewAdapter(context, list1);
                view.setAdapter(mulctViewAdapter);
                fragmentList.add(view);
                // mulctViewAdapter is overwritten for each page, so setOnClick must run right
                // after each assignment to attach the click handler to that page's adapter.
                setOnClick();
            }else {
                if(i==allPageAmount){
                    List<MulctItem> lastList = list.subList((i - 1) * rowSize, size);
                    mulctViewAdapter = new MulctViewAdapter(context, lastList);
                    view.setAdapter(mulctViewAdapter);
                    fragmentList.add(view);
                    setOnClick();
                }else{
                    List<MulctItem> list2 = list.subList((i - 1) * rowSize, rowSize * i);
                    mulctViewAdapter = new MulctViewAdapter(context, list2);
                    view.setAdapter(mulctViewAdapter);
                    fragmentList.add(view);
                    setOnClick();
                }
            }

        }
        vp =  findViewById(R.id.vp);
        PresentAdapter adapter = new PresentAdapter(context, fragmentList);
        vp.setAdapter(adapter);

        LinearLayout dotLayout = findViewById(R.id.dot);
        dots = new ArrayList<>();
        // Dots are added one per page in page order, so a dot's index matches the page position
        // that onPageSelected receives.
        for (int i = 1; i <= allPageAmount; i++) {
            ImageView dot = new ImageView(context);
            dot.setImageResource(R.drawable.checked02);
            dot.setMaxWidth(10);
            dot.setMaxHeight(10);
            dots.add(dot);
            dotLayout.addView(dot);
        }

        // The first page is shown first, so its dot starts out checked.
        if(!dots.isEmpty()){
            ImageView dot = dots.get(0);
            dot.setImageResource(R.drawable.checked01);
        }

        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < dots.size(); i++) {
                    //dot就是一个个点
                    ImageView dot = dots.get(i);
                    //如果i等于position，就说明当前划到了这一页，标记对应的小点，否则恢复原样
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

    private void setOnClick() {

        mulctViewAdapter.setOnItemClickListent(new MulctViewAdapter.OnItemClickListener() {
            @Override
            public void onClick(MulctItem present) {
                // The amount is taken when the item is tapped; mulct runs only once PayUtils
                // reports that a pay password is ready.
                double finalMoney = present.getAmount();
                new PayUtils(finalMoney,context, new PayUtils.InteractionListener() {
                    @Override
                    public void onPrepareComplete(String payPassword) {
                        mulct(finalMoney,payPassword);
                    }
                });
            }
        });
    }

    /**
     * Sends the request only when the network is up and a live record is present; without a live
     * record it returns silently.
     */
    private void mulct(double money,String payPassword) {
        if(!Helper.getInstance().isNetworkConnected()){
            Toast.makeText(context,context.getString(R.string.network_anomalies), Toast.LENGTH_SHORT).show();
            return;
        }

        if(liveRecord==null){
            return;
        }
        // The Mulct combines the amount with the anchor id, record id, room id and audience size
        // given at construction. The same object is passed to the listener on success.
        Mulct mulct=new Mulct();
        mulct.setAmount(money);
        mulct.settId(liveRecord.getAnchorId());
        mulct.setrId(liveRecord.getId());
        mulct.setlId(liveRoomId);
        mulct.setAudienceSize(audienceSize);

        Map<String,Object> paramsMap=new HashMap<>();
        paramsMap.put("mulct",mulct);
        paramsMap.put("payPassword",payPassword);

        RetrofitManager
                .getInstance().createRequest(LiveService.class)
                .mulct(paramsMap)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        CommonResult body = response.body();
                        // An HTTP failure or an empty body is only logged; the user sees nothing.
                        if(!response.isSuccessful()||body==null){
                            Log.e(TAG, "点踩出错:"+response.code() );
                            return;
                        }
                        // Known error codes are shown as a Snackbar on the pager; any other code
                        // is only logged.
                        if(body.isError()){
                            Log.e(TAG, "点踩出错:"+body.getErrMsg());
                            int code = body.getCode();
                            switch (code){
                                case Constant.TOKEN_INVALID:
                                    showToast(vp,getContext().getString(R.string.login_expire));
                                    break;
                                case Constant.GET_LOCK_FAIL:
                                     showToast(vp,getContext().getString(R.string.system_busy));
                                     break;
                                case Constant.BALANCE_NOT_ENOUGH:
                                    showToast(vp,getContext().getString(R.string.balance_not_enough_to_recharge));
                                    break;
                            }

                            return;
                        }
                        // On success the data is read as a JSON object holding progress and the
                        // new balance. The balance is stored before the listener is told.
                        JSONObject data = (JSONObject) body.getData();
                        Integer progress = data.getInteger("progress");
                        double userBalance = data.getDouble("balance");
                        UserProfileManager.getInstance().setUserBalance(userBalance);
                        Log.d(TAG, "点踩完成 余额："+userBalance);
                        if(mListener!=null){
                            mListener.onMulctSuccess(mulct,progress);
                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        // Network or conversion failures are only logged.
                        Log.e(TAG, "onFailure: "+t.getMessage() );
                    }
                });
    }


    /**
     * Compares the stored balance with the given amount. When the balance is short, it shows an
     * alert and returns false without waiting for the user; the alert's confirm button creates a
     * recharge fragment whose success callback stores the new balance and dismisses it. Otherwise
     * it returns true.
     */
    private boolean isBalanceEnough(double buyState){
        double userBalance = UserProfileManager.getInstance().getUserBalance();
        Log.d(TAG, "当前余额："+userBalance);
        if(userBalance<buyState){
            AlertDialog.Builder builder=new AlertDialog.Builder(getContext());
            builder.setTitle("提醒");
            builder.setMessage(R.string.balance_not_enough_to_recharge);
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RechargeDialogFragment rechargeDialogFragment=RechargeDialogFragment.newInstance();
                    rechargeDialogFragment.setOnFragmentInteractionListener(new RechargeDialogFragment.OnFragmentInteractionListener() {
                        @Override
                        public void onRechargeSuccess(Double money) {
                            UserProfileManager.getInstance().setUserBalance(money);
                            rechargeDialogFragment.dismiss();
                        }

                        @Override
                        public void showToast(String text) {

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
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            return false;
        }
        return true;
    }


    /**
     * A Snackbar needs an anchor view, and the pager serves as that anchor.
     */
    private void showToast(View view, String text) {
        Snackbar.make(view, text, Snackbar.LENGTH_LONG).show();
    }

    /**
     * onMulctSuccess receives the Mulct that was sent and the progress value from the server's
     * reply.
     */
    public interface InteractionListener{
        void onMulctSuccess(Mulct mulct, Integer progress);
        void showToast(String text);
    }


}
