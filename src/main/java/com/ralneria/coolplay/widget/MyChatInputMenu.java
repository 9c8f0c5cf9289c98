/*
 * Chat input bar that combines a text/voice primary menu with an emoji panel and an extend-menu
 * panel, both held in one container. The constructors only inflate the layout and find views.
 * init(List, KeyboardAwareRelativeLayout) must then run once to create the primary menu, load
 * emoji groups and wire listeners, before toggles or getPrimaryMenu are used. The two panels are
 * shown one at a time, and the container becomes visible through a Runnable handed to rootLayout.
 * Send, press-to-speak and big-expression events go to ChatInputMenuListener, and enable(false)
 * blocks touches to all children.
 */
package com.ralneria.coolplay.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralneria.coolplay.R;
import com.ralneria.easeui.domain.EaseEmojicon;
import com.ralneria.easeui.domain.EaseEmojiconGroupEntity;
import com.ralneria.easeui.model.EaseDefaultEmojiconDatas;
import com.ralneria.easeui.widget.EaseChatPrimaryMenu;
import com.ralneria.easeui.widget.EaseChatPrimaryMenuBase;
import com.ralneria.easeui.widget.emojicon.EaseEmojiconMenu;
import com.ralneria.easeui.widget.emojicon.EaseEmojiconMenuBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyChatInputMenu extends LinearLayout {
    private static final String TAG ="MyChatInputMenu" ;
    private Context context;
    /**
     * Set at the end of init(List, ...) so that later calls return early. A second addView of
     * chatPrimaryMenu would throw, because the view already has a parent.
     */
    private boolean inited;
    protected MyChatExtendMenu chatExtendMenu;
    protected FrameLayout chatExtendMenuContainer;
    protected LayoutInflater layoutInflater;
    protected EaseChatPrimaryMenuBase chatPrimaryMenu;
    protected EaseEmojiconMenu emojiconMenu;
    protected EaseVoiceRecorderView voiceRecorderView;
    FrameLayout primaryMenuContainer;
    private ChatInputMenuListener listener;
    /**
     * Set only by init(List, ...), and both toggles dereference it.
     */
    private KeyboardAwareRelativeLayout rootLayout;
    private Handler handler = new Handler();
    /**
     * When false, onInterceptTouchEvent takes every touch event, so no child receives any.
     */
    private boolean isEnable = true;

    public MyChatInputMenu(Context context) {
        super(context);
        init(context,null);
    }

    public MyChatInputMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MyChatInputMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        // Inflated with this view as root, so the layout's views become children here and
        // findViewById can reach them. The primary menu is not part of this layout and stays null
        // until init(List, ...).
        layoutInflater.inflate(R.layout.my_widget_chat_input_menu,this);
        primaryMenuContainer = (FrameLayout) findViewById(R.id.primary_menu_container);
        chatExtendMenuContainer = (FrameLayout) findViewById(R.id.extend_menu_container);
        chatExtendMenu = (MyChatExtendMenu) findViewById(R.id.extend_menu);
        emojiconMenu = (EaseEmojiconMenu) findViewById(R.id.emoj_icon);
    }

    public void init(List<EaseEmojiconGroupEntity> emojiconGroupList, KeyboardAwareRelativeLayout rootLayout) {
        // After the first call every later call returns here and ignores its new arguments.
        if (inited) {
            return;
        }
        this.rootLayout = rootLayout;
        // A primary menu already assigned through the protected field is kept. Otherwise the
        // default layout is inflated without a parent, and its root must be an EaseChatPrimaryMenu
        // for the cast to succeed.
        if (chatPrimaryMenu == null) {
            chatPrimaryMenu = (EaseChatPrimaryMenu) layoutInflater.inflate(R.layout.ease_layout_chat_primary_menu, null);
        }
        primaryMenuContainer.addView(chatPrimaryMenu);

        // With no groups given, one default group built from EaseDefaultEmojiconDatas is used.
        if (emojiconGroupList == null) {
            emojiconGroupList = new ArrayList<EaseEmojiconGroupEntity>();
            emojiconGroupList.add(new EaseEmojiconGroupEntity(R.drawable.ee_1, Arrays.asList(EaseDefaultEmojiconDatas.getData())));
        }
        emojiconMenu.init(emojiconGroupList);

        // Listeners are wired only after chatPrimaryMenu exists, since processChatMenu
        // dereferences it.
        processChatMenu();
        chatExtendMenu.init();

        inited = true;
    }

    /**
     * get primary menu
     * @return
     */
    public EaseChatPrimaryMenuBase getPrimaryMenu() {
        // Null until init(List, ...) has run.
        return chatPrimaryMenu;
    }

    /**
     * get extend menu
     * @return
     */
    public MyChatExtendMenu getExtendMenu() {
        return chatExtendMenu;
    }

    /**
     * get emojicon menu
     * @return
     */
    public EaseEmojiconMenuBase getEmojiconMenu() {
        return emojiconMenu;
    }

    /**
     * register menu item
     *
     * @param name
     * @param drawableRes
     * @param itemId
     */
    public void registerExtendMenuItem(String name, int drawableRes, int itemId) {
        // Needs no init, because chatExtendMenu comes from the layout inflated in the constructor.
        chatExtendMenu.registerMenuItem(name,drawableRes,itemId);
    }

    /**
     * register menu item
     *
     * @param nameRes
     * @param drawableRes
     * @param itemId
     */
    public void registerExtendMenuItem(int nameRes, int drawableRes, int itemId) {
        chatExtendMenu.registerMenuItem(nameRes,drawableRes,itemId);
    }

    public void setExtendMenuItemClickListener(MyChatExtendMenu.MyChatExtendMenuItemClickListener listener) {
        chatExtendMenu.setExtendMenuItemClictListener(listener);
    }

    /**
     * Connects primary-menu and emoji-panel callbacks. Panel toggles are handled here, and text,
     * touch and big-expression events go to listener; with no listener set, those events are
     * dropped.
     */
    protected void processChatMenu() {
        chatPrimaryMenu.setChatPrimaryMenuListener(new EaseChatPrimaryMenuBase.EaseChatPrimaryMenuListener() {
            @Override
            public void onSendBtnClicked(String content) {
                if (listener != null) {
                    listener.onSendMessage(content);
                }
            }

            @Override
            public void onToggleVoiceBtnClicked() {

                // Switching to voice and tapping the text field both close the whole panel area.
                hideExtendMenuContainer();
            }

            @Override
            public void onToggleExtendClicked() {
                toggleMore();
            }

            @Override
            public void onToggleEmojiconClicked() {
                toggleEmojicon();
            }

            @Override
            public void onEditTextClicked() {
                hideExtendMenuContainer();
            }

            @Override
            public boolean onPressToSpeakBtnTouch(View v, MotionEvent event) {
                if (listener != null) {
                    // The listener's result tells the primary menu whether the touch was consumed;
                    // with no listener the touch is reported as not consumed.
                    return listener.onPressToSpeakBtnTouch(v,event);
                }
                return false;
            }
        });

        emojiconMenu.setEmojiconMenuListener(new EaseEmojiconMenuBase.EaseEmojiconMenuListener() {

            @Override
            public void onExpressionClicked(EaseEmojicon emojicon) {
                if (emojicon.getType() != EaseEmojicon.Type.BIG_EXPRESSION) {
                    if (emojicon.getEmojiText() != null) {
                        String emojiText = emojicon.getEmojiText();
                        // Integer.decode accepts decimal, 0x or # hex, and leading-0 octal, and it
                        // throws NumberFormatException on anything else. Character.toChars throws
                        // for an invalid code point and gives two chars, a surrogate pair, above
                        // 0xFFFF, such as 0x1F600. The loop joins the chars back into one string.
                        char[] charArray = Character.toChars(Integer.decode(emojiText));
                        emojiText = Character.toString(charArray[0]);
                        for (int i = 1; i < charArray.length; i++) {
                            emojiText += Character.toString(charArray[i]);
                        }
                        chatPrimaryMenu.onEmojiconInputEvent(emojiText);
                    }
                } else {
                    // Big expressions are not inserted as text; they go to the listener.
                    if (listener != null){
                        listener.onBigExpressionClicked(emojicon);
                    }
                }
            }

            @Override
            public void onDeleteImageClicked() {
                chatPrimaryMenu.onEmojiconDeleteEvent();
            }
        });
    }

    public void insertText(String text) {
        // Goes through getPrimaryMenu, so init(List, ...) must have run.
        getPrimaryMenu().onTextInsert(text);
    }

    /**
     * toggle to show or hide extend menu
     */
    protected void toggleMore() {
        // isShown is true only when the view and all its ancestors are visible. With the container
        // hidden, this is false and the show branch runs even if the menu itself is VISIBLE. The
        // hide branch only sets the menu GONE and leaves the container as it is.
        if (chatExtendMenu.isShown()) {
            chatExtendMenu.setVisibility(GONE);
        } else {
            // The panels share the container, so the emoji panel is hidden before the extend menu
            // is shown.
            if (emojiconMenu.isShown()) {
                emojiconMenu.setVisibility(View.GONE);
            }
            if (!chatExtendMenuContainer.isShown()){
                // The container is not shown directly. Instead a Runnable is handed to
                // rootLayout.postOnKeyboardClose before hideKeyboard() runs below.
                rootLayout.postOnKeyboardClose(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "toggleMore: keyboardHeight  "+rootLayout.getKeyboardHeight());
                        chatExtendMenuContainer.setVisibility(VISIBLE);

                    }
                });
            }
            chatExtendMenu.setVisibility(VISIBLE);
            hideKeyboard();
        }
    }

    /**
     * display or hide emojicon input view
     */
    protected void toggleEmojicon() {
        // Mirrors toggleMore with the two panels swapped, and the same isShown rule applies.
        if (emojiconMenu.isShown()) {
            emojiconMenu.setVisibility(View.GONE);
        } else {
            if (chatExtendMenu.isShown()) {
                chatExtendMenu.setVisibility(GONE);
            }
            if (!chatExtendMenuContainer.isShown()){
                rootLayout.postOnKeyboardClose(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, "toggleMore: keyboardHeight  "+rootLayout.getKeyboardHeight());
                        chatExtendMenuContainer.setVisibility(VISIBLE);

                    }
                });
            }
            emojiconMenu.setVisibility(View.VISIBLE);
            hideKeyboard();
        }
    }

    private void hideKeyboard() {
        chatPrimaryMenu.hideKeyboard();
    }


    /**
     * Hides both panels as well as the container, so neither panel reappears when the container is
     * next shown.
     */
    public void hideExtendMenuContainer() {
        chatExtendMenu.setVisibility(GONE);
        emojiconMenu.setVisibility(View.GONE);
        chatExtendMenuContainer.setVisibility(View.GONE);
    }

    public boolean onBackPressed() {
        // Returns false when it used the back press to close an open panel area, and true when the
        // caller should handle back itself.
        if (chatExtendMenuContainer.getVisibility() == View.VISIBLE) {

            hideExtendMenuContainer();
            return false;
        } else {
            return true;
        }
    }

    public void setChatInputMenuListener(ChatInputMenuListener listener) {
        this.listener = listener;
    }

    public interface ChatInputMenuListener {
        void onSendMessage(String content);

        boolean onPressToSpeakBtnTouch(View v, MotionEvent event);

        void onBigExpressionClicked(EaseEmojicon emojicon);
    }


    public void enable(boolean isEnable){
        this.isEnable=isEnable;
     }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true takes the whole gesture away from the children; when enabled,
        // LinearLayout's default decides.
        if(isEnable){
            return super.onInterceptTouchEvent(ev);
        }else {
            return true;
        }
    }
}
