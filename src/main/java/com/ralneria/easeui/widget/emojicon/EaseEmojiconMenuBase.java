package com.ralneria.easeui.widget.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ralneria.easeui.domain.EaseEmojicon;

/**
 * Base of the emoji panel of the chat input menu: reports picked emojis and the delete key.
 */
public class EaseEmojiconMenuBase extends LinearLayout {

    protected EaseEmojiconMenuListener listener;

    public EaseEmojiconMenuBase(Context context) {
        super(context);
    }

    public EaseEmojiconMenuBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEmojiconMenuListener(EaseEmojiconMenuListener listener) {
        this.listener = listener;
    }

    public interface EaseEmojiconMenuListener {
        /**
         * 点击了某个表情
         */
        void onExpressionClicked(EaseEmojicon emojicon);

        /**
         * 点击了删除键
         */
        void onDeleteImageClicked();
    }
}
