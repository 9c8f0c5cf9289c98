/*
 * Shows the detail screen for one activity and lets the user join it, pay for it, leave it, save
 * it, share it and get directions to it. The topic comes from a view model shared with the hosting
 * activity. Each time that topic is emitted, the observer re-runs initView, sets up the map marker
 * and, for a signed-in user, calls loadData. loadData asks the server whether this user has joined
 * or saved the topic and sets the join button and star from the answer. Joining, payment events
 * and leaving all end in a delayed mViewModel.getTopic(), which re-runs this whole path. A
 * location listener fills in the distance text, and each map lifecycle call is passed on to
 * mapView.
 */
package com.ralneria.coolplay.activity.ui.topic;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.bm.library.Info;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.MyApplication;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.LoginActivity;
import com.ralneria.coolplay.activity.MainActivity;
import com.ralneria.coolplay.activity.UserProfileActivity;
import com.ralneria.coolplay.adapter.TopicPictureAdapter;
import com.ralneria.coolplay.adapter.TopicPictureGridAdapter;
import com.ralneria.coolplay.constant.ActivityConstant;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.CommonResult1;
import com.ralneria.coolplay.domain.JoinBean;
import com.ralneria.coolplay.domain.MyFile;
import com.ralneria.coolplay.domain.MyLocation;
import com.ralneria.coolplay.domain.RefundInfo;
import com.ralneria.coolplay.domain.Topic;
import com.ralneria.coolplay.event.PayEvent;
import com.ralneria.coolplay.fragment.BaseFragment;
import com.ralneria.coolplay.http.HttpCallBack;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.map.LocationUtil;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.pay.AliPay;
import com.ralneria.coolplay.pay.WxPay;
import com.ralneria.coolplay.service.ActivityService;
import com.ralneria.coolplay.utils.GlideLoadUtils;
import com.ralneria.coolplay.utils.IMThumbnailUtils;
import com.ralneria.coolplay.utils.PermissionsUtils;
import com.ralneria.coolplay.utils.Utils;
import com.ralneria.coolplay.utils.WxShareUtils;
import com.ralneria.coolplay.widget.ActivityDescDialog;
import com.ralneria.coolplay.widget.BottomDialog;
import com.ralneria.coolplay.widget.ConfirmDialog;
import com.ralneria.coolplay.widget.FullScreenShowFilePageView;
import com.ralneria.coolplay.widget.PayChannelSelectDialog;
import com.ralneria.coolplay.widget.RefundInfoDialog;
import com.ralneria.coolplay.widget.ShareChannelSelectDialog;
import com.smarx.notchlib.INotchScreen;
import com.smarx.notchlib.NotchScreenManager;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The four interfaces connect this fragment to the picture adapter, the full-screen viewer (its
 * photo geometry) and LocationUtil (position updates, which feed setupDistance).
 */
public class TopicFragment extends BaseFragment implements TopicPictureGridAdapter.InteractionListener, FullScreenShowFilePageView.GetPhotoViewInfoListener, TopicPictureAdapter.CallBack, LocationUtil.LocationListener {

  private static final String TAG = "TopicFragment";

  /**
   * The view model is scoped to the activity, so its topic field always holds the latest fetched
   * topic. Click handlers read mViewModel.topic at tap time, so they see data from the last fetch,
   * not data captured when the handler was made.
   */
  private TopicViewModel mViewModel;

  /**
   * This flag is written from the server's answer in loadData, set to true in paySuccess and set
   * to false in cancelActivity. The join button reads it to choose between the leave (refund) path
   * and the join path.
   */
  private boolean hadJoin;//是否已加入活动
  /**
   * This flag changes only after the server confirms an add or cancel, or when loadData reports
   * the saved state. Until a reply arrives, another tap sends the same request again.
   */
  private boolean hadCollection;

  @BindView(R.id.iv_back)
  ImageView iv_back;
  @BindView(R.id.iv_share)
  View iv_share;
  @BindView(R.id.tv_title)
  TextView tv_title;
  @BindView(R.id.map_view)
  TextureMapView mapView;
  @BindView(R.id.cl_title_bar)
  View cl_titleBar;

  @BindView(R.id.iv_avatar)
  ImageView iv_avatar;
  @BindView(R.id.tv_username)
  TextView tv_username;
  @BindView(R.id.tv_location)
  TextView tv_location;
  @BindView(R.id.tv_address)
  TextView tv_address;
  @BindView(R.id.tv_distance)
  TextView tv_distance;
  @BindView(R.id.ll_out_time)
  View ll_outTime;//最晚退出时间
  @BindView(R.id.tv_out_forbid_time)
  TextView tv_outForbidTime;

  /**
   * A new adapter is built on every initView run. shareTopic checks it for null because the share
   * button can be tapped before the first topic arrives.
   */
  private TopicPictureAdapter adapter;
  @BindView(R.id.rv_picture)
  ViewPager rv_picture;
  @BindView(R.id.tv_picture_count)
  TextView tv_pictureCount;
  @BindView(R.id.tv_content)
  TextView tv_content;

