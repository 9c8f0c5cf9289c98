/*
 * Runs the launch screen: the logo block fades from 30% to full opacity over 1.5 seconds, then a
 * one-second timer counts down before moving on. On a first launch, as recorded by
 * PreferenceManager, the user must confirm a privacy policy dialog before the countdown starts,
 * and confirming stores that the app has been opened and shortens the wait. When the countdown
 * ends, the activity either swaps the logo for a horizontal intro carousel or opens MainActivity
 * and finishes. The carousel pages through four images, marks the current page with a row of dots,
 * and shows a continue button only on the last page.
 */
package com.ralneria.coolplay.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.adapter.PictureAdapter;
import com.ralneria.coolplay.utils.PreferenceManager;
import com.ralneria.coolplay.utils.Utils;
import com.ralneria.coolplay.widget.PrivacyPolicyDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends BaseActivity {
  private TextView versionText;
  private RelativeLayout rootLayout;
  private RecyclerView rv_introduce;
  private LinearLayout ll_logoContainer;
  private LinearLayout ll_dotContainer;
  private Button btnContinue;
  List<String> picturesUrl = new ArrayList<>();

  private int lastSelectItemPosition;
  private PictureAdapter pictureAdapter;
  /**
   * Number of timer ticks to skip before acting. It is static, so its decremented value persists
   * across instances in the same process.
   */
  private static int sleepTime = 2;
  private TimerTask timerTask;
  private boolean isFirstOpenApp;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.em_activity_splash);
    rootLayout = findViewById(R.id.splash_root);
    versionText = findViewById(R.id.tv_version);
    rv_introduce = findViewById(R.id.rv_introduce);
    ll_logoContainer = findViewById(R.id.ll_logo_container);
    ll_dotContainer = findViewById(R.id.ll_dot_container);
    btnContinue = findViewById(R.id.btn_continue);

    AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1f);
    alphaAnimation.setDuration(1500);
    ll_logoContainer.startAnimation(alphaAnimation);
  }

  @Override
  protected void onStart() {
    super.onStart();
    if (PreferenceManager.getInstance().isFirstOpenApp()) {
      showPrivacyPolicyDialog();
    } else {
      startCount();
    }
  }

  private void showPrivacyPolicyDialog() {
    PrivacyPolicyDialog dialog = new PrivacyPolicyDialog(this);
    dialog.setCanceledOnTouchOutside(false);
    // Outside touches are disabled, so only cancelling, for example with Back, reaches this
    // listener, which moves the task to the background without finishing.
    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialogInterface) {
        moveTaskToBack(false);
      }
    });

    dialog.setConfirmListener(new PrivacyPolicyDialog.ConfirmListener() {
      @Override
      public void onConfirmListener() {
        PreferenceManager.getInstance().setIsFirstOpenApp(false);
        // This skips one tick instead of two: the tick at time 0 drops it to 0, and the next tick,
        // about a second later, moves on.
        sleepTime = 1;
        startCount();
      }
    });
    dialog.show();
  }

  private void initRecyclerView() {
    final int normalSize = Utils.dpToPx(15, this);
    PagerSnapHelper pagerSnapHelper = new PagerSnapHelper() {
      @Override
      public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        int targetSnapPosition = super.findTargetSnapPosition(layoutManager, velocityX, velocityY);
        // The snap helper returns a negative value such as RecyclerView.NO_POSITION when it has no
        // target, and such values and indexes past the last picture pass through with the dots
        // left unchanged.
        if (targetSnapPosition < 0 || targetSnapPosition > picturesUrl.size() - 1) {
          return targetSnapPosition;
        }
        //把上一次选中的重置为不选中
        View lastView = ll_dotContainer.getChildAt(lastSelectItemPosition);
        lastView.setBackgroundResource(R.drawable.circle_gray_shape);
        ViewGroup.LayoutParams lp = lastView.getLayoutParams();
        // Width goes back to the 15dp size the dots were created with, and selection changes only
        // the background.
        lp.width = normalSize;
        lastView.setLayoutParams(lp);
        //设置选中的小点view
        lastSelectItemPosition = targetSnapPosition;
        View view = ll_dotContainer.getChildAt(targetSnapPosition);
        if (view == null) {
          return targetSnapPosition;
        }
        view.setBackgroundResource(R.drawable.circle_write_shape);

        // With four pictures, the button shows only at index 3 and is hidden again when the user
        // snaps back to any earlier page.
        if (targetSnapPosition == picturesUrl.size() - 1) {
          btnContinue.setVisibility(View.VISIBLE);
        } else {
          btnContinue.setVisibility(View.GONE);
        }
        return targetSnapPosition;
      }
    };
    pagerSnapHelper.attachToRecyclerView(rv_introduce);
    //加入图片
    picturesUrl.add("https://assets.example/intro_01.png");
    picturesUrl.add("https://assets.example/intro_02.png");
    picturesUrl.add("https://assets.example/intro_03.png");
    picturesUrl.add("https://assets.example/intro_04.png");

    //创建点
    for (int i = 0; i < picturesUrl.size(); i++) {
      View view = new View(this);
      if (i == 0) {
        view.setBackgroundResource(R.drawable.circle_write_shape);
      } else {
        view.setBackgroundResource(R.drawable.circle_gray_shape);
      }
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(normalSize, normalSize);
      view.setLayoutParams(params);
      ll_dotContainer.addView(view);
    }

    pictureAdapter = new PictureAdapter(this, picturesUrl);
    rv_introduce.setAdapter(pictureAdapter);
    rv_introduce.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

    btnContinue.setOnClickListener(view -> {
      startActivity(new Intent(this, MainActivity.class));
    });
  }

  /**
   * 开启计数引导用户二秒后跳转到主页
   */
  private void startCount() {
    final Timer timer = new Timer();
    timerTask = new TimerTask() {

      @Override
      public void run() {
        // Countdown from sleepTime 2: the ticks at 0s and 1s decrement it to 0, and the tick at
        // about 2s cancels the timer and proceeds.
        if (sleepTime > 0) {
          sleepTime--;
          return;
        }
        timer.cancel();

        // This runs on the timer thread, so the view changes are posted to the UI thread with
        // runOnUiThread.
        if (isFirstOpenApp) {
          runOnUiThread(() -> {
            ll_logoContainer.setVisibility(View.INVISIBLE);
            rv_introduce.setVisibility(View.VISIBLE);
          });
        } else {
          startActivity(new Intent(SplashActivity.this, MainActivity.class));
          finish();
        }


      }
    };
    timer.schedule(timerTask, 0, 1000);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    // Cancelling the task stops its run from firing after the activity is gone.
    if (timerTask != null) {
      timerTask.cancel();
      timerTask = null;
    }
  }

  @Override
  protected void finalize() throws Throwable {
    super.finalize();
  }
}
