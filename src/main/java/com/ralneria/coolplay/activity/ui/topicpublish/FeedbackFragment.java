/*
 * Feedback form screen: the user picks a category from a bottom sheet, types required content and
 * an optional contact, and may attach up to six album pictures. Attached files live in one list
 * shared with the thumbnail grid and the full-screen viewer, and album results rebuild part of
 * that list before both views are refreshed. Submitting runs publishTopic's checks and then
 * publish, which uploads any files through FileUpLoad before feedback builds the parameter map and
 * posts it through UserService. The status-bar spacer adapts to notched screens, and denied
 * permissions lead to a dialog that opens the app's settings page.
 */
package com.ralneria.coolplay.activity.ui.topicpublish;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bm.library.Info;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.activity.LoginActivity;
import com.ralneria.coolplay.adapter.PickPictureAdapter;
import com.ralneria.coolplay.domain.FileUpLoad;
import com.ralneria.coolplay.domain.MyFile;
import com.ralneria.coolplay.fragment.BaseFragment;
import com.ralneria.coolplay.http.HttpCallBack;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.oss.AliOssService;
import com.ralneria.coolplay.parse.UserProfileManager;
import com.ralneria.coolplay.service.UserService;
import com.ralneria.coolplay.utils.ClickUtil;
import com.ralneria.coolplay.utils.GlideEngine;
import com.ralneria.coolplay.utils.PermissionsUtils;
import com.ralneria.coolplay.utils.SoftKeyboardFixerForFullscreen;
import com.ralneria.coolplay.utils.Utils;
import com.ralneria.coolplay.widget.BottomDialog;
import com.ralneria.coolplay.widget.ConfirmDialog;
import com.ralneria.coolplay.widget.FullScreenShowFilePageView;
import com.ralneria.coolplay.widget.PickPicturesListView;
import com.smarx.notchlib.INotchScreen;
import com.smarx.notchlib.NotchScreenManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the listener for the full-screen viewer, the picture grid and the permission helper, so
 * those widgets call back into the methods below.
 */
public class FeedbackFragment extends BaseFragment implements FullScreenShowFilePageView.GetPhotoViewInfoListener, PickPictureAdapter.InteractionListener, PermissionsUtils.IPermissionsResult {

    private static final String TAG = "FeedbackFragment";

    /**
     * Set asynchronously by the notch callback and false until that callback fires.
     */
    private boolean hasNotch;

    @BindView(R.id.status_bar)
    View statusBar;

    @BindView(R.id.rv_add_picture)
    PickPicturesListView picturesListView;
    @BindView(R.id.tv_type)
    TextView tv_type;
    @BindView(R.id.ll_type)
    ViewGroup ll_type;
    @BindView(R.id.et_contact)
    EditText et_contact;

    @BindView(R.id.et_content)
    EditText et_content;

    @BindView(R.id.big_picture_page_view)
    FullScreenShowFilePageView fullScreenShowFilePageView;

    @BindView(R.id.btn_publish)
    TextView btn_publish;

    /**
     * Display labels for the three categories, in the order the bottom sheet lists them; each
     * label's index maps to the type code that is sent to the server.
     */
    public static final String FEEDBACK_TYPE_ACCOUNT = "账户问题";
    public static final String FEEDBACK_TYPE_FUND = "资金问题";
    public static final String FEEDBACK_TYPE_OTHER = "其他";
    /**
     * Category code sent as the type parameter; it defaults to the first option, so feedback can
     * be submitted without ever opening the picker.
     */
    String type = "account";

    private int PICTURE_LIMIT = 9;
    /**
     * Passed by reference to the picture grid and the full-screen viewer in their init calls, so
     * changes made here show up once those views refresh.
     */
    private ArrayList<MyFile> totalSelectFile = new ArrayList<>();
    private ArrayList<MyFile> selectRemotePictures = new ArrayList<>();
    // 从相册中选择的图片
    private ArrayList<MyFile> selectLocalPictures = new ArrayList<>();
    // 从相册中选择的视频
    private ArrayList<MyFile> selectLocalVideos = new ArrayList<>();
    /**
     * The album selection handed back to EasyPhotos as preselected items, so reopening the picker
     * shows the current picks; it is kept in step with selectLocalPictures.
     */
    private ArrayList<Photo> selectPhotos = new ArrayList<>();

