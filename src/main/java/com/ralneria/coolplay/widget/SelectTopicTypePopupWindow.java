/*
 * Pop-up menu of eight topic choices that reports the chosen one to a SelectTopicTypeListener as
 * an int code. Each constructor runs initView, which inflates the menu layout, makes this window
 * the click handler for every choice and sizes the window to its content.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ralneria.coolplay.R;

public class SelectTopicTypePopupWindow extends PopupWindow implements View.OnClickListener {


    private SelectTopicTypeListener listener;


    public SelectTopicTypePopupWindow(Context context) {
        super(context);
        initView(context);
    }

    public SelectTopicTypePopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SelectTopicTypePopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    private void initView(Context context) {

        // Inflated with no parent because a PopupWindow has no view to attach it to; the window
        // size is set below instead.
        View contentView = LayoutInflater.from(context).inflate(R.layout.select_topic_type_menu_layout,null);

        contentView.findViewById(R.id.rl_expose).setOnClickListener(this);
        contentView.findViewById(R.id.rl_lost_people).setOnClickListener(this);
        contentView.findViewById(R.id.rl_lost_thing).setOnClickListener(this);
        contentView.findViewById(R.id.rl_found).setOnClickListener(this);
        contentView.findViewById(R.id.rl_gift).setOnClickListener(this);
        contentView.findViewById(R.id.rl_show).setOnClickListener(this);
        contentView.findViewById(R.id.rl_goods).setOnClickListener(this);
        contentView.findViewById(R.id.rl_auction).setOnClickListener(this);

        setContentView(contentView);

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable lets the pop-up take key events, such as back, while it is shown.
        setFocusable(true);
        // A transparent background leaves only the layout's own drawing visible.
        ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
        setBackgroundDrawable(colorDrawable);
    }


    @Override
    public void onClick(View view) {
        // Codes do not follow the order of the rows. For example, rl_expose sends 3 and
        // rl_lost_people sends 0, and rl_goods sends 7 though it is wired before rl_auction, which
        // sends 6. Views with any other id send nothing.
        switch (view.getId()) {
            case R.id.rl_expose:
                listener.onSelectTopicType(3);
                break;
            case R.id.rl_lost_people:
                listener.onSelectTopicType(0);
                break;
            case R.id.rl_lost_thing:
                listener.onSelectTopicType(1);
                break;
            case R.id.rl_found:
                listener.onSelectTopicType(2);
                break;
            case R.id.rl_gift:
                listener.onSelectTopicType(4);
                break;
            case R.id.rl_show:
                listener.onSelectTopicType(5);
                break;
            case R.id.rl_auction:
                listener.onSelectTopicType(6);
                break;
            case R.id.rl_goods:
                listener.onSelectTopicType(7);
                break;
        }
    }

    /**
     * Set this before the pop-up is shown, since onClick calls the listener without checking it.
     */
    public void setSelectTopicTypeListener(SelectTopicTypeListener listener) {
        this.listener = listener;
    }

    public interface SelectTopicTypeListener{
          void onSelectTopicType(int topicType);
    }
}
