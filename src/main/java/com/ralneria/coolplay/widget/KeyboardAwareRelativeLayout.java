package com.ralneria.coolplay.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Root layout of the chat pages that knows whether the soft keyboard is open. After each layout it
 * compares the visible area of the window of the page's content view (setContentView; itself when
 * none is set) with the window's full height: when more than a fifth is covered the keyboard
 * counts as open and the covered height as its height. Listeners hear the keyboard open and close, and
 * postOnKeyboardClose runs a task once the keyboard is closed (at once when it is not open).
 */
public class KeyboardAwareRelativeLayout extends RelativeLayout {

    private final List<OnKeyboardShownListener> shownListeners = new ArrayList<>();
    private final List<OnKeyboardHiddenListener> hiddenListeners = new ArrayList<>();
    private final List<Runnable> keyboardCloseTasks = new ArrayList<>();
    private final Rect visibleFrame = new Rect();
    private View contentView;
    private boolean keyboardOpen;
    private int keyboardHeight;

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            checkKeyboard();
        }
    };

    public KeyboardAwareRelativeLayout(Context context) {
        super(context);
    }

    public KeyboardAwareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardAwareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The view whose full height is compared with the visible area, normally the activity's
     * content.
     */
    public void setContentView(View contentView) {
        this.contentView = contentView;
    }

    public void addOnKeyboardShownListener(OnKeyboardShownListener listener) {
        shownListeners.add(listener);
    }

    public void addOnKeyboardHiddenListener(OnKeyboardHiddenListener listener) {
        hiddenListeners.add(listener);
    }

    /**
     * Height of the keyboard the last time it was open, 0 before it ever opened.
     */
    public int getKeyboardHeight() {
        return keyboardHeight;
    }

    public void postOnKeyboardClose(Runnable runnable) {
        if (keyboardOpen) {
            keyboardCloseTasks.add(runnable);
        } else {
            runnable.run();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        super.onDetachedFromWindow();
    }

    private void checkKeyboard() {
        View root = contentView != null ? contentView : this;
        root.getWindowVisibleDisplayFrame(visibleFrame);
        int screenHeight = getRootView().getHeight();
        if (screenHeight <= 0) {
            return;
        }
        int covered = screenHeight - visibleFrame.bottom;
        boolean open = covered > screenHeight / 5;
        if (open) {
            keyboardHeight = covered;
        }
        if (open == keyboardOpen) {
            return;
        }
        keyboardOpen = open;
        if (open) {
            for (OnKeyboardShownListener listener : new ArrayList<>(shownListeners)) {
                listener.onKeyboardShown();
            }
        } else {
            for (OnKeyboardHiddenListener listener : new ArrayList<>(hiddenListeners)) {
                listener.onKeyboardHidden();
            }
            List<Runnable> tasks = new ArrayList<>(keyboardCloseTasks);
            keyboardCloseTasks.clear();
            for (Runnable task : tasks) {
                task.run();
            }
        }
    }

    public interface OnKeyboardShownListener {
        void onKeyboardShown();
    }

    public interface OnKeyboardHiddenListener {
        void onKeyboardHidden();
    }
}