  @BindView(R.id.ll_add_collection)
  View ll_addCollection;
  @BindView(R.id.iv_favorite)
  ImageView iv_favorite;

  @BindView(R.id.tv_join_number)
  TextView tv_joinNumber;

  @BindView(R.id.tv_start_time)
  TextView tv_startTime;

  @BindView(R.id.tv_cost)
  TextView tv_cost;
  @BindView(R.id.iv_menu)
  ImageView iv_menu;
  @BindView(R.id.ll_refund)
  ViewGroup ll_refund;
  @BindView(R.id.iv_navi)
  ImageView iv_navi;

  @BindView(R.id.btn_join)
  TextView btn_join;
  @BindView(R.id.iv_content_more)
  ImageView iv_contentMore;
  @BindView(R.id.tv_created)
  TextView tv_created;
  /**
   * The map is taken once from mapView in onCreateView. showMap adds a marker to it on each call.
   */
  private AMap map;

  @BindView(R.id.big_picture_page_view)
  FullScreenShowFilePageView fullScreenShowFilePageView;
  @BindView(R.id.status_bar)
  View statusBar;

  /**
   * This takes no arguments. The topic is read from the activity-scoped view model, not from
   * fragment arguments.
   */
  public static TopicFragment newInstance() {
    return new TopicFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
      ViewGroup container, Bundle savedInstanceState) {
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    View view = inflater.inflate(R.layout.topic_fragment, container, false);
    // Binding must come before mapView.onCreate, because the mapView field is only set by
    // ButterKnife here.
    ButterKnife.bind(this, view);
    // The map view must receive every lifecycle call. This onCreate pairs with onResume, onPause,
    // onSaveInstanceState and onDestroyView below.
    mapView.onCreate(savedInstanceState);

    map = mapView.getMap();
    // If MainActivity is already in the app's activity list, finishing returns to it. Otherwise it
    // is started in place of this screen so back never leaves the app with no main screen.
    iv_back.setOnClickListener(v -> {
      if (MyApplication.getInstance()
          .containsActivity(MainActivity.class)) {
        getActivity().finish();
      } else {
        startActivity(new Intent(mContext, MainActivity.class));
        getActivity().finish();
      }

    });
    return view;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    mViewModel = ViewModelProviders.of(getActivity()).get(TopicViewModel.class);

    // Registered here and unregistered in onDestroy. Pay results come back as a PayEvent delivered
    // to paySuccess on the main thread.
    EventBus.getDefault().register(this);
    // Position updates go to locationSuccess. The listener is cleared in onDestroy.
    LocationUtil.getInstance().setLocationListener(this);

    // This starts the fetch. The observer added on the next line still gets the result, because
    // LiveData delivers the latest value to an observer once its owner is active.
    mViewModel.getTopic();
    // The observer runs again after each getTopic() call from joining, paying or leaving. Each
    // time, views and click listeners are rebound to the newly emitted topic.
    mViewModel.topicMutableLiveData.observe(this, topic -> {
      if (topic == null) {
        return;
      }
      initView(topic);
      tv_joinNumber.setText(String
          .format("%d/%d人", topic.getNumberOfJoin(),
              topic.getLimitOfNumber()));

      // If the current user published this topic, the join count is highlighted. Only that user
      // can open the join list from it (see the listener below).
      if (mViewModel.topic.getUser().getuId().equals(UserProfileManager.getInstance().getUserID())) {
        tv_joinNumber.setBackgroundResource(R.drawable.kw_bg_round_corner_scarlet);
      }
      // All three views open the same navigation-app chooser for this topic.
      tv_address.setOnClickListener(v -> location(topic));
      tv_distance.setOnClickListener(v -> location(topic));
      iv_navi.setOnClickListener(v -> location(topic));
      tv_address.setText(topic.getLocate());
      tv_location.setText(topic.getAddress());
      tv_username.setText(topic.getUser().getNickname());
      GlideLoadUtils.glideLoadCirclePicture(getContext(), topic.getUser().getAvatar(),
          iv_avatar);
      // showMap centres the camera on the topic's coordinates each time a topic is emitted.
      showMap(topic.getLatitude(), topic.getLongitude());
      // A signed-in user's button state waits for loadData. A guest's state depends only on
      // whether the topic has expired. An enabled button then sends a guest to login from the
      // btn_join handler.
      if (Helper.getInstance().isLoggedIn()) {
        loadData();
      } else {
        if (topic.getStatus() == ActivityConstant.TOPIC_STATUS_EXPIRED) {
          btn_join.setEnabled(false);
          canNotJoin("活动已过期");
        } else {
          btn_join.setEnabled(true);
          canJoin();
        }
      }
    });

    // Taps from anyone but the publisher are ignored, so only the publisher reaches the join list.
    tv_joinNumber.setOnClickListener(v -> {
      if (!mViewModel.topic.getUser().getuId()
          .equals(UserProfileManager.getInstance().getUserID())) {
        return;
      }
      TopicJoinActivity.startActivity(mContext, mViewModel.topic);
    });

    // Both share choices go to shareTopic with a built title and description. They differ only in
    // the scene value, 1 or 0, which is passed on to WxShareUtils.shareWeb.
    iv_share.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            ShareChannelSelectDialog dialog = new ShareChannelSelectDialog(mContext,
                new ShareChannelSelectDialog.InteractionListener() {
                  @Override
                  public void weChatFriend() {
                    String title = "【" + mViewModel.topic.getTitle() + "】一起来参与这个活动吧!";
                    String describe = mViewModel.topic.getDescription();
                    //朋友圈
                    shareTopic(1, title, describe);
                  }

                  @Override
                  public void weChat() {
                    String title = "我在叽喳活动上发现一个有趣的活动，一起来参与吧!";
                    String describe = mViewModel.topic.getTitle();
                    //会话
                    shareTopic(0, title, describe);
                  }
                });
            dialog.show();
          }
        });

    //更多
    iv_contentMore.setOnClickListener(v -> {
      Log.e(TAG, "onActivityCreated: " + tv_content.getRotation());
      // The collapsed state is detected only by the exact value 4, so changing the collapsed line
      // count means changing both the check and the reset below. The arrow turns to 90 when
      // expanded and -90 when collapsed.
      if (tv_content.getMaxLines() == 4) {
        tv_content.setMaxLines(Integer.MAX_VALUE);
        iv_contentMore.setRotation(90);
      } else {
        tv_content.setMaxLines(4);
        iv_contentMore.setRotation(-90);
      }
    });
  }

  /**
   * Builds the share thumbnail from the picture adapter's current bitmap, encoded as JPEG. If
   * there is no adapter or no bitmap, null bytes are passed and the share has no image.
   */
  private void shareTopic(int scene, String title, String describe) {

    Bitmap bmp = null;
    if (adapter != null) {
      bmp = adapter.getBitmap();
    }
    byte[] bytes = null;
    if (bmp != null) {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
      // getByteCount is the in-memory pixel size, not the JPEG size, so the threshold test below
      // is applied to that figure.
      float length = bmp.getByteCount();
      bytes = baos.toByteArray();
      Log.e(TAG, "getByteCount: 尺寸" + length);
      Log.e(TAG, "getByteCount: data" + bytes.length);
       // For example, a 200×200 ARGB_8888 bitmap takes 200×200×4 = 160000 bytes, which is more
       // than 32×1024 = 32768. It is therefore re-encoded by IMThumbnailUtils with a 31500-byte
       // target.
       if(length > 32*1024){//32K是阀值
         bytes = IMThumbnailUtils.compressByQuality(bmp, 31500L, false);//压缩 31.5kb
         Log.e(TAG, "shareTopic: 压缩后" + bytes.length);
       }
    }
    // The shared link carries only the activity id, so the page it opens is chosen from that id.
    String webPageUrl = "https://share.example/content?activity_id=" + mViewModel.topic
        .getActivityId() + "&env=production";
    WxShareUtils.shareWeb(mContext, "YOUR_WX_APP_ID", webPageUrl, title, describe, bytes, scene);
  }

  /**
   * Runs on every topic emission. It overwrites text and replaces listeners, so it is safe to call
   * repeatedly for the same views.
   */
  private void initView(Topic topic) {

    // The observer already skips null, but this guard keeps the method safe for other callers.
    if (topic == null) {
      return;
    }
    // The menu icon and the refund row open the same explanation dialog.
    iv_menu.setOnClickListener(v -> {
      ActivityDescDialog dialog = new ActivityDescDialog(mContext, getString(R.string.activity_out_desc));
      dialog.show();
    });

    // Cost is stored in hundredths (see the 0.01 factor below), so zero means free and the refund
    // row is hidden.
    if (topic.getCost() == 0) {
      ll_refund.setVisibility(View.GONE);
    } else {
      ll_refund.setOnClickListener(v -> {
        ActivityDescDialog dialog = new ActivityDescDialog(mContext, getString(R.string.activity_out_desc));
        dialog.show();
      });
    }

    tv_created.setText(topic.getCreatedAt());//创建时间
    tv_title.setText(topic.getTitle());
    // The line count is known only after layout. The listener is added before the text is set, so
    // it measures the new text, and it removes itself so it runs once per initView. The more arrow
    // appears only when the text needs more lines than the current limit.
    tv_content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        Log.e(TAG, "onGlobalLayout: "+ tv_content.getLineCount());
        if(tv_content.getLineCount()>tv_content.getMaxLines()){
          iv_contentMore.setVisibility(View.VISIBLE);
        }
        tv_content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
      }
    });
    tv_content.setText(topic.getDescription());

    //活动开始时间
    tv_startTime.setText(topic.getStartTime());

    //活动开始前最晚退出
    if (!TextUtils.isEmpty(topic.forbidExitAt)) {
      // The field is read directly. A null or empty value hides the whole latest-exit row instead
      // of showing a blank time.
      tv_outForbidTime.setText(topic.forbidExitAt);
      ll_outTime.setOnClickListener(v -> {
        new ConfirmDialog(mContext, "活动开始前最晚退出时间", "超过此时间退出活动，将不予退款，请谨慎参加活动，详情请阅读退款说明", "知道了", "", false).show();
      });
    } else {
      ll_outTime.setVisibility(View.GONE);
    }

    tv_joinNumber.setText(String.format("%d/%d人", topic.getNumberOfJoin(), topic
        .getLimitOfNumber()));
    // The stored cost is multiplied by 0.01 before formatting, so a cost of 1250 is passed to
    // Utils.moneyFormat as 12.5.
    tv_cost.setText(Utils.moneyFormat(0.01 * topic.getCost()));

    // The counter starts at position 1 of the list size. An empty list shows "1/0".
    List<String> picture = topic.getPicture();
    tv_pictureCount.setText("1/" + picture.size());
    adapter = new TopicPictureAdapter(getContext(), picture);
    adapter.setCallBack(this);
    rv_picture.setAdapter(adapter);

    // A refetch runs this again, so the last topic's page listener goes first.
    rv_picture.clearOnPageChangeListeners();
    rv_picture.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageSelected(int i) {
        // The index starts at zero and the int addition runs before the string join. For example,
        // page 2 of 5 pictures gives 2 + 1 = 3, shown as "3/5".
        tv_pictureCount.setText(i + 1 + "/" + picture.size());
      }

      @Override
      public void onPageScrolled(int i, float v, int i1) {

      }

      @Override
      public void onPageScrollStateChanged(int i) {

      }
    });

    // Order of checks: a guest goes to login first, then a joined user goes to the refund/leave
    // flow, then a paid topic asks for a payment channel, and a free topic joins directly.
    btn_join.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (!Helper.getInstance().isLoggedIn()) {
          LoginActivity.startActivity(getContext(), false);
          return;
        }
        // Leaving takes two requests. First the refund details are fetched and shown, and
        // cancelActivity runs only if the dialog is confirmed.
        if (hadJoin) {
          getRefundInfo();
        } else if (topic.getCost() != 0) {//收费
          PayChannelSelectDialog dialog = new PayChannelSelectDialog(mContext, new PayChannelSelectDialog.InteractionListener() {
            @Override
            public void aliPay() {
              joinActivity("alipay");
            }

            @Override
            public void weChatPay() {
              joinActivity("wepay");
            }
          });
          dialog.show();
        } else {
          joinActivity("alipay");
        }
      }
    });

    // The toggle follows hadCollection, which changes only when the server confirms.
    ll_addCollection.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (!Helper.getInstance().isLoggedIn()) {
              LoginActivity.startActivity(mContext, false);
              return;
            }
            if (hadCollection) {
              cancelCollection();
            } else {
              addCollection();
            }
          }
        });
    // The notch result arrives in a callback. A notched screen hides the status-bar spacer.
    // Otherwise the spacer is set to the status bar height, unless that height is zero.
    NotchScreenManager.getInstance().getNotchInfo(getActivity(), new INotchScreen.NotchScreenCallback() {
      @Override
      public void onResult(INotchScreen.NotchScreenInfo notchScreenInfo) {

        boolean hasNotch = notchScreenInfo.hasNotch;
        Log.i(TAG, "Is this screen notch? " + hasNotch);

        if (hasNotch) {
          statusBar.setVisibility(View.GONE);
        } else {
          setupStartBar();
          int height = Utils.getStatusBarHeight(getActivity());
          if (height != 0) {
            ViewGroup.LayoutParams params = statusBar.getLayoutParams();
            params.height = height;
            statusBar.setLayoutParams(params);
          }
        }
        // The full-screen viewer gets its own list built from the same picture URLs as the pager,
        // so an index means the same picture in both.
        List<MyFile> myFiles = new ArrayList<>();
        for (String url : picture) {
          MyFile myFile = new MyFile(url, 0, 2);
          myFiles.add(myFile);
        }
        fullScreenShowFilePageView.init(myFiles, TopicFragment.this, hasNotch);

        // Paging in the full-screen viewer moves the small pager to the same index without
        // animation, so the two stay in step when the viewer closes.
        fullScreenShowFilePageView.setCallBack(new FullScreenShowFilePageView.CallBack() {
          @Override
          public void onPageChange(Integer index) {
            rv_picture.setCurrentItem(index, false);
          }
        });
      }

    });

    // The avatar and the title bar both open the publisher's profile.
    iv_avatar.setOnClickListener(v -> UserProfileActivity.startActivity(mContext, topic.getUser()));
    cl_titleBar.setOnClickListener(v -> UserProfileActivity.startActivity(mContext, topic.getUser()));
  }


  /**
   * Longitude is passed before latitude, matching the parameter order of showSelectNaviDialog,
   * which is the reverse of showMap's order.
   */
  private void location(Topic topic) {
    showSelectNaviDialog(topic.getLongitude(), topic.getLatitude(), getAddress(topic));
  }

  /**
   * A server error is only logged, and a network failure is ignored. In both cases hadCollection
   * and the star keep their previous values.
   */
  private void addCollection() {
    RetrofitManager.getInstance().createRequest(ActivityService.class)
        .addCollection(UserProfileManager.getInstance().getUserID(),
            mViewModel.topic.getActivityId())
        .enqueue(new Callback<CommonResult>() {
          @Override
          public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
            CommonResult commonResult = response.body();
            if (response.isSuccessful() && commonResult != null) {
              if (commonResult.isError()) {
                Log.e(TAG, "onResponse: " + commonResult.getErrMsg());
                return;
              }
              hadCollection = true;
              showToast_v1("添加收藏完成");
              iv_favorite
                  .setImageResource(R.drawable.kw_star_orange);
            } else {
              Log.e(TAG, "onResponse: " + response.message());
            }
          }

          @Override
          public void onFailure(Call<CommonResult> call, Throwable t) {
          }
        });
  }

  /**
   * Same flow as addCollection in reverse. On success the flag is cleared and the star icon reset,
   * with no toast.
   */
  private void cancelCollection() {
    RetrofitManager.getInstance().createRequest(ActivityService.class)
        .cancelCollection(UserProfileManager.getInstance().getUserID(),
            mViewModel.topic.getActivityId())
        .enqueue(new Callback<CommonResult>() {
          @Override
          public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
            CommonResult commonResult = response.body();
            if (response.isSuccessful() && commonResult != null) {
              if (commonResult.isError()) {
                Log.e(TAG, "onResponse: " + commonResult.getErrMsg());
                return;
              }
              hadCollection = false;
              iv_favorite
                  .setImageResource(R.drawable.star);
            } else {
              Log.e(TAG, "onResponse: " + response.message());
            }
          }

          @Override
          public void onFailure(Call<CommonResult> call, Throwable t) {
          }
        });
  }

  /**
   * Asks the server whether this user has joined and saved the topic. The answer sets hadJoin and
   * hadCollection and restyles the join button and star.
   */
  private void loadData() {
    RetrofitManager.getInstance().createRequest(ActivityService.class)
        .validateJoinActivity(mViewModel.topic.getActivityId(),
            UserProfileManager.getInstance().getUserID())
        .enqueue(new Callback<CommonResult1<JoinBean>>() {
          @Override
          public void onResponse(Call<CommonResult1<JoinBean>> call,
              Response<CommonResult1<JoinBean>> response) {
            CommonResult1<JoinBean> commonResult = response.body();
            if (response.isSuccessful() && commonResult != null) {
              if (commonResult.isError()) {
                Log.e(TAG, "onResponse: " + commonResult.getErrMsg());
                return;
              }
              JoinBean validateElseBean = commonResult.getData();

              // This value overrides any earlier guess, such as the true set by paySuccess before
              // this refresh.
              hadJoin = validateElseBean.isJoin();//刷新界面
              // The publisher check comes first, so a publisher never sees join or leave labels.
              // Only the text and colour change on this branch.
              if(mViewModel.topic.getUser().getuId().equals(UserProfileManager.getInstance().getUserID())){
                btn_join.setText("本人发布的活动");
                btn_join.setTextColor(getResources().getColor(R.color.color999999,null));
              }else if (hadJoin) {
                if (mViewModel.topic.getStatus() == ActivityConstant.TOPIC_STATUS_EXPIRED) {//过期了不能再次退出了
                  btn_join.setEnabled(false);
                  canNotJoin("已参加");
                } else {
                  // Joined and not expired: the button stays enabled with the leave label. A tap
                  // then takes the hadJoin path to the refund dialog.
                  btn_join.setEnabled(true);
                  canNotJoin("退出活动");
                }
              } else {
                if (mViewModel.topic.getStatus() == ActivityConstant.TOPIC_STATUS_EXPIRED) {
                  btn_join.setEnabled(false);
                  canNotJoin("活动已过期");
                } else {
                  btn_join.setEnabled(true);
                  canJoin();
                }
              }

              // The star has three possible looks in this file: orange when saved, this black icon
              // when loadData reports not saved, and a different drawable after cancelCollection.
              hadCollection = validateElseBean.isCollect();

              if (hadCollection) {
                iv_favorite
                    .setImageResource(R.drawable.kw_star_orange);
              } else {
                iv_favorite
                    .setImageResource(R.drawable.kw_star_black);
              }
            } else {
              Log.e(TAG, "onResponse: " + response.message());
            }
          }

          // On failure the button keeps whatever state the observer last gave it.
          @Override
          public void onFailure(Call<CommonResult1<JoinBean>> call, Throwable t) {
            Log.e(TAG, "onFailure: " + t.getMessage());
            showToast_v1("活动状态加载失败，请稍后重试");
          }
        });
  }

  private void showPayChannelDialog() {

    List<String> data = new ArrayList<>();
    data.add("微信支付");
    data.add("支付宝支付");

    BottomDialog dialog = new BottomDialog(getContext(), data,
        new BottomDialog.InteractionListener() {
          @Override
          public void onDialogItemViewClick(int position, String text) {
            if (position == 0) {
              joinActivity("wepay");
            } else if (position == 1) {
              joinActivity("alipay");
            }
          }
        });
    dialog.show();
  }

  /**
   * Sends the chosen pay method and the platform as extra parameters. The reply's data object
   * decides the next step. A "not_pay" key means the join is already done. Otherwise the reply
   * carries the details for an app payment, whose result comes back later through paySuccess.
   */
  private void joinActivity(String payMethod) {
    Map<String, String> map = new HashMap<>();
    map.put("pay_method", payMethod);
    map.put("platform", "android");
    RetrofitManager.getInstance().createRequest(ActivityService.class)
        .joinActivity(mViewModel.topic.getActivityId(),
            UserProfileManager.getInstance().getUserID(), map)
        .enqueue(new Callback<CommonResult>() {
          @Override
          public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
            CommonResult commonResult = response.body();
            if (response.isSuccessful() && commonResult != null) {
              if (commonResult.isError()) {
                Log.e(TAG, "onResponse: " + commonResult.getErrMsg());
                showToast_v1(commonResult.getErrMsg());
                return;
              }

              // The data is read as a fastjson JSONObject, so the reply body must be parsed into
              // that type for this cast to work.
              JSONObject data = (JSONObject) commonResult.getData();

              if (data.containsKey("not_pay")) {//免费
                showToast_v1("加入成功");
                // A refetch half a second later re-runs the observer, which calls loadData and
                // shows the new joined state and count.
                btn_join.postDelayed(new Runnable() {
                  @Override
                  public void run() {
                    mViewModel.getTopic();
                  }
                }, 500);
              } else {
                //需要支付
                if (payMethod == "alipay") {
                  AliPay aliPay = new AliPay(getActivity());
                  aliPay.apy(data.getString("pay_url"));
                } else {
                  WxPay wxPay = new WxPay();
                  wxPay.pay(data.getString("appid"),
                      data.getString("partnerid"),
                      data.getString("prepayid"),
                      data.getString("noncestr"),
                      data.getString("timestamp"),
                      data.getString("sign"),
                      mContext);
                }
              }
            } else {
              Log.e(TAG, "onResponse: " + response.message());
            }
          }

          @Override
          public void onFailure(Call<CommonResult> call, Throwable t) {
            Log.e(TAG, "onFailure: " + t.getMessage());
            showToast_v1("加入失败，请检查网络后重试");
          }
        });
  }

  /**
   * Only the look is greyed here. The caller sets enabled, so a greyed button can still be
   * tappable, as with the leave label.
   */
  private void canNotJoin(String text) {
    btn_join.setText(text);
    btn_join.setBackgroundResource(R.drawable.tx_btn_bg_enable_false);
    btn_join.setTextColor(getResources().getColor(R.color.color999999,null));
  }

  /**
   * The caller must enable the button. This sets only the label and the active style.
   */
  private void canJoin() {
    btn_join.setText(getString(R.string.join_activity));
    btn_join.setBackgroundResource(R.drawable.tx_btn_bg_enable_true);
    btn_join.setTextColor(getResources().getColor(R.color.white,null));
  }

  //退出活动

  private void cancelActivity() {

    // The progress dialog is hidden in both the success and error callbacks.
    showProgressDialog("正在退出活动");

    RetrofitManager.getInstance().createRequest(ActivityService.class)
        .cancelJoinActivity(mViewModel.topic.getActivityId(),
            UserProfileManager.getInstance().getUserID())
        .enqueue(new HttpCallBack() {
          @Override
          public void onSuccess(Object data) {
            hideProgressDialog();
            showToast("退出完成");
            // hadJoin is cleared at once so the button turns to join right away. The delayed
            // refetch then reloads the server's view.
            hadJoin = false;
            btn_join.postDelayed(new Runnable() {
              @Override
              public void run() {
                mViewModel.getTopic();
              }
            }, 500);
          }

          @Override
          public void onError(int code, String msg) {
            hideProgressDialog();
            showToast(msg);
          }
        });
  }

  /**
   * No progress dialog is shown while this request runs. Confirming the refund dialog is the only
   * way to reach cancelActivity.
   */
  private void getRefundInfo() {
    RetrofitManager.getInstance().createRequest(ActivityService.class)
        .getRefundInfo(mViewModel.topic.getActivityId(),
            UserProfileManager.getInstance().getUserID())
        .enqueue(new HttpCallBack<RefundInfo>() {
          @Override
          public void onSuccess(RefundInfo data) {
            RefundInfoDialog dialog = new RefundInfoDialog(mContext, data, new RefundInfoDialog.InteractionListener() {
              @Override
              public void confirm() {
                cancelActivity();
              }
            });
            dialog.show();
          }

          @Override
          public void onError(int code, String msg) {
            hideProgressDialog();
            showToast(msg);
          }
        });
  }


  /**
   * Turns off the compass, zoom and my-location controls, puts one red marker at the topic, and
   * opens its info window.
   */
  private void showMap(double latitude, double longitude) {
    UiSettings uiSettings = map.getUiSettings();
    uiSettings.setCompassEnabled(false);
    uiSettings.setZoomControlsEnabled(false);
    uiSettings.setMyLocationButtonEnabled(false);

    LatLng latLng = new LatLng(latitude, longitude);
    //初始化地图以某一点为中心点
    CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(
        new CameraPosition(latLng, 18, 30, 30));
    // The CameraPosition values are zoom 18, tilt 30 and bearing 30.
    map.moveCamera(cameraUpdate);

    // Only markers carrying a Topic object get the custom window. It shows the address and opens
    // the navigation chooser when tapped. Returning null leaves other markers with the default
    // window.
    map.setInfoWindowAdapter(new AMap.ImageInfoWindowAdapter() {

      @Override
      public View getInfoWindow(Marker marker) {

        Object object = marker.getObject();

        if (object instanceof Topic) {
          Topic topic = (Topic) object;

          View view2 = LayoutInflater.from(getContext())
              .inflate(R.layout.topic_infowindow_layout_1, null);
          TextView textView2 = view2.findViewById(R.id.tv_title);
          textView2.setText(topic.getAddress());
          textView2.setOnClickListener(v -> location(topic));
          return view2;
        } else {
          return null;
        }
      }

      @Override
      public View getInfoContents(Marker marker) {
        return null;
      }

      @Override
      public long getInfoWindowUpdateTime() {
        // An update time of 0 means the info window view is not refreshed on a timer.
        return 0;
      }
    });
    //添加标记并显示信息窗
    MarkerOptions markerOptions = new MarkerOptions()
        .position(latLng);
    // The marker carries mViewModel.topic, so the info window shows the topic held when showMap
    // ran.
    markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
    Marker marker = map.addMarker(markerOptions);
    marker.setObject(mViewModel.topic);
    marker.showInfoWindow();
  }

  /**
   * Prefers the locate text and falls back to address when locate is empty. The same two fields
   * fill the two address lines in the observer.
   */
  private String getAddress(Topic topic) {
    if (!TextUtils.isEmpty(topic.getLocate())) {
      return topic.getLocate();
    }
    return topic.getAddress();
  }

  /**
   * The chooser lists only navigation apps found installed. The switch matches on item text, so
   * each label here must equal the label added in getMapApk.
   */
  private void showSelectNaviDialog(double longitude, double latitude, String address) {
    List<String> data = getMapApk();
    if (data.size() == 0) {
      showToast("在您手机上暂未找到导航软件...");
      return;
    }
    BottomDialog dialog = new BottomDialog(getContext(), data,
        new BottomDialog.InteractionListener() {
          @Override
          public void onDialogItemViewClick(int position, String itemName) {

            switch (itemName) {
              case "高德地图":
                try {
                  // Only this branch catches a failing startActivity. Here the failure is logged
                  // and the dialog just closes.
                  String uri = "amapuri://route/plan?" + "sourceApplication=" +
                      getResources().getString(R.string.app_name);
                  uri += "&dlat=" + latitude + "&dlon=" + longitude + "&dname=" + Uri.encode(address);
                  uri += "&dev=0" + "&t=0";
                  Intent intent = new Intent("android.intent.action.VIEW");
                  intent.setPackage("com.autonavi.minimap");
                  intent.setData(Uri.parse(uri));
                  startActivity(intent);
                } catch (Exception e) {
                  Log.e(TAG, "onDialogItemViewClick: " + e.getMessage());
                }

                break;
              case "百度地图":
                // The destination is sent as "latitude,longitude", with the coordinate type named
                // in the query.
                String uri =
                    "baidumap://map/direction?coord_type=gcj02" + "&destination=" + latitude + "," + longitude + "&mode=driving";
                Intent intent = new Intent();
                intent.setData(Uri.parse(uri));
                startActivity(intent);
                break;
              case "腾讯地图":

                // The address is URI-encoded so spaces and non-ASCII text survive in the query
                // string.
                String toAddress = Uri.encode(address);
                Intent intent1 = new Intent(Intent.ACTION_VIEW);
                intent1.setPackage("com.tencent.map");
                intent1.setData(Uri.parse(
                    "qqmap://map/routeplan?type=drive&policy=0&referer=YOUR_REFERER&to=" + toAddress
                        + "&tocoord=" + latitude + "," + longitude));
                startActivity(intent1);
                break;
            }

          }
        });
    dialog.show();
  }

  /**
   * Items are always added in the same fixed order, whatever order the packages were installed in.
   */
  private List<String> getMapApk() {
    List<String> data = new ArrayList<>();
    List<String> apks = getApkList(getContext());
    if (apks.contains("com.autonavi.minimap")) {
      data.add("高德地图");
    }
    if (apks.contains("com.baidu.BaiduMap")) {
      data.add("百度地图");
    }
    if (apks.contains("com.tencent.map")) {
      data.add("腾讯地图");
    }
    return data;
  }

  public List<String> getApkList(Context context) {
    PackageManager pm = context.getPackageManager();
    List<PackageInfo> packInfos = pm.getInstalledPackages(0);
    // This collects only package names, so the checks in getMapApk are plain string matches
    // against them.
    List<String> pkgNames = new ArrayList<>();
    if (packInfos != null) {
      for (int i = 0; i < packInfos.size(); i++) {
        String packName = packInfos.get(i).packageName;
        pkgNames.add(packName);
      }
    }
    return pkgNames;
  }

  //订阅方法，当接收到事件的时候，会调用该方法
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void paySuccess(PayEvent event) {

    // The joined state is set before the server confirms. The delayed refetch then calls loadData,
    // which replaces it with the server's answer.
    hadJoin = true;
    //刷新界面
    btn_join.postDelayed(new Runnable() {
      @Override
      public void run() {
        mViewModel.getTopic();
      }
    }, 500);
  }


  @Override
  public void onStart() {
    super.onStart();
    // Both results are ignored. Distance updates depend only on LocationUtil calling
    // locationSuccess.
    String[] permission = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    PermissionsUtils.getInstance()
        .checkPermissions(getActivity(), permission, new PermissionsUtils.IPermissionsResult() {
          @Override
          public void onGranted() {

          }

          @Override
          public void onDenied(List<String> permissions) {

          }
        });
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Saves the map's state so mapView.onCreate can restore it from the same bundle.
    mapView.onSaveInstanceState(outState);
  }

  @Override
  public void onPause() {
    super.onPause();
    mapView.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    mapView.onResume();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // The map view belongs to the view hierarchy, so it is destroyed with the view, matching its
    // onCreate in onCreateView.
    mapView.onDestroy();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Pairs with the EventBus registration and location listener set in onActivityCreated.
    EventBus.getDefault().unregister(this);
    LocationUtil.getInstance().clear(this);
    PermissionsUtils.getInstance().clear();

  }


  @Override
  public void onItemClick(int position, Info imageInfo) {

  }


  /**
   * The index is ignored. The rect info always comes from the current picture adapter.
   */
  @Override
  public Info onGetPhotoViewInfo(int index) {
    return adapter.getImageRectInfo();
  }

  @Override
  public void onLocationFail() {

  }

  @Override
  public void onShowBigPicture(int position, Info info) {

    // The adapter reports the tapped position and its image geometry. The viewer opens at that
    // position, using the geometry for its opening transition.
    fullScreenShowFilePageView.showBigPictures(position, info);
  }

  /**
   * Straight-line distance from the user to the topic. Above 1000 m it shows whole kilometres,
   * truncated, so 2500.7 becomes "2km". Above 1 m it shows whole metres, so 999.9 becomes "999m"
   * and exactly 1000 shows "1000m". Otherwise it shows two decimals, so 0.5 becomes "0.50m".
   */
  private void setupDistance(LatLng latLng, Topic topic) {

    if (latLng == null || topic == null) {
      return;
    }
    LatLng latLng1 = new LatLng(topic.getLatitude(), topic.getLongitude());

    float distance = AMapUtils.calculateLineDistance(latLng, latLng1);
    Log.i(TAG, "setupDistance: 距离：" + distance);
    String distanceText;
    if (distance > 1000) {
      distanceText = (int) (distance / 1000) + "km";
    } else if (distance > 1) {
      distanceText = (int) (distance) + "m";
    } else {
      DecimalFormat df = new DecimalFormat("0.00");
      distanceText = df.format(distance) + "m";
    }

    tv_distance.setText(distanceText);
  }

  /**
   * An update that arrives before the topic is fetched passes a null topic, and setupDistance then
   * returns without changing the text.
   */
  @Override
  public void locationSuccess(MyLocation location) {
    double lat = location.getLatitude();
    double lng = location.getLongitude();
    LatLng latLng = new LatLng(lat, lng);
    setupDistance(latLng, mViewModel.topic);
  }
}
