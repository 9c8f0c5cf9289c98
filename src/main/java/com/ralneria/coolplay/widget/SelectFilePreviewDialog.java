/*
 * Shows a full-screen dialog that previews a list of MyFile items in a FullScreenShowFilePageView.
 * It starts at a given position and animates from the thumbnail bounds held in an Info.
 * newInstance packs the list, the position and the Info into the fragment arguments, onCreate
 * reads them back, and onCreateView hands them to the page view. Closing goes through the page
 * view: the back key reaches onBackPress, the page view runs its exit animation and calls
 * onAnimationEnd, and that dismisses the dialog.
 */
package com.ralneria.coolplay.widget;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.bm.library.Info;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.MyFile;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class SelectFilePreviewDialog extends DialogFragment implements FullScreenShowFilePageView.AnimationListener {
    private static final String TAG = "SelectFilePreviewDialog";

    public static final String FILE_LIST = "FILE_LIST";

    private ArrayList<MyFile> fileList;
    private int position;
    private Info info;
    FullScreenShowFilePageView fullScreenShowFilePageView;
    private FullScreenShowFilePageView.GetPhotoViewInfoListener getPhotoViewInfoListener;


    /**
     * Kept empty and public so the fragment manager can re-create the dialog; all state comes from
     * the arguments set in newInstance.
     */
    public SelectFilePreviewDialog() {
    }

    /**
     * Position is the index shown first and info holds the bounds the first image animates from;
     * both survive re-creation because they sit in the arguments bundle.
     */
    public static SelectFilePreviewDialog newInstance(ArrayList<MyFile> selected, int position, Info info) {

        SelectFilePreviewDialog fragment = new SelectFilePreviewDialog();
        Bundle args = new Bundle();
        args.putParcelableArrayList(FILE_LIST, selected);
        args.putInt("position", position);
        args.putParcelable("info", info);

        args.putParcelableArrayList(FILE_LIST, selected);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Builds a dialog with no arguments, so onCreate leaves fileList null, position 0 and info
     * null.
     */
    public static SelectFilePreviewDialog newInstance() {

        return new SelectFilePreviewDialog();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.dialog_full_screen); // R.style.dialog_full_screen为全屏的样式
        // Arguments are absent when the no-argument newInstance was used; the fields then keep
        // their defaults.
        if (getArguments() != null) {
            fileList = getArguments().getParcelableArrayList(FILE_LIST);
            position = getArguments().getInt("position");
            info= getArguments().getParcelable("info");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: 执行了，，，");
        View view = inflater.inflate(R.layout.select_file_preview_dialog, container, false);
        fullScreenShowFilePageView = view.findViewById(R.id.preview_file);
        fullScreenShowFilePageView.init(fileList,null,false);
        fullScreenShowFilePageView.showBigPictures(position,info);
        // Registering this dialog as the animation listener is what lets the exit animation end in
        // dismiss.
        fullScreenShowFilePageView.setAnimationListener(this);
        // Passes the listener stored by setGetPhotoViewInfoListener; a listener set after the view
        // is created never reaches the page view.
        fullScreenShowFilePageView.setGetPhotoViewInfoListener(getPhotoViewInfoListener);
        //监听返回键.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Both the down and up events of the back key are consumed, so the dialog's own
                // back handling never runs; only the up event calls onBackPress, so one press acts
                // once.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) onBackPress();
                    return true;
                }
                return false;
            }
        });
        return view ;
    }

    /**
     * Call before the dialog's view is created; the value is only read in onCreateView.
     */
    public void setGetPhotoViewInfoListener(FullScreenShowFilePageView.GetPhotoViewInfoListener getPhotoViewInfoListener) {
        this.getPhotoViewInfoListener = getPhotoViewInfoListener;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sizing happens in onStart because the dialog window exists by then; MATCH_PARENT on both
        // sides stretches it over the whole screen, with an opaque white background.
        Window dialogWindow = getDialog().getWindow();
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF) );

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width= ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);

    }


    /**
     * Delegates to the page view, whose exit animation ends in onAnimationEnd.
     */
    public void onBackPress() {
        fullScreenShowFilePageView.onBackPress();
    }

    @Override
    public void onAnimationEnd() {
        dismiss();
    }

    public interface  InteractionListener{
        void onConfirm(List<MyFile> willAdd,List<MyFile> willRemove);
    }

}
