/*
 * Shows a full-screen dialog that draws a contact's connections as a tree of boxes in columns.
 * Each box is a ConnectInfiniteView placed by absolute margins in a RelativeLayout and joined to
 * its parent by a LingLineView. Clicking a box collapses its shown children, fetches them from the
 * server through UserService when none are loaded, expands them to the right with addChildItem, or
 * adds its parent column to the left with addParentItem. ChildItemColumnRecord lists the boxes of
 * each column by layer, and addChildItem and checkCollision read it to keep neighbouring child
 * blocks apart; itemIndex counts every box and line added and falls on removal. Long-press drags
 * reported by HVScrollView move a contact under a new parent, redraw that parent's children and
 * send the change to the server. onCreateView must run first, since it converts the item size to
 * pixels and places the first box, from which every other box is positioned.
 */
package com.ralneria.coolplay.widget;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Contact;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.UserService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConnectInfiniteDialog extends DialogFragment {

    private static final String TAG = "ConnectInfiniteDialog";

    /**
     * Bundle keys shared by getInstance, which stores the contacts and key, and onCreateView,
     * which reads them back.
     */
    private static final String CONTACT_LIST = "contact_list";
    private static final String CONNECT_KEY = "contact_key";

    // 两次点击击间隔不能少于50毫秒
    private static final int MIN_CLICK_DELAY_TIME = 50;
    /**
     * Static, so the 50 ms gap is measured across every click listener of every instance of this
     * dialog, not per box.
     */
    private static long lastClickTime;

    /**
     * Top of the activity's visible frame, taken as the status bar height; both the first box's y
     * and scroll() subtract it.
     */
    int statusHeight;
    private List<Contact> contactList;
    /**
     * Sent as connectKey with each child-contact request from getChildContactListFromService.
     */
    private String connectKey;

    /**
     * Builds the dialog with its contacts and key as fragment arguments; onCreateView reads them
     * back from there, so create the dialog through this method.
     */
    public static ConnectInfiniteDialog getInstance(ArrayList<Contact> contactList, String contactKey){
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(CONTACT_LIST,contactList);
        bundle.putString(CONNECT_KEY, contactKey);

        ConnectInfiniteDialog connectInfiniteDialog = new ConnectInfiniteDialog();
        connectInfiniteDialog.setArguments(bundle);
        return connectInfiniteDialog;
    }

    /**
     * These start as dp sizes; onCreateView multiplies them by the screen density in place, so
     * from then on they are pixels, as are the spacings derived from them.
     */
    private int itemWidth = 124;// 124
    private int itemHeight = 57; // 57

    private int oldBaseLineY = 0;
    // 自组件的栈
    private ChildItemColumnRecord mStack;

    // 自组件上下间的间距
    private int verticalSpacing = 0;
    // 自组件左右间的间距
    private int horizontalSpacing = 0;

    private MyRelativeLayout containerView;

    private HVScrollView hvScrollView;

    /**
     * addChildItem writes these, checkCollision overwrites them when columns merge, and
     * addChildItem then reads them back, which is why they are fields and not locals: the child
     * block's top, bottom, middle line and child count.
     */
    private int minLeftTopY;
    private int maxLeftTopY;
    private int totalChildItem;
    private int newBaseLineY;

    // 屏幕高度
    private int heightPixels;

    private View progressBar;

    // 自组件的唯一标识
    private int itemIndex = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The contact list read here is also what onDismiss cleans up.
        contactList = getArguments().getParcelableArrayList(CONTACT_LIST);
        connectKey = getArguments().getString(CONNECT_KEY);
        // Fresh column record for this view tree: boxes are filed by layer, the first box being
        // layer 0, parents to its left negative and children to its right positive.
        mStack = new ChildItemColumnRecord();

        View view = inflater.inflate(R.layout.connect_infinite_dialog_view, container,false);

        // 获取ScrollView，用于监听拖动事件
        hvScrollView = view.findViewById(R.id.hvScrollView);
        // ScrollView添加长按监听，用于监听ChildItem的拖动事件
        hvScrollView.setOnLongClickListener(initHVScrollViewLongClickListener());

        // 获取父容器RelativeLayout，用于存放自组件
        containerView = view.findViewById(R.id.rl_container);

        progressBar = view.findViewById(R.id.progressBar2);

        // 设置对话框样式为全屏，去除对话框默认内边距
        Window window = getDialog().getWindow();
        // A transparent window background and zero decor padding let the MATCH_PARENT size set
        // below fill the screen with the tree.
        window.setBackgroundDrawableResource(R.color.transparent);
        window.getDecorView().setPadding(0,0,0,0);

        // 设置对话框宽高
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);

        WindowManager windowManager = getActivity().getWindowManager();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float density = displayMetrics.density;
        heightPixels = displayMetrics.heightPixels;

        // dp 2 px
        itemHeight = (int)(itemHeight * density);
        itemWidth = (int) (itemWidth * density);
        // Worked example at density 2: the 124 x 57 dp item becomes 248 x 114 px, so vertical
        // spacing is 76 px and horizontal spacing 124 px; the examples below reuse these numbers.
        verticalSpacing = itemHeight*2/3;
        horizontalSpacing = itemWidth/2;

        // 添加根节点
        List<Map<String,Integer>> lineInfoList = new ArrayList<>();
        Map<String,Integer> lineInfoMap = new HashMap<>();
        Rect frame = new Rect();
        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        statusHeight = frame.top;
        // Centers the first box in the area below the status bar: with a 1920 px screen, a 48 px
        // status bar and a 114 px item, (1920 - 114 - 48) / 2 = 879.
        lineInfoMap.put("rect_left_top_y",(heightPixels - itemHeight - statusHeight)/2);
        // Half a horizontal spacing of left margin, 62 px in the example.
        lineInfoMap.put("rect_left_top_x",horizontalSpacing/2);
        lineInfoList.add(lineInfoMap);

        // rootConnectInfiContact保存了联系人列表
        Contact rootConnectInfiContact = new Contact();
        // The wrapper contact is never added to the container; it only carries the given contacts
        // as children so addItem can place them. addConnectInfiniteView reads one position entry
        // per contact by index, and only one entry is built here.
        rootConnectInfiContact.setChildContactList(contactList);
        ConnectInfiniteView rootConnectInfiniteView = new ConnectInfiniteView(getContext(),rootConnectInfiContact);
        rootConnectInfiniteView.setBaseLineY(heightPixels/2);
        // The first contact placed gets itemIndex 0, so addConnectInfiniteView gives it layer 0
        // and no parent view or line; every later parent and child is placed from this box.
        addItem(rootConnectInfiniteView,lineInfoList);

        return view;
    }

    /**
     * Builds the listener that HVScrollView calls during long-press drags: it highlights the box
     * under the finger and, on release, moves the dragged contact.
     */
    private HVScrollView.MyListener initHVScrollViewLongClickListener(){
        // 自组件的拖动监听器
        return new HVScrollView.MyListener() {
            @Override
            public void onScale(float scale) {

            }
            // 自组件拖动结束
            @Override
            public void onLongClickEnd(View targetView, View connectInfiniteView) {
                // targetView 目标位置View
                // connectInfiniteView 拖拽的View
                if (targetView instanceof ConnectInfiniteView && connectInfiniteView instanceof ConnectInfiniteView){
                    // Moves the dragged contact under the drop target. Dropping on the current
                    // parent does nothing. Dropping on one of the dragged contact's own
                    // descendants is refused with a red flash, and so is every drop of the top
                    // item, which has no parent view, as all other items descend from it.
                    ConnectInfiniteView dragChildConnectInfiniteView = (ConnectInfiniteView)connectInfiniteView;
                    ConnectInfiniteView dropChildConnectInfiniteView = (ConnectInfiniteView)targetView;

                    // 不可拖放到自己的父节点上
                    if (dropChildConnectInfiniteView == dragChildConnectInfiniteView.getParentInfiniteView()){
                        // Dropping on the current parent changes nothing, so no view is rebuilt
                        // and no request is sent.
                        return;
                    }

                    Contact externalContact = dragChildConnectInfiniteView.getContact();
                    Contact parentContact = dropChildConnectInfiniteView.getContact();
                    // 不可拖放到自己的子孙节点上
                    if (dragChildConnectInfiniteView.getParentInfiniteView() == null || isMyChildItem(externalContact, parentContact)) {
                        dropChildConnectInfiniteView.setBackgroundResource(R.drawable.connec_infinite_view_nomal_background);
                        // Flashes the target from red to transparent; with two reverse repeats it
                        // runs red to clear, clear to red, red to clear, 3 seconds in all.
                        // ArgbEvaluator is needed because the ints are colors, which plain int
                        // interpolation would not blend channel by channel.
                        ObjectAnimator anim = ObjectAnimator.ofInt(dropChildConnectInfiniteView, "backgroundColor", Color.RED, Color.TRANSPARENT);
                        anim.setDuration(1000);
                        anim.setEvaluator(new ArgbEvaluator());
                        anim.setRepeatCount(2);
                        anim.setRepeatMode(ValueAnimator.REVERSE);
                        anim.start();
                        return;
                    }


                    ConnectInfiniteView parentConnectInfiniteView = dragChildConnectInfiniteView.getParentInfiniteView();
                    Contact gotoContact = parentConnectInfiniteView.getContact();
                    // Takes the dragged box, its line and any shown descendants off the screen and
                    // out of the old parent's view list, before the contact itself leaves the old
                    // parent's child contacts.
                    removeMySelf(dragChildConnectInfiniteView);
                    gotoContact.getChildContactList().remove(externalContact);
                    // With no child views left, the old parent shows as collapsed and its contact
                    // as having no more children, so clicking it gives the no-more-children toast
                    // instead of a fetch.
                    if (parentConnectInfiniteView.getConnectInfiniteViewList().size() == 0){
                        parentConnectInfiniteView.setSpreadChildItem(false);
                        gotoContact.setHaveMoreChildContact(false);
                    }
                    // The moved contact's layer becomes one past the target's, set on the first
                    // entry of its infinite connects, which must exist.
                    externalContact.getInfiniteConnects().get(0).setLayer(dropChildConnectInfiniteView.getLayer() + 1);
                    // The target may have no loaded children yet; then a new list holds only the
                    // moved contact.
                    if (parentContact.getChildContactList() == null){
                        List<Contact> cList = new ArrayList<>();
                        cList.add(externalContact);
                        parentContact.setChildContactList(cList);
                    }else {
                        parentContact.getChildContactList().add(externalContact);
                    }
                    parentContact.setHaveMoreChildContact(true);
                    // An expanded target is collapsed first so that addChildItem can lay out all
                    // its children, the moved one included, from scratch; an unexpanded target is
                    // simply expanded.
                    if (dropChildConnectInfiniteView.isSpreadChildItem()){
                        removeChildItem(dropChildConnectInfiniteView);
                    }
                    addChildItem(dropChildConnectInfiniteView);

                    // 发送数据至服务器,更新分组
                    String key = parentContact.getUser().getUId();

                    // 展示进度条
                    progressBar.setVisibility(View.VISIBLE);

                    // The request carries only the moved contact's cId and, as mId, the target
                    // contact's user uId, with the login token beside it in the fastjson fields
                    // token and ct.
                    Contact contact1 = new Contact();
                    contact1.setcId(externalContact.getCId());
                    contact1.setmId(key);

                    JSONObject contactJsonObject = new JSONObject();
                    contactJsonObject.put("token", UserProfileManager.getInstance().getLoginUserInfo().getToken());
                    contactJsonObject.put("ct", contact1);

                    RetrofitManager
                            .getInstance()
                            .createRequest(UserService.class)
                            .refreshConnectInfinite(contactJsonObject)
                            .enqueue(new Callback<CommonResult>() {
                                @Override
                                public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                                    // The progress bar is hidden first, whether or not the dialog
                                    // is still shown.
                                    progressBar.setVisibility(View.GONE);
                                    // The move is booked already; a dialog that is gone shows
                                    // no message.
                                    if (!isAdded()){
                                        return;
                                    }

                                    // A non-2xx status or an empty body is reported as a busy
                                    // system; otherwise the result's own error flag and code
                                    // decide the message.
                                    CommonResult result = response.body();
                                    if(!response.isSuccessful()||result == null){
                                        Log.e(TAG, "onResponse: " + response.message());
                                        showToast(getString(R.string.system_busy));
                                    } else {
                                        if (result.isError()){
                                            Log.e(TAG, "onResponse: " + result.getErrMsg() );
                                            // Error codes other than these two are only logged,
                                            // with no toast.
                                            switch (result.getCode()){
                                                case Constant.TOKEN_INVALID:
                                                    showToast(getString(R.string.login_expire));
                                                    break;
                                                case Constant.NO_AUTHORITY:
                                                    showToast(getString(R.string.no_authority));
                                            }
                                        }else{
                                            showToast(getString(R.string.update_complete));
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call<CommonResult> call, Throwable t) {
                                    progressBar.setVisibility(View.GONE);
                                    if (!isAdded()){
                                        return;
                                    }
                                    showToast(getString(R.string.system_busy));
                                }
                            });
                }
            }

            // Depth-first search through rootContact's descendants that returns true when
            // parentContact is found by reference at any depth. rootContact itself is not
            // compared, and a null or empty child list ends a branch with false.
            private boolean isMyChildItem(Contact rootContact, Contact parentContact){
                List<Contact> cList = rootContact.getChildContactList();
                if (cList == null || cList.size() == 0){
                    return false;
                }

                for (Contact contact: cList){
                    if (isMyChildItem(contact, parentContact) ||contact == parentContact){
                        return true;
                    }
                }
                return false;
            }

            // Called as the drag passes over a box; onDragOutTargetItem puts the normal background
            // back.
            @Override
            public void onDragInTargetItem(View view) {
                if (view instanceof ConnectInfiniteView){
                    view.setBackgroundResource(R.drawable.connec_infinite_view_focus_background);
                }
            }

            @Override
            public void onDragOutTargetItem(View view) {
                if (view instanceof ConnectInfiniteView){
                    view.setBackgroundResource(R.drawable.connec_infinite_view_nomal_background);
                }
            }
        };
    }

    // ConnectInfiniteView是一个列的根节点
    public void addItem(ConnectInfiniteView parentAchor, List<Map<String,Integer>> lineInfoList){

        // Creates one box per child contact of parentAchor and stores them as its child views.
        List<ConnectInfiniteView> columnItemList = addConnectInfiniteView(parentAchor,lineInfoList);
        parentAchor.setConnectInfiniteViewList(columnItemList);

        // The column is filed under the first new box's layer; get(0) needs at least one child
        // contact.
        mStack.addRecord(columnItemList.get(0).getLayer(),columnItemList);
    }

    /**
     * Creates the box for parentContact one layer left of the child, joined to the child by a line
     * built from lineInfo, and files it alone under its layer. The line is stored on the child, as
     * child boxes elsewhere hold the line to their parent.
     */
    public ConnectInfiniteView addParentConnectInfiniteView(ConnectInfiniteView childConnectInfinitiView, Map<String,Integer> lineInfo, Contact parentContact) {
        LingLineView lingLineView = initLingLineView(lineInfo);
        // itemIndex starts at -1 and rises by one for each box or line added and falls by one for
        // each removed; initLingLineView above has already counted the line, and the box's tag
        // takes this new value.
        itemIndex++;
        ConnectInfiniteView newConnectInfiniteView = getConnectInfiniteView(parentContact,lineInfo);
        // Layers left of the first box become negative: a parent of the layer-0 box gets -1.
        newConnectInfiniteView.setLayer(childConnectInfinitiView.getLayer() - 1);
        childConnectInfinitiView.setLingLineView(lingLineView);
        newConnectInfiniteView.addChildConnectInfiniteView(childConnectInfinitiView);
        mStack.addRecord(newConnectInfiniteView.getLayer(), newConnectInfiniteView);
        return newConnectInfiniteView;
    }

    /**
     * Places one box per child contact of parentAchor at the matching entry of lineInfoList, which
     * needs at least as many entries as there are child contacts.
     */
    public List<ConnectInfiniteView> addConnectInfiniteView(ConnectInfiniteView parentAchor, List<Map<String,Integer>> lineInfoList) {
        List<ConnectInfiniteView> connectInfiniteViewList = new ArrayList<>();
        List<Contact> cList = parentAchor.getContact().getChildContactList();
        for (int i = 0; i < cList.size(); i++){
            Map<String,Integer> lineInfo = lineInfoList.get(i);
            Contact contact = cList.get(i);
            itemIndex++;
            ConnectInfiniteView connectInfiniteView = getConnectInfiniteView(contact,lineInfo);
            // itemIndex reads 0 right after the increment only when nothing else is counted, as
            // for the dialog's first box: it gets layer 0, no parent view and no line.
            if (itemIndex == 0){
                connectInfiniteView.setLayer(0);
            }else {
                connectInfiniteView.setLayer(parentAchor.getLayer() + 1);
                connectInfiniteView.setParentInfiniteView(parentAchor);
                LingLineView lineView = initLingLineView(lineInfo);
                connectInfiniteView.setLingLineView(lineView);
            }
            connectInfiniteViewList.add(connectInfiniteView);
        }
        return connectInfiniteViewList;
    }

    /**
     * lineInfoList is indexed like the parent's child contacts, so it needs one entry per contact.
     * The child whose cId matches childContact keeps its view and only gets a new line in place of
     * its old one, and it is left out of the returned list.
     */
    public List<ConnectInfiniteView> addBrotherInfiniteView(ConnectInfiniteView parentAchor, ConnectInfiniteView childInfiniteView, Contact childContact, List<Map<String,Integer>> lineInfoList){
        List<ConnectInfiniteView> connectInfiniteViewList = new ArrayList<>();
        List<Contact> cList = parentAchor.getContact().getChildContactList();
        for (int i = 0; i < cList.size(); i++){
            Map<String,Integer> lineInfo = lineInfoList.get(i);
            // A line is built for every entry before the cId test, so the kept child also gets a
            // fresh line.
            LingLineView lingLineView = initLingLineView(lineInfo);
            Contact contact = cList.get(i);
            if (contact.getcId().equals(childContact.getcId())){
                containerView.removeView(childInfiniteView.getLingLineView());
                // The old line leaves the container, so the count drops by one to balance the
                // increment initLingLineView made for the new line; the kept box is not counted
                // again.
                itemIndex--;
                childInfiniteView.setLingLineView(lingLineView);
                continue;
            }
            itemIndex++;
            ConnectInfiniteView connectInfiniteView = getConnectInfiniteView(contact,lineInfo);
            if (itemIndex == 0){
                connectInfiniteView.setLayer(0);
            }else {
                connectInfiniteView.setLayer(parentAchor.getLayer() + 1);
                connectInfiniteView.setParentInfiniteView(parentAchor);
            }
            connectInfiniteView.setLingLineView(lingLineView);
            connectInfiniteViewList.add(connectInfiniteView);
        }
        return connectInfiniteViewList;
    }

    /**
     * Builds one box for contact and adds it to containerView at the top-left corner given by
     * rect_left_top_x and rect_left_top_y, both of which must be present. It counts nothing
     * itself; its tag is the itemIndex the caller has just raised.
     */
    public ConnectInfiniteView getConnectInfiniteView(Contact contact, Map<String,Integer> lineInfo){
        ConnectInfiniteView connectInfiniteView = new ConnectInfiniteView(getContext(),contact);
        connectInfiniteView.init();// 对自组件进行初始化

        connectInfiniteView.setId(View.generateViewId());
        connectInfiniteView.setTag(itemIndex);

        // Grows the box from nothing to full size about its center over 500 ms, and fillAfter
        // holds it at full size afterwards.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f,1.0f,0.0f,1.0f,ScaleAnimation.RELATIVE_TO_SELF,0.5f,ScaleAnimation.RELATIVE_TO_SELF,0.5f);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setDuration(500);
        connectInfiniteView.startAnimation(scaleAnimation);
        View.OnClickListener getMoreContactClickListener = getListener(connectInfiniteView);
        connectInfiniteView.setGetMoreContactClickListener(getMoreContactClickListener);
        // Each box is itemWidth by itemHeight pixels and is positioned by its margins alone inside
        // the RelativeLayout.
        RelativeLayout.LayoutParams camsLayoutParams = new RelativeLayout.LayoutParams(itemWidth,itemHeight);
        int rectLeftX = lineInfo.get("rect_left_top_x");
        int rectLeftY = lineInfo.get("rect_left_top_y");

        camsLayoutParams.topMargin = rectLeftY;
        camsLayoutParams.leftMargin = rectLeftX;

        containerView.addView(connectInfiniteView,camsLayoutParams);
        return connectInfiniteView;
    }

    /**
     * Returns the click handler for one box. Its checks run in order: debounce, no more children,
     * collapse if expanded, fetch if no children are loaded. Otherwise a box with a parent view
     * expands to the right, and one without adds the parent column.
     */
    public View.OnClickListener getListener(ConnectInfiniteView clickInfiniteView){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A click less than 50 ms after the last accepted click anywhere in the dialog is
                // dropped; an accepted click moves the reference time.
                long currentClickTime = System.currentTimeMillis();

                // 防止快速点击
                if (currentClickTime - lastClickTime < MIN_CLICK_DELAY_TIME){
                    return;
                }

                lastClickTime = currentClickTime;

                // 没有更多子联系人
                if (!clickInfiniteView.getContact().isHaveMoreChildContact()){
                    // The flag is cleared by the server reply NOT_HAVE_MORE_CHILD_CONTACT or when
                    // a drag empties a box; such a box then only shows this toast.
                    showToast(getString(R.string.not_have_more_child_contact));
                    return;
                }

                // 已展开子节点，则收起
                if (clickInfiniteView.isSpreadChildItem()){
                    removeChildItem(clickInfiniteView);
                    // 判断该ConnectInfiniteView是否已经删除了所有子节点！相当于组件的收缩
                    List<ConnectInfiniteView> record = mStack.getRecord(clickInfiniteView.getLayer() + 1);
                    if (record !=null && record.size() !=0){
                        return;
                    }
                    if (clickInfiniteView.getParentInfiniteView() != null){
                        scroll(clickInfiniteView.getParentInfiniteView().getChildItemsBottomY(), clickInfiniteView.getParentInfiniteView().getChildItemsTopY(), (int) (clickInfiniteView.getX() - itemWidth - horizontalSpacing*3/2));
                    }
                    return;
                }

                // 判断该ConnectInfiniteView的子联系人是否存在
                if (clickInfiniteView.getContact().getChildContactList() == null || clickInfiniteView.getContact().getChildContactList().size() == 0){
                    // Children are fetched when none are loaded; the reply then expands the box or
                    // adds its parent, choosing as below.
                    getChildContactListFromService(clickInfiniteView);
                }else {
                    if (clickInfiniteView.getParentInfiniteView() != null){
                        addChildItem(clickInfiniteView);
                    }else{
                        addParentItem(clickInfiniteView);
                    }
                }
            }
        };
    }

    /**
     * Collapses clickInfiniteView by removing its child boxes with their lines, depth first, from
     * the container and the column record.
     */
    public void removeChildItem(ConnectInfiniteView clickInfiniteView){

        // The record is updated before the list is cleared below, since removeAll needs the child
        // boxes still listed.
        mStack.removeRecord(clickInfiniteView.getLayer() + 1, clickInfiniteView.getConnectInfiniteViewList());

        // Grandchildren go first through the recursive call, which also drops them from the record
        // two layers on.
        for (ConnectInfiniteView childConnectInfiniteView : clickInfiniteView.getConnectInfiniteViewList()){
            if (childConnectInfiniteView.getConnectInfiniteViewList()!= null && childConnectInfiniteView.getConnectInfiniteViewList().size()>0){
                removeChildItem(childConnectInfiniteView);
            }
            LingLineView lineView = childConnectInfiniteView.getLingLineView();
            containerView.removeView(lineView);
            // Each child takes two off itemIndex, one for its line and one for its box.
            itemIndex--;
            containerView.removeView(childConnectInfiniteView);
            itemIndex--;
        }
        clickInfiniteView.getConnectInfiniteViewList().clear();
        clickInfiniteView.setSpreadChildItem(false);
    }

    /**
     * Takes one box, its line and any shown descendants off the screen and out of its parent's
     * child views. It needs a parent view, as the last step reads it; the drag handler checks for
     * one before calling.
     */
    public void removeMySelf(ConnectInfiniteView mySelf){
        // 搜寻当前元素下的所有子孙元素，递归删除
        if (mySelf.isSpreadChildItem()){
            removeChildItem(mySelf);
        }

        LingLineView lineView = mySelf.getLingLineView();
        containerView.removeView(lineView);
        itemIndex--;
        containerView.removeView(mySelf);
        itemIndex--;

        mySelf.getParentInfiniteView().getConnectInfiniteViewList().remove(mySelf);
    }

    /**
     * Adds the clicked box's parent one column to the left, with the clicked box's siblings
     * stacked below it. If the clicked box's child contacts and child views differ in number, it
     * then rebuilds that child column.
     */
    public void addParentItem(final ConnectInfiniteView rootInfinitiView){

        // A contact with no parent contact ends here with no change.
        Contact parentContact = rootInfinitiView.getContact().getParentContact();

        // 不存在父联系人
        if (parentContact == null){
            return;
        }

        List<Contact> parentChildContactList = parentContact.getChildContactList();

        // 兄弟节点所占区域的上下边界及其中线
        int childTopY = (int) rootInfinitiView.getY();
        // With a single child the block is just the clicked box: for y 879 and height 114 it spans
        // 879 to 993, with its middle at 936.
        int childBottomY = itemHeight + childTopY;
        int leftX = (int) rootInfinitiView.getX();
        int segmentStartY = childBottomY - (childBottomY - childTopY)/2;

        List<Map<String,Integer>> lineInfoList = new ArrayList<>();
        int childCount;

        if (parentChildContactList != null && parentChildContactList.size() > 1){
            childCount = parentChildContactList.size();
            childTopY = (int) rootInfinitiView.getY();
            // Sibling block for 3 siblings at 879: bottom = 879 + 342 + 152 = 1373, and the middle
            // line is 1373 - 494 / 2 = 1126.
            childBottomY = itemHeight * childCount + childTopY + (childCount - 1) * verticalSpacing;
            segmentStartY = childBottomY - (childBottomY - childTopY)/2;

            // One entry per sibling, the clicked item first at childTopY, as addBrotherInfiniteView
            // reads them by index.
            for (int i = 0; i< childCount; i++){
                Map<String,Integer> lineInfo = new HashMap<>();
                lineInfo.put("line_start_x",leftX - horizontalSpacing);
                lineInfo.put("line_start_y",segmentStartY);
                lineInfo.put("line_end_y",(verticalSpacing + itemHeight) * i + childTopY + itemHeight/2);
                lineInfo.put("line_end_x",leftX);

                lineInfo.put("rect_left_top_y",(itemHeight + verticalSpacing) * i + childTopY);
                lineInfo.put("rect_left_top_x",leftX);

                lineInfoList.add(lineInfo);
            }
        } else {
            childCount = 1;
        }

        if (parentContact != null){
            Map<String,Integer> lineInfo = new HashMap<>();

            // The parent's line runs from its right edge, one spacing left of the clicked box, at
            // the block's middle, to the clicked box's left edge at its own middle.
            lineInfo.put("line_start_x",leftX - horizontalSpacing);
            lineInfo.put("line_start_y",segmentStartY);
            lineInfo.put("line_end_x",leftX);
            lineInfo.put("line_end_y",itemHeight/2 + childTopY);

            // The parent box is centered on the block's middle, top 1126 - 57 = 1069, and sits one
            // item plus one spacing left of the clicked box: x = 62 - 248 - 124 = -310 when the
            // clicked box is at 62.
            lineInfo.put("rect_left_top_y",segmentStartY - itemHeight/2);
            lineInfo.put("rect_left_top_x",leftX - itemWidth - horizontalSpacing);

            ConnectInfiniteView parentInfinitiView = addParentConnectInfiniteView(rootInfinitiView, lineInfo, parentContact);
            // The parent keeps the sibling block's top and bottom, which checkCollision and the
            // collapse scroll read later.
            parentInfinitiView.setChildItemsTopY(childTopY);
            parentInfinitiView.setChildItemsBottomY(childBottomY);
            rootInfinitiView.setParentInfiniteView(parentInfinitiView);

            // Siblings other than the clicked box get new boxes, all of them get new lines, and
            // the new boxes are filed under the parent's layer + 1, the clicked box's layer.
            if (parentChildContactList != null && childCount > 1){
                List<ConnectInfiniteView> childInfinitiView = addBrotherInfiniteView(parentInfinitiView, rootInfinitiView, rootInfinitiView.getContact(), lineInfoList);
                parentInfinitiView.setConnectInfiniteViewList(childInfinitiView);
                parentInfinitiView.setSpreadChildItem(true);
                mStack.addRecord(parentInfinitiView.getLayer() + 1, childInfinitiView);
            }

            // Scrolls horizontally to the parent box's left edge, with y from scroll()'s rules.
            scroll(childTopY, childBottomY, leftX - itemWidth - horizontalSpacing);
        }

        // A box with no child contacts or no child view list skips the rebuild below.
        List<Contact> presentContactList = rootInfinitiView.getContact().getChildContactList();

        // 子联系人数量与已添加的子节点数量不一致时，重新布局子节点
        if (presentContactList != null && rootInfinitiView.getConnectInfiniteViewList() !=null && presentContactList.size() != rootInfinitiView.getConnectInfiniteViewList().size()){
            // addBrotherInfiniteView中，已经添加过的子节点将使用新的线段信息
            ConnectInfiniteView rootInfiniteViewChild = rootInfinitiView.getConnectInfiniteViewList().get(0);

            // The rebuild keeps the first child view, matched by its cId, and lays every child
            // contact out from the box's stored child-block top downward; it needs at least one
            // child view.
            int presentCount = presentContactList.size();
            int presentTopY = rootInfinitiView.getChildItemsTopY();
            int presentBottomY = itemHeight * presentCount + presentTopY + (presentCount - 1) * verticalSpacing;

            lineInfoList.clear();
            for (int i = 0; i < presentCount; i++){
                Map<String, Integer> lineInfo = new HashMap<>();

                lineInfo.put("line_start_x",leftX - horizontalSpacing);
                lineInfo.put("line_start_y",segmentStartY);
                lineInfo.put("line_end_y",(verticalSpacing + itemHeight) * i + presentTopY + itemHeight/2);
                lineInfo.put("line_end_x",leftX);
                lineInfo.put("rect_left_top_y",(itemHeight + verticalSpacing) * i + presentTopY);
                lineInfo.put("rect_left_top_x",leftX);

                lineInfoList.add(lineInfo);
            }

            rootInfinitiView.setChildItemsTopY(presentTopY);
            rootInfinitiView.setChildItemsBottomY(presentBottomY);

            List<ConnectInfiniteView> childInfinitiView = addBrotherInfiniteView(rootInfinitiView, rootInfiniteViewChild, rootInfiniteViewChild.getContact(), lineInfoList);
            rootInfinitiView.setConnectInfiniteViewList(childInfinitiView);
            rootInfinitiView.setSpreadChildItem(true);
            mStack.addRecord(rootInfinitiView.getLayer() + 1, childInfinitiView);
        }
    }

    /**
     * Expands clickInfiniteView's child contacts into the next column to the right, centered on
     * its middle. When that column already holds children of other boxes within reach,
     * checkCollision collapses them and this method lays all their children out together as one
     * block.
     */
    public void addChildItem(final ConnectInfiniteView clickInfiniteView){
        // 存储所有临近的兄弟节点
        List<ConnectInfiniteView> brotherInfinitiView = new ArrayList<>();
        // The list starts with the clicked box; checkCollision inserts other parents before or
        // after it in the order their children are to appear.
        brotherInfinitiView.add(clickInfiniteView);

        // 矩形框的左上角坐标
        // 通过矩形框的左上角坐标推算基准线位置
        int leftX = (int) clickInfiniteView.getX();
        int leftY = (int) clickInfiniteView.getY();
        // Middle line and block of n children centered on it: with y 879 and 3 children, the
        // middle is 936 and the block height 3 * 114 + 2 * 76 = 494, so it spans 689 to 1183.
        newBaseLineY = (leftY + (itemHeight)/2);
        minLeftTopY = newBaseLineY - (clickInfiniteView.getContact().getChildContactList().size()*itemHeight + (clickInfiniteView.getContact().getChildContactList().size() -1)*verticalSpacing)/2;
        maxLeftTopY = newBaseLineY + (clickInfiniteView.getContact().getChildContactList().size()*itemHeight + (clickInfiniteView.getContact().getChildContactList().size() -1)*verticalSpacing)/2;
        totalChildItem = clickInfiniteView.getContact().getChildContactList().size();
        // 之前同列的临近兄弟节点列
        List<ConnectInfiniteView> oldBrotherInfiniteView = mStack.getRecord(clickInfiniteView.getLayer() + 1);
        // Only a column that already holds boxes can collide; the check may move the block bounds
        // and add parents to the list.
        if (oldBrotherInfiniteView !=null && oldBrotherInfiniteView.size() !=0){
            checkCollision(brotherInfinitiView,minLeftTopY,maxLeftTopY,oldBrotherInfiniteView, newBaseLineY);
        }

        // The children of every listed parent are stacked top to bottom in list order, starting at
        // the block top, with one spacing between groups as between boxes.
        int startTopY = minLeftTopY; // 从最上方的一个子节点开始布局

        for (ConnectInfiniteView connectInfiniteView : brotherInfinitiView) {
            List<Map<String,Integer>> lineInfoList = new ArrayList<>();
            int itemTopY = (int) connectInfiniteView.getY();
            int itemLeftX = (int) connectInfiniteView.getX();
            int topY = 0;

            int itemCount = connectInfiniteView.getContact().getChildContactList().size();

            for (int i = 0; i < itemCount; i++){
                // Each line runs from the parent's right edge at its middle to the child's left
                // edge, one spacing further right, at the child's middle.
                int segmentStartX = itemLeftX + itemWidth;
                int segmentStartY = itemTopY + (itemHeight)/2;
                // Child i sits i steps of item plus spacing below the group start: from 689 the
                // tops are 689, 879 and 1069.
                topY = startTopY + (i*(itemHeight + verticalSpacing));
                int segmentEndX = itemLeftX + itemWidth + horizontalSpacing;
                int segmentEndY = topY + (itemHeight)/2;


                Map<String, Integer> lineInfo = new HashMap<>();
                lineInfo.put("line_start_x",segmentStartX);
                lineInfo.put("line_start_y",segmentStartY);

                lineInfo.put("line_end_x",segmentEndX);
                lineInfo.put("line_end_y",segmentEndY);

                lineInfo.put("rect_left_top_y",topY);
                lineInfo.put("rect_left_top_x",itemWidth + itemLeftX + horizontalSpacing);

                lineInfoList.add(lineInfo);
            }
            // The next parent's group starts one step below this parent's last child.
            startTopY = topY + itemHeight + verticalSpacing;
            // Every listed parent stores the whole merged block as its child range, not only its
            // own group, so a later collision test treats the merged children as one area.
            connectInfiniteView.setChildItemsBottomY(maxLeftTopY);
            connectInfiniteView.setChildItemsTopY(minLeftTopY);

            // addItem creates and files this parent's child boxes, so each listed parent needs at
            // least one child contact.
            addItem(connectInfiniteView, lineInfoList);
            connectInfiniteView.setSpreadChildItem(true);
        }
        clickInfiniteView.setBaseLineY(newBaseLineY);
        // The scroll x puts the viewport half a spacing left of the clicked box.
        scroll(maxLeftTopY, minLeftTopY, leftX - horizontalSpacing/2);
    }

    /**
     * Tests the new block, couldItemStartY to couldItemEndY, against the child range stored on the
     * parent of each box already in the next column. A parent whose range overlaps or comes within
     * one spacing has its children collapsed and is listed before or after the others; the child
     * count grows by its children, and the block is recentered on all listed parents. The method
     * then repeats with the new bounds until a pass finds no collision.
     */
    public void checkCollision(List<ConnectInfiniteView> brotherInfinitiView, int couldItemStartY, float couldItemEndY, List<ConnectInfiniteView> oldBrotherInfiniteView, int baseLineY){
        boolean isCollison = false;
        // 判断当前列是否与同列之前的兄弟节点有碰撞
        for (int i = 0; i < oldBrotherInfiniteView.size(); i++){

            ConnectInfiniteView oldConnectInfiniteView = oldBrotherInfiniteView.get(i);

            // oldBrotherInfiniteView is the record's own list for that column, and removeChildItem
            // below takes the collapsed parent's children out of it, so later passes test fewer
            // boxes.
            int parentConnectInfiniteViewTopY = oldConnectInfiniteView.getParentInfiniteView().getChildItemsTopY();
            int parentConnectInfiniteViewBottomY = oldConnectInfiniteView.getParentInfiniteView().getChildItemsBottomY();

            // 已存在的兄弟节点列与当前需要添加的点线位置无交叉
            if (couldItemStartY >= parentConnectInfiniteViewBottomY + verticalSpacing || parentConnectInfiniteViewTopY >= couldItemEndY + verticalSpacing){
                // Ranges at least one spacing apart do not collide: with a block ending at 1183
                // and 76 px spacing, a range starting at 1259 or lower down is left alone.
                continue;
            }

            // 存在碰撞，删除之前已经创建的兄弟节点及兄弟节点的所有后代节点
            removeChildItem(oldConnectInfiniteView.getParentInfiniteView());
            isCollison = true;

            // 新区间与已有区间的上部相交
            if (couldItemStartY < parentConnectInfiniteViewTopY && couldItemEndY > parentConnectInfiniteViewTopY && couldItemEndY < parentConnectInfiniteViewBottomY)    {
                // The new block overlaps the top of the old range, so the old parent's children go
                // after the new ones.
                brotherInfinitiView.add(oldConnectInfiniteView.getParentInfiniteView());
            }else if (couldItemStartY < parentConnectInfiniteViewBottomY && couldItemStartY > parentConnectInfiniteViewTopY && couldItemEndY > parentConnectInfiniteViewBottomY) {// 新区间与已有区间的下部相交

                // The new block overlaps the bottom of the old range, so the old parent's children
                // go first.
                brotherInfinitiView.add(0,oldConnectInfiniteView.getParentInfiniteView());
            }
            else if (oldConnectInfiniteView.getParentInfiniteView().getY() < baseLineY) {// 已有父节点在基准线以上
                // When one range contains the other, the old parent's y against the middle line
                // decides: above it goes first, otherwise last.
                brotherInfinitiView.add(0,oldConnectInfiniteView.getParentInfiniteView());
            }
            else {// 已有父节点在基准线以下
                brotherInfinitiView.add(oldConnectInfiniteView.getParentInfiniteView());
            }
            // totalChildItem now includes the old parent's children, for the larger block computed
            // below.
            totalChildItem += oldConnectInfiniteView.getParentInfiniteView().getContact().getChildContactList().size();
        }

        // 刷新当前列的布局信息
        if (isCollison){
            boolean isFirst = true;
            int topStartY = 0;
            int bottomEndY = 0;

            // 求出集合中父节点的最高和最低位置
            for (ConnectInfiniteView connectInfiniteView: brotherInfinitiView) {
                // Finds the highest and lowest top y among the listed parents.
                if (isFirst){
                    topStartY = (int)connectInfiniteView.getY();
                    bottomEndY =(int) connectInfiniteView.getY();
                    isFirst = false;
                }


                if (connectInfiniteView.getY()< topStartY){
                    topStartY =(int) connectInfiniteView.getY();
                    continue;
                }

                if (connectInfiniteView.getY()> bottomEndY){
                    bottomEndY =(int) connectInfiniteView.getY();
                }
            }
            // The new middle line is halfway between the top and bottom parents' middles: tops 879
            // and 1300 give 1300 - 210 + 57 = 1147.
            newBaseLineY = bottomEndY - (bottomEndY - topStartY)/2 + itemHeight/2;
            // The block for all totalChildItem children is centered on that line, as in
            // addChildItem.
            minLeftTopY = newBaseLineY - (totalChildItem*itemHeight + (totalChildItem -1)*verticalSpacing)/2;
            maxLeftTopY = newBaseLineY + (totalChildItem*itemHeight + (totalChildItem -1)*verticalSpacing)/2;
        }

        if (isCollison){
            // Repeats with the wider block, since growing can reach boxes the earlier pass left
            // alone.
            checkCollision(brotherInfinitiView,minLeftTopY,maxLeftTopY,oldBrotherInfiniteView, newBaseLineY);
        }
    }

    /**
     * Scrolls the container and the HVScrollView to x relayoutBaseX and a y from the block edges.
     * When relayoutBaseY passes the bottom of the area below the status bar and relayoutEndY is
     * positive, y is the overflow plus the status bar height. When relayoutBaseY is above that
     * bottom and relayoutEndY is negative, y is relayoutEndY minus the status bar height.
     * Otherwise y is 0.
     */
    public void scroll(int relayoutBaseY, int relayoutEndY,int relayoutBaseX){
        // 计算纵向滚动位置
        int dragMaskY = 0;
        int bottomMax = heightPixels - statusHeight;
        if (relayoutBaseY > bottomMax && relayoutEndY > 0){
            // Example: with a 1920 px screen and a 48 px status bar the bottom is 1872, so a base
            // of 2000 and an end of 689 give y = 128 + 48 = 176.
            dragMaskY = relayoutBaseY - bottomMax;
            dragMaskY = dragMaskY + statusHeight;
        }else if (relayoutBaseY < bottomMax && relayoutEndY < 0){
            dragMaskY = relayoutEndY - statusHeight;
        }

        containerView.smoothScrollTo(relayoutBaseX, dragMaskY);
        // The same target is set as the HVScrollView's scroll border before it scrolls.
        hvScrollView.setScrollBorder(relayoutBaseX,dragMaskY);
        hvScrollView.smoothScrollTo(relayoutBaseX, dragMaskY);
    }

    /**
     * Adds one line per entry through initLingLineView, which places it in the container and
     * counts it in itemIndex.
     */
    public List<LingLineView> addLine(List<Map<String, Integer>> segmentInfoList){
        List<LingLineView> lingLineViewList = new ArrayList<>();
        for(Map<String, Integer> segmentInfo: segmentInfoList){
            initLingLineView(segmentInfo);
        }
        return lingLineViewList;
    }

    /**
     * Builds one line from line_start_x/y to line_end_x/y and adds it to the container. Its box is
     * horizontalSpacing wide and as tall as the vertical distance, or itemHeight when both ends
     * are level, and its top margin follows the higher end.
     */
    public LingLineView initLingLineView(Map<String, Integer> segmentInfo){

        // Each line counts in itemIndex like a box, and its tag takes the new value.
        itemIndex++;
        int segmentStartX = segmentInfo.get("line_start_x");
        int segmentStartY = segmentInfo.get("line_start_y");

        int segmentEndX = segmentInfo.get("line_end_x");
        int segmentEndY = segmentInfo.get("line_end_y");

        int segmentHeight = Math.abs(segmentStartY - segmentEndY) == 0 ? itemHeight: Math.abs(segmentStartY - segmentEndY);

        LingLineView childItemsLine;
        RelativeLayout.LayoutParams liLinelayoutParams = new RelativeLayout.LayoutParams(horizontalSpacing,segmentHeight);
        // Upward example: start y 936 and end y 746 give a 190 px box with top margin 746, and the
        // values passed within it are (0, 190) and (dx, 0).
        if (segmentStartY > segmentEndY){// 线段向上走
            childItemsLine = new LingLineView(getContext(),0,segmentHeight,segmentEndX - segmentStartX,0,null);
            liLinelayoutParams.topMargin = segmentEndY;

        }else if(segmentStartY == segmentEndY){// 线段不拐弯
            // Level ends: the box is itemHeight tall and both ends are passed at y 50, so the top
            // margin is the start y minus 50 to put them at the start's height.
            childItemsLine = new LingLineView(getContext(),0,50,segmentEndX - segmentStartX,50,null);
            liLinelayoutParams.topMargin = segmentStartY - 50;
        }else{// 线段向下走
            childItemsLine = new LingLineView(getContext(),0,0,segmentEndX - segmentStartX,segmentEndY - segmentStartY, null);
            liLinelayoutParams.topMargin = segmentStartY;
        }
        // Every line's box begins at the start x; callers make the end one horizontal spacing to
        // its right, matching the box width.
        liLinelayoutParams.leftMargin = segmentStartX;

        // Grows from the box's top-right corner over 550 ms; it is set rather than started, so it
        // plays when the line is first drawn.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f,1.0f,0.0f,1.0f,ScaleAnimation.RELATIVE_TO_SELF,1.0f,ScaleAnimation.RELATIVE_TO_SELF,0.0f);
        scaleAnimation.setFillAfter(true);
        scaleAnimation.setDuration(550);
        childItemsLine.setAnimation(scaleAnimation);
        childItemsLine.setTag(itemIndex);
        childItemsLine.setId(View.generateViewId());

        containerView.addView(childItemsLine, liLinelayoutParams);

        return childItemsLine;
    }

    /**
     * Index of boxes by layer, that is by column: expanding adds lists or single boxes, collapsing
     * removes them, and getRecord lets a column be checked for collisions or emptiness.
     */
    public class ChildItemColumnRecord{
        Map<Integer, List<ConnectInfiniteView>> itemTree = new HashMap<>();

        /**
         * An existing layer gets the boxes appended; a new layer keeps the given list object
         * itself, so later additions for that layer go into that same list.
         */
        public void addRecord(Integer key, List<ConnectInfiniteView> value){
            if (itemTree.containsKey(key)){
                List<ConnectInfiniteView> childItem = itemTree.get(key);
                childItem.addAll(value);
            }else{
                itemTree.put(key,value);
            }
        }

        public void addRecord(Integer key, ConnectInfiniteView value){
            if (itemTree.containsKey(key)){
                List<ConnectInfiniteView> childItem = itemTree.get(key);
                childItem.add(value);
            }else{
                List<ConnectInfiniteView>  list = new ArrayList<>();
                list.add(value);
                itemTree.put(key,list);
            }
        }
        /**
         * Returns the stored list itself, or null for a layer never filed; callers check for both
         * null and empty.
         */
        public List<ConnectInfiniteView> getRecord(int key){
            return itemTree.get(key);
        }
        /**
         * Joins all layers in the HashMap's key order, which is not a set order.
         */
        List<ConnectInfiniteView> getAllRecord(){
            List<ConnectInfiniteView>  list = new ArrayList<>();
            Set<Integer> set = itemTree.keySet();
            for (Integer key:set){
                list.addAll(itemTree.get(key));
            }
            return list;
        }


        /**
         * A layer never filed is ignored; removeAll drops every occurrence of each given box.
         */
        public void removeRecord(Integer key, List<ConnectInfiniteView> value) {
            if (itemTree.containsKey(key)){
                List<ConnectInfiniteView> childItem = itemTree.get(key);
                childItem.removeAll(value);
            }
        }
    }

    /**
     * Asks the server for parentInfiniteView's children and, on success, stores them on its
     * contact and shows them. synchronized holds the fragment's lock only while the request is
     * built and queued; the reply arrives later, outside it.
     */
    public synchronized void getChildContactListFromService(final ConnectInfiniteView parentInfiniteView){

        // Without a connection nothing is sent and the progress bar stays hidden.
        if(!Helper.getInstance().isNetworkConnected()){
            Toast.makeText(getContext(),getContext().getString(R.string.network_anomalies),Toast.LENGTH_SHORT).show();
            return ;
        }

        // 根据指定用户，获取无穷组件数据
        final Contact parentContact = parentInfiniteView.getContact();

        Map<String, Object> paramMap = new HashMap<>();
        Contact currentContact = new Contact();
        // The request names the contact's target user by uId, together with the dialog's connect
        // key.
        currentContact.settId(parentContact.getTargetUser().getuId());
        paramMap.put("contact",currentContact);
        paramMap.put("connectKey", connectKey);

        JSONObject contactJsonObject = new JSONObject();
        contactJsonObject.put("token", UserProfileManager.getInstance().getLoginUserInfo().getToken());
        contactJsonObject.put("ct", paramMap);

        progressBar.setVisibility(View.VISIBLE);

        RetrofitManager
                .getInstance()
                .createRequest(UserService.class)
                .connectInfinite(contactJsonObject)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {

                        progressBar.setVisibility(View.GONE);
                        // A dialog that is gone takes no answer, so the children that onDismiss
                        // cleared are fetched again the next time.
                        if (!isAdded()){
                            return;
                        }
                        CommonResult result = response.body();
                        if(!response.isSuccessful()||result == null){
                            Log.e(TAG, "onResponse: " + response.message());
                            showToast(getString(R.string.system_busy));
                        } else {
                            if (result.isError()){
                                Log.e(TAG, "onResponse: " + result.getErrMsg() );
                                switch (result.getCode()){
                                    case Constant.TOKEN_INVALID:
                                        showToast(getString(R.string.login_expire));
                                        break;
                                    case Constant.NOT_HAVE_MORE_CHILD_CONTACT:
                                        showToast(getString(R.string.not_have_more_child_contact));
                                        // Marks the contact so that further clicks show the toast
                                        // without asking again.
                                        parentInfiniteView.getContact().setHaveMoreChildContact(false);
                                        break;

                                }
                            }else{
                                // 获取服务器返回的数据
                                JSONObject jsonObject = (JSONObject) result.getData();
                                // Reads the contacts array out of the reply's data object with
                                // fastjson.
                                List<Contact> contactList = JSONObject.parseArray(jsonObject.getString("contacts"), Contact.class);

                                for (int i = 0; i < contactList.size(); i++) {

                                    Contact contact = contactList.get(i);
                                }

                                // The list replaces any earlier children on the clicked box's
                                // contact; onDismiss clears it again for the first box.
                                parentContact.setChildContactList(contactList);
                                parentInfiniteView.getContact().setChildContactList(contactList);

                                // With only the first box counted, it is expanded both ways: its
                                // parent column is added, then its children to the right.
                                if (itemIndex == 0) {
                                    addParentItem(parentInfiniteView);
                                    addChildItem(parentInfiniteView);
                                } else {
                                    // Otherwise a box with a parent view grows to the right and
                                    // one without adds its parent column, as in the click handler.
                                    if (parentInfiniteView.getParentInfiniteView() != null) {
                                        addChildItem(parentInfiniteView);
                                    } else {
                                        addParentItem(parentInfiniteView);
                                    }
                                }
                            }
                        }

                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        progressBar.setVisibility(View.GONE);
                        if (!isAdded()){
                            return;
                        }
                        showToast(getString(R.string.system_busy));
                    }
                });
    }

    /**
     * Posts the toast to the UI thread through the activity, which must still be attached; the
     * network callbacks check isAdded before calling.
     */
    private void showToast(final String content){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), content, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // 清理数据
        if (contactList.get(0).getChildContactList() != null){
            // The first contact is the first box's contact, so emptying its child list in place
            // makes its next click fetch the children again; contactList must hold at least one
            // contact.
            contactList.get(0).getChildContactList().clear();
        }
    }
}
