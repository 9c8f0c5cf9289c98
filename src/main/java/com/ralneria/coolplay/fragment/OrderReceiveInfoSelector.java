/*
 * Lets the logged-in user pick or delete one of the OrderReceiveInfo entries in their profile,
 * shown as a dialog list. onCreate reads the list from UserProfileManager, onCreateView binds it
 * to an adapter that calls back into this class, and onCreateDialog sets the window size. A
 * selection goes to the listener and closes the dialog; a deletion edits the list, stores it back
 * in the profile and reports the remaining entries.
 */
package com.ralneria.coolplay.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralneria.coolplay.R;
import com.ralneria.coolplay.adapter.OrderReceiveInfoAdapter;
import com.ralneria.coolplay.domain.OrderReceiveInfo;
import com.ralneria.coolplay.parse.UserProfileManager;

import java.util.ArrayList;
import java.util.List;

public class OrderReceiveInfoSelector extends DialogFragment
        implements OrderReceiveInfoAdapter.InteractionListener {

    String TAG = OrderReceiveInfoSelector.class.getSimpleName();

    private List<OrderReceiveInfo> orderReceiveInfoList;
    private OrderReceiveInfoAdapter orderReceiveInfoAdapter;
    private RecyclerView rv_orderReceiveInfoList;
    private InteractionListener listener;

    public interface InteractionListener {
        void onItemSelect(OrderReceiveInfo info);

        void onItemDelete(List<OrderReceiveInfo> infoList);
    }

    public static OrderReceiveInfoSelector newInstance() {
        return new OrderReceiveInfoSelector();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getLoginUserInfo must return a user; a missing list becomes an empty one so the adapter
        // and onItemDelete never see null.
        orderReceiveInfoList = UserProfileManager.getInstance().getLoginUserInfo().getOrderReceiveInfoList();
        if (orderReceiveInfoList == null) {
            orderReceiveInfoList = new ArrayList<>();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.order_receive_info_select_layout, container, false);

        rv_orderReceiveInfoList = (RecyclerView) view.findViewById(R.id.rv_order_receive_info_list);
        rv_orderReceiveInfoList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        orderReceiveInfoAdapter = new OrderReceiveInfoAdapter(getActivity(), orderReceiveInfoList, this);
        rv_orderReceiveInfoList.setAdapter(orderReceiveInfoAdapter);

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Because onCreateView returns a view, DialogFragment uses that view as the dialog
        // content, so what this method adds is the full-width, wrap-height window.
        Dialog mDialog = new Dialog(this.getActivity());
        mDialog.setContentView(R.layout.order_receive_info_select_layout);
        Window dialogWindow = mDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);

        return mDialog;
    }

    /**
     * position must be a valid index in the list; the entry is removed first, then the shorter
     * list is written to the profile, then the listener is told.
     */
    @Override
    public void onItemDelete(int position) {
        // 删除数据
        orderReceiveInfoList.remove(position);
        // 内存更新本地
        UserProfileManager.getInstance().setOrderReceiveInfoList(orderReceiveInfoList);
        // 点击删除按钮回调
        if (listener != null) {
            listener.onItemDelete(orderReceiveInfoList);
        }
    }

    @Override
    public void onItemSelect(OrderReceiveInfo info) {
        // 点击选中条目回调
        if (listener != null) {
            listener.onItemSelect(info);
        }
        // The dialog closes after a selection even when no listener is set.
        dismiss();
    }

    /**
     * Without a listener, selections and deletions still take effect here but nothing outside is
     * told.
     */
    public void setListener(InteractionListener listener) {
        this.listener = listener;
    }
}