    /**
     * Created lazily by the first showProgressDialog call and reused afterwards.
     */
    private ProgressDialog progressDialog;

    public static FeedbackFragment newInstance() {
        return new FeedbackFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.feedback_fragment, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Picking an item updates the shown label and maps the item's index to a type code: 0 to
        // account, 1 to fund, 2 to other. Any other index changes only the label.
        ll_type.setOnClickListener(v -> {
            List<String> list = new ArrayList<>();
            list.add(FEEDBACK_TYPE_ACCOUNT);
            list.add(FEEDBACK_TYPE_FUND);
            list.add(FEEDBACK_TYPE_OTHER);
            BottomDialog dialog = new BottomDialog(mContext, list);
            dialog.setListener(new BottomDialog.InteractionListener() {
                @Override
                public void onDialogItemViewClick(int viewId, String data) {
                    tv_type.setText(data);
                    if (viewId == 0) {
                        type = "account";
                    } else if (viewId == 1) {
                        type = "fund";
                    } else if (viewId == 2) {
                        type = "other";
                    }
                }
            });
            dialog.show();
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The notch check completes through a callback, so the status-bar spacer and the viewer
        // are set up only once hasNotch is known.
        NotchScreenManager.getInstance().getNotchInfo(getActivity(), new INotchScreen.NotchScreenCallback() {
            @Override
            public void onResult(INotchScreen.NotchScreenInfo notchScreenInfo) {
                hasNotch = notchScreenInfo.hasNotch;
                Log.i(TAG, "Is this screen notch? " + hasNotch);
                if (hasNotch) {
                    // With a notch the spacer is removed; otherwise it is sized to the system
                    // status bar height, and a height of zero keeps the layout's own size.
                    statusBar.setVisibility(View.GONE);
                } else {
                    SoftKeyboardFixerForFullscreen.assistActivity(getActivity());
                    setupStartBar();
                    int statusBarHeight = Utils.getStatusBarHeight(getActivity());
                    if (statusBarHeight != 0) {
                        ViewGroup.LayoutParams lp = statusBar.getLayoutParams();
                        lp.height = statusBarHeight;
                        statusBar.setLayoutParams(lp);
                    }
                }

                // The viewer reads the same totalSelectFile list as the grid, so both index files
                // identically.
                fullScreenShowFilePageView.init(totalSelectFile, FeedbackFragment.this, hasNotch);
            }
        });

        picturesListView.init(false, totalSelectFile, 0, 6, true, this);
    }

    @OnClick(R.id.btn_publish)
    void publishTopic() {
        // Checks run in this order: drop rapid repeat taps, hide the keyboard, require login,
        // require network, then require non-empty content. The contact field and the pictures are
        // optional.
        if (ClickUtil.isFastClick()) {
            return;
        }
        hideSoftKeyboard();
        if (!Helper.getInstance().isLoggedIn()) {
            LoginActivity.startActivity(mContext, false);
            return;
        }
        if (!Helper.getInstance().isNetworkConnected()) {
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }
        // Only an empty string is rejected; content made of whitespace alone passes.
        if (TextUtils.isEmpty(et_content.getText().toString())) {
            showToast_v1("请输入反馈内容");
            return;
        }
        publish();
    }

    private void publish() {
        // When any picture is selected, submission waits for the upload, and feedback then runs
        // from onUploadComplete.
        if (totalSelectFile.size() > 0) {
            fileUpload();
        } else {
            feedback();
        }
    }

    private void fileUpload() {
        // Hands the whole totalSelectFile list to FileUpLoad together with the feedback picture
        // path; the progress dialog and toasts are driven by its callbacks.
        new FileUpLoad(getActivity(), AliOssService.feedBackPicturePath, totalSelectFile, new FileUpLoad.InteractionListener() {

            @Override
            public void onShowToast(String text) {
                showToast(btn_publish, text);
            }

            @Override
            public void onProgressChange(int progress) {
            }

            @Override
            public void onShowProgressBar(String text) {
                showProgressDialog(text);
            }

            @Override
            public void onHideProgressBar() {
                hideProgressDialog();
            }

            @Override
            public void onUploadComplete() {
                // 文件上传完成后提交反馈
                feedback();
            }

            @Override
            public void onUploadFail() {

            }
        }).start();
    }

    private void feedback() {
        // Checked again because this method also runs later from the upload callback, by which
        // time the network may have dropped.
        if (!Helper.getInstance().isNetworkConnected()) {
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }
        // Stays disabled until a request callback re-enables it, which blocks a second submission
        // while one is in flight.
        btn_publish.setEnabled(false);
        showProgressDialog("正在保存...");
        Map<String, Object> params = new HashMap<String, Object>();
        // Collects the url of each file whose status is not 3; for example, statuses 1, 3 and 1
        // send two urls. The pictures key is omitted entirely when nothing was selected.
        if (totalSelectFile.size() > 0) {
            List<String> paths = new ArrayList<>();
            for (MyFile myFile : totalSelectFile) {
                if (myFile.getStatus() != 3) {
                    paths.add(myFile.getUrl());
                }
            }
            params.put("pictures", paths);
        }
        params.put("desc", et_content.getText().toString());
        String contact = et_contact.getText().toString();
        if (!TextUtils.isEmpty(contact)) {
            params.put("phone",contact);
        }
        params.put("type", type);
        // uid comes from the stored profile; the login check in publishTopic runs before this
        // point.
        params.put("uid", UserProfileManager.getInstance().getUserID());
        feedback(params);
    }

    private void feedback(Map<String, Object> params) {
        // Both outcomes restore the button and close the progress dialog; on error the server's
        // message is shown as it is.
        RetrofitManager.getInstance().createRequest(UserService.class).feedback(params).enqueue(new HttpCallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                btn_publish.setEnabled(true);
                hideProgressDialog();
                showToast("反馈提交完成");
            }

            @Override
            public void onError(int code, String errMessage) {
                btn_publish.setEnabled(true);
                hideProgressDialog();
                showToast(errMessage);
            }
        });
    }

