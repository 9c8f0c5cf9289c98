/*
 * A deprecated DialogFragment that shows DialogItem entries in a one-column list, with the window
 * placed at the top, center or bottom according to an area flag. newInstance stores the items and
 * the flag in the fragment arguments. onCreateDialog reads the flag to set gravity and a
 * full-width, wrap-height window, and onCreateView reads the items to build the list. A row click
 * closes the dialog and then reports the choice, and every dismissal is also reported through
 * onDismiss.
 */
package com.ralneria.coolplay.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.adapter.DialogAdapter;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class BottomDialogOld extends DialogFragment {

    //控制对话框显示区域
    public  static final int AREA_FLAG_BOTTOM = 0;
    public  static final  int AREA_FLAG_CENTER = 1;
    public  static final  int AREA_FLAG_UP = 2;

    /**
     * Argument keys written by newInstance and read back in onCreateView and onCreateDialog.
     */
    private  static  final String AREA_FLAG_KEY = "areaFlag";

    private  static  final String DIALOG_ITEMS_KEY = "dialogItems";

    private OnItemClickListener mListener;
    /**
     * Starts as bottom and is overwritten from the arguments in both lifecycle methods.
     */
    private int areaFlag = AREA_FLAG_BOTTOM;

    private List<DialogItem> dialogItems;


    RecyclerView rvDialogItems;

    DialogAdapter dialogAdapter;

    /**
     *Default Area Flag : Bottom
     */
    public static BottomDialogOld newInstance(ArrayList<DialogItem> dialogItems, int areaFlag) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(DIALOG_ITEMS_KEY, dialogItems);
        args.putInt(AREA_FLAG_KEY, areaFlag);
        BottomDialogOld dialog=new BottomDialogOld();
        dialog.setArguments(args);
        return dialog;
    }


    /**
     * The framework needs a public no-argument constructor to recreate the fragment, which is why
     * the data goes through the arguments instead.
     */
    public BottomDialogOld() {}


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_dialog, container, false);
        rvDialogItems = view.findViewById(R.id.rv_dialog);
        // getArguments() is expected to return the Bundle set by newInstance, so the dialog should
        // be created through that factory.
        dialogItems = getArguments().getParcelableArrayList(DIALOG_ITEMS_KEY);

        areaFlag = getArguments().getInt(AREA_FLAG_KEY);

        dialogAdapter = new DialogAdapter(getContext(), dialogItems);

        // A grid with a span count of 1 gives a single column, laid out like a vertical list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 1);
        rvDialogItems.setLayoutManager(gridLayoutManager);
        rvDialogItems.setAdapter(dialogAdapter);

        dialogAdapter.setOnItemClickListener(new DialogAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // The dialog is dismissed first. A click reported at index dialogItems.size() only
                // closes it, and any other position is passed on to mListener, which must already
                // be set.
                dismiss();
                if (position != dialogItems.size()) {

                    mListener.onClick(position, dialogItems.get(position).getDialogItemName());
                }
            }
        });

        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog=new Dialog(getActivity(),
                R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.bottom_dialog);

        //设置背景白色
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        //点击空白取消显示
        dialog.setCanceledOnTouchOutside(true);
        //自定义区域
        Window window=dialog.getWindow();
        WindowManager.LayoutParams wl=window.getAttributes();
        areaFlag = getArguments().getInt(AREA_FLAG_KEY);
        // Flag 2 maps to TOP and 1 to CENTER; 0 and any other value, such as 7, fall back to
        // BOTTOM.
        switch (areaFlag){
            case AREA_FLAG_UP:
                wl.gravity= Gravity.TOP;
                break;
            case AREA_FLAG_CENTER:
                wl.gravity=Gravity.CENTER;
                break;
            case AREA_FLAG_BOTTOM:
                wl.gravity=Gravity.BOTTOM;
                break;
            default:
                wl.gravity=Gravity.BOTTOM;
                break;
        }

        // The window spans the full width and takes only the height of its content.
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        //改变窗口矩阵大小
        window.setAttributes(wl);

        return dialog;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    //定义一个回调接口，需要实现这个接口
    public interface OnItemClickListener {

        //一个item的点击事件
        void onClick(int position, String name);
        //取消的点击事件
        void onDismiss();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // The dismiss notification is skipped when no listener has been set.
        if (mListener != null) {
            mListener.onDismiss();
        }
    }
}
