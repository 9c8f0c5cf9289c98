/*
 * Draws a horizontal step indicator whose second to fifth steps each look waiting, executing or
 * complete, chosen from a task status code. init inflates the layout and caches every circle,
 * check icon, connecting line and spinner. setTaskStatus then maps a status to one state per step
 * by calling the stage helpers. Each status that keeps the view visible rewrites all four steps,
 * so the result does not depend on earlier calls, and unhandled statuses hide the whole view.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.R;

public class TaskProgressView extends LinearLayout {

    private static final String TAG = "TaskProgressView";
    private TextView tv_content1;
    private TextView tv_content2;
    private TextView tv_content3;
    private TextView tv_content4;
    private TextView tv_content5;
    private RelativeLayout rl_circle1;
    private RelativeLayout rl_circle2;
    private RelativeLayout rl_circle3;
    private RelativeLayout rl_circle4;
    private RelativeLayout rl_circle5;
    private ImageView iv_1;
    private ImageView iv_2;
    private ImageView iv_3;
    private ImageView iv_4;
    private ImageView iv_5;
    private View line1;
    private View line2;
    private View line3;
    private View line4;
    private ProgressBar progressBar2;
    private ProgressBar progressBar3;
    private ProgressBar progressBar4;

    public TaskProgressView(Context context) {
        super(context);
        init(context);
    }

    public TaskProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TaskProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    /**
     * All three constructors funnel here, so each instance inflates the layout and looks up its
     * views the same way whichever constructor the inflater or caller uses.
     */
    private void init(Context context) {
        inflate(context, R.layout.task_progress_view, this);

        tv_content1 = findViewById(R.id.tv_content_1);
        tv_content2 = findViewById(R.id.tv_content_2);
        tv_content3 = findViewById(R.id.tv_content_3);
        tv_content4 = findViewById(R.id.tv_content_4);
        tv_content5 = findViewById(R.id.tv_content_5);

        rl_circle1 = findViewById(R.id.rl_circle_1);
        rl_circle2 = findViewById(R.id.rl_circle_2);
        rl_circle3 = findViewById(R.id.rl_circle_3);
        rl_circle4 = findViewById(R.id.rl_circle_4);
        rl_circle5 = findViewById(R.id.rl_circle_5);

        iv_1 = findViewById(R.id.iv_1);
        iv_2 = findViewById(R.id.iv_2);
        iv_3 = findViewById(R.id.iv_3);
        iv_4 = findViewById(R.id.iv_4);
        iv_5 = findViewById(R.id.iv_5);

        line1 = findViewById(R.id.line_1);
        line2 = findViewById(R.id.line_2);
        line3 = findViewById(R.id.line_3);
        line4 = findViewById(R.id.line_4);

        progressBar2 = findViewById(R.id.progress_bar_2);
        progressBar3 = findViewById(R.id.progress_bar_3);
        progressBar4 = findViewById(R.id.progress_bar_4);
    }



    /**
     * hideIfDone is read only for the employee-refuse-cancel status. Example:
     * TASK_STATUS_APPLY_FINISH_TASK leaves steps 2 and 3 complete, step 4 spinning and step 5
     * waiting.
     */
    public void setTaskStatus(int status, boolean hideIfDone){
        switch (status){
            // A new task has step 2 in progress and every later step waiting.
            case Constant.TASK_STATUS_INIT:{
                setVisibility(VISIBLE);
                stage2Executing();
                stage3Waite();
                stage4Waite();
                stage5Waite();
                break;
            }
            // A passed check draws all four steps complete.
            case Constant.TASK_STATUS_CHECK_SUCCESS:{
                setVisibility(VISIBLE);
                stage2Complete();
                stage3Complete();
                stage4Complete();
                stage5Complete();
                break;
            }
            // These three statuses share one look: step 2 done, step 3 running, the rest waiting.
            case Constant.TASK_STATUS_CONFIRM:
            case Constant.TASK_STATUS_EMPLOYER_REFUSE_FINISH_APPLY:
            case Constant.TASK_STATUS_AUTO_CONFIRM:{
                setVisibility(VISIBLE);
                stage2Complete();
                stage3Executing();
                stage4Waite();
                stage5Waite();
                break;
            }
            // When hideIfDone is set, the view is hidden and the stage views keep whatever they
            // showed before.
            case Constant.TASK_STATUS_EMPLOYEE_REFUSE_CANCEL:{
                if (hideIfDone){
                    setVisibility(GONE);
                   return;
                }
                // Each known status sets VISIBLE, so a view hidden by an earlier call shows
                // again.
                setVisibility(VISIBLE);
                stage2Complete();
                stage3Executing();
                stage4Waite();
                stage5Waite();
                break;
            }
            case Constant.TASK_STATUS_APPLY_FINISH_TASK:{
                setVisibility(VISIBLE);
                stage2Complete();
                stage3Complete();
                stage4Executing();
                stage5Waite();
                break;
            }
            // Unknown codes are logged and the view is hidden rather than left showing a stale
            // state.
            default:{
                Log.i(TAG, "setTaskStatus:  " + "该状态没有做处理：" + status);
                setVisibility(GONE);
            }
        }
    }



    /**
     * Waiting look: gray ring, gray check shown, gray line, spinner removed from the layout.
     */
    private void stage2Waite(){
        rl_circle2.setBackground(getResources().getDrawable(R.drawable.gray_ring));
        iv_2.setImageResource(R.drawable.tx_correct_gray);
        line2.setBackgroundColor(getResources().getColor(R.color.gray_pressed));
        iv_2.setVisibility(VISIBLE);
        progressBar2.setVisibility(GONE);
    }

    private void stage3Waite(){
        rl_circle3.setBackground(getResources().getDrawable(R.drawable.gray_ring));
        iv_3.setImageResource(R.drawable.tx_correct_gray);
        line3.setBackgroundColor(getResources().getColor(R.color.gray_pressed));
        iv_3.setVisibility(VISIBLE);
        progressBar3.setVisibility(GONE);
    }

    private void stage4Waite(){
        rl_circle4.setBackground(getResources().getDrawable(R.drawable.gray_ring));
        iv_4.setImageResource(R.drawable.tx_correct_gray);
        line4.setBackgroundColor(getResources().getColor(R.color.gray_pressed));
        iv_4.setVisibility(VISIBLE);
        progressBar4.setVisibility(GONE);
    }

    /**
     * The last step has no line or spinner, so only its ring and icon change.
     */
    private void stage5Waite(){
        rl_circle5.setBackground(getResources().getDrawable(R.drawable.gray_ring));
        iv_5.setImageResource(R.drawable.tx_correct_gray);
    }


    /**
     * Executing look: orange ring, gradient line, and the spinner shown in place of the check.
     * INVISIBLE keeps the icon's space in the layout, and its image is left as it was because it
     * is hidden.
     */
    private void stage2Executing(){
        rl_circle2.setBackground(getResources().getDrawable(R.drawable.orange_ring));
        line2.setBackground(getResources().getDrawable(R.drawable.orange_to_gray_gradient));
        iv_2.setVisibility(INVISIBLE);
        progressBar2.setVisibility(VISIBLE);
    }

    private void stage3Executing(){
        rl_circle3.setBackground(getResources().getDrawable(R.drawable.orange_ring));
        line3.setBackground(getResources().getDrawable(R.drawable.orange_to_gray_gradient));
        iv_3.setVisibility(INVISIBLE);
        progressBar3.setVisibility(VISIBLE);
    }

    private void stage4Executing(){
        rl_circle4.setBackground(getResources().getDrawable(R.drawable.orange_ring));
        line4.setBackground(getResources().getDrawable(R.drawable.orange_to_gray_gradient));
        iv_4.setVisibility(INVISIBLE);
        progressBar4.setVisibility(VISIBLE);
    }

    /**
     * Complete look: filled orange circle, white check and solid orange line. setBackgroundColor
     * replaces any gradient drawable set by the executing state, and the spinner becomes INVISIBLE
     * rather than GONE.
     */
    private void stage2Complete(){
        rl_circle2.setBackground(getResources().getDrawable(R.drawable.orange_circle));
        iv_2.setImageResource(R.drawable.tx_correct_white);
        line2.setBackgroundColor(getResources().getColor(R.color.orange));
        iv_2.setVisibility(VISIBLE);
        progressBar2.setVisibility(INVISIBLE);
    }

    private void stage3Complete(){
        rl_circle3.setBackground(getResources().getDrawable(R.drawable.orange_circle));
        iv_3.setImageResource(R.drawable.tx_correct_white);
        line3.setBackgroundColor(getResources().getColor(R.color.orange));
        iv_3.setVisibility(VISIBLE);
        progressBar3.setVisibility(INVISIBLE);
    }

    private void stage4Complete(){
        rl_circle4.setBackground(getResources().getDrawable(R.drawable.orange_circle));
        iv_4.setImageResource(R.drawable.tx_correct_white);
        line4.setBackgroundColor(getResources().getColor(R.color.orange));
        iv_4.setVisibility(VISIBLE);
        progressBar4.setVisibility(INVISIBLE);
    }

    /**
     * Step 5 completes with only the filled circle and the white check.
     */
    private void stage5Complete(){
        rl_circle5.setBackground(getResources().getDrawable(R.drawable.orange_circle));
        iv_5.setImageResource(R.drawable.tx_correct_white);
    }


}