    @Override
    protected void showProgressDialog(String text) {
        // Reuses one dialog: the message is always updated, but show is called only when the
        // dialog is not already visible, so successive calls replace the text instead of stacking
        // dialogs.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }
        progressDialog.setMessage(text);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    @Override
    protected void hideProgressDialog() {
        // Does nothing when no dialog was ever created.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public Info onGetPhotoViewInfo(int position) {
        // The position indexes the shared list, so it matches the viewer's page; picturesListView
        // supplies the position info for that file's thumbnail.
        MyFile previewPhoto = totalSelectFile.get(position);
        return picturesListView.getPositionInfo(previewPhoto);
    }

    @Override
    public void onPickNewPicture(int position) {
        // Opens the album with the current picks preselected, limited to 6 items, using the app's
        // FileProvider authority.
        EasyPhotos.createAlbum(this, true, GlideEngine.getInstance())
                .setFileProviderAuthority("com.ralneria.coolplay.fileProvider")
                .setSelectedPhotos(selectPhotos)
                .setCount(6)
                .start(new SelectCallback() {
                    @Override
                    public void onResult(ArrayList<Photo> photos, boolean isOriginal) {
                        // The result is the complete new album selection, so old album entries are
                        // removed from the shared list before the rebuilt ones are appended;
                        // entries that did not come from the album stay in place.
                        selectPhotos = photos;
                        totalSelectFile.removeAll(selectLocalPictures);
                        selectLocalPictures.clear();
                        for (Photo media : photos) {
                            Log.i(TAG, "onResult: " + media.toString());
                            selectLocalPictures.add(new MyFile("content://media/" + media.uri.getPath(), 0, 0));
                        }
                        totalSelectFile.addAll(selectLocalPictures);
                        picturesListView.refresh();
                        fullScreenShowFilePageView.refresh();
                    }
                });
    }

    @Override
    public void onSelectRemoteFile() {

    }

    @Override
    public void onGranted() {

    }

    @Override
    public void onShowVideo(MyFile myFile, int position) {

    }

    @Override
    public void onShowBigImage(MyFile previewPhoto, Info info) {
        // A file with status 4 gets a toast instead of a preview; any other file opens at its
        // first index in the shared list, found with equals.
        if (previewPhoto.getStatus() == 4) {
            showToast("视频转码处理中，暂不能播放");
            return;
        }
        fullScreenShowFilePageView.showBigPictures(totalSelectFile.indexOf(previewPhoto), info);
    }

    @Override
    public void onCreateVideo(View anchor, int pos) {

    }

    @Override
    public void onPictureRemove(int pos, MyFile object) {
        // Entries with status 2 are tracked in selectRemotePictures. All others came from the
        // album and are also dropped from selectPhotos, so the picker does not reselect them.
        if (object.getStatus() != 2) {
            selectLocalPictures.remove(object);
            for (int i = 0; i < selectPhotos.size(); i++) {
                if (TextUtils.equals(selectPhotos.get(i).uri.getPath(), (object.getUrl().substring(16)))) {
                    selectPhotos.remove(i);
                    break;
                }
            }
        } else {
            selectRemotePictures.remove(object);
        }
        fullScreenShowFilePageView.refresh();
    }

    @Override
    public void onVideoRemove(int pos, MyFile object) {

    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the check repeats each time the fragment starts; results come
        // back through this fragment's IPermissionsResult methods.
        String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA};
        PermissionsUtils.getInstance().checkPermissions(getActivity(), permissions, this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards the system result to PermissionsUtils, which owns the request started in
        // onStart.
        PermissionsUtils.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onDenied(List<String> permissions) {
        StringBuilder permissionNames = new StringBuilder();
        List<String> colorDenied = new ArrayList<>();

        // Fine and coarse location share one label, as do read and write storage, and each of
        // those is added once. Camera is added each time it appears, and any other permission,
        // such as RECORD_AUDIO, adds no label.
        for (String permission : permissions) {
            if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission) || Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)) {
                if (!colorDenied.contains("[位置]")) {
                    colorDenied.add("[位置]");
                }
            } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission) || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                if (!colorDenied.contains("[储存空间]")) {
                    colorDenied.add("[储存空间]");
                }
            } else if (Manifest.permission.CAMERA.equals(permission)) {
                colorDenied.add("[相机]");
            }
        }

        // Joins the labels with single spaces and no trailing space; if location and storage are
        // both denied, the result is the two labels separated by one space.
        for (int i = 0; i < colorDenied.size(); i++) {
            if (i != colorDenied.size() - 1) {
                permissionNames.append(colorDenied.get(i) + " ");
            } else {
                permissionNames.append(colorDenied.get(i));
            }
        }

        String content = "使用 " + permissionNames.toString() + "的权限被禁止，去设置？";
        ConfirmDialog dialog = new ConfirmDialog(getActivity(), "提醒", content, "去设置", "取消", true);
        dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void confirm() {
                // Confirm opens this app's details page in system settings, where the permissions
                // can be granted.
                Uri packageURI = Uri.parse("package:" + getActivity().getPackageName());
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                startActivity(intent);
            }
        });
        dialog.setCancelListener(new ConfirmDialog.CancelListener() {
            @Override
            public void cancel() {

            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes the first back-key event (repeat count 0) so a back press does not
                // dismiss the dialog; touches outside the dialog are disabled below as well.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                }
                return false;
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
