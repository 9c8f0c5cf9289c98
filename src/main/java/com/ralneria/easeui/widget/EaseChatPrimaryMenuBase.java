package com.ralneria.easeui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

/**
 * Base of the primary row of the chat input menu (text field and its buttons). It reports the
 * user's actions through EaseChatPrimaryMenuListener and takes emoji input from the emoji menu.
 */
public abstract class EaseChatPrimaryMenuBase extends RelativeLayout {

    protected EaseChatPrimaryMenuListener listener;
    protected Activity activity;
    protected InputMethodManager inputManager;

    public EaseChatPrimaryMenuBase(Context context) {
        this(context, null);
    }

    public EaseChatPrimaryMenuBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EaseChatPrimaryMenuBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public void setChatPrimaryMenuListener(EaseChatPrimaryMenuListener listener) {
        this.listener = listener;
    }

    /**
     * Hides the soft keyboard of the focused view.
     */
    public void hideKeyboard() {
        View focused = activity != null ? activity.getCurrentFocus() : findFocus();
        if (focused != null) {
            inputManager.hideSoftInputFromWindow(focused.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * An emoji picked in the emoji menu.
     */
    public abstract void onEmojiconInputEvent(CharSequence emojiContent);

    /**
     * The delete key of the emoji menu.
     */
    public abstract void onEmojiconDeleteEvent();

    /**
     * Inserts text at the cursor of the input field.
     */
    public abstract void onTextInsert(CharSequence text);

    public interface EaseChatPrimaryMenuListener {
        /**
         * 点击发送按钮
         */
        void onSendBtnClicked(String content);

        /**
         * 点击切换语音/键盘按钮
         */
        void onToggleVoiceBtnClicked();

        /**
         * 点击更多按钮
         */
        void onToggleExtendClicked();

        /**
         * 点击表情按钮
         */
        void onToggleEmojiconClicked();

        /**
         * 点击输入框
         */
        void onEditTextClicked();

        /**
         * 按住说话按钮的触摸事件
         */
        boolean onPressToSpeakBtnTouch(View v, MotionEvent event);
    }
}
