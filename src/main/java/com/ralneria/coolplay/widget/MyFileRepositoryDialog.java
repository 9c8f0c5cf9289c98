/*
 * Lets the user pick videos and pictures from their earlier uploads, shown in a grid that loads 36
 * records per page from TopicService.queryMyFile. Files passed in as an earlier selection go first
 * in the list and get order numbers 1..n. Any fetched record with the same URL as one of them is
 * dropped, so each appears once. Each tap toggles a file in selectFiles, which numbers all
 * selections in tap order, and in a per-type list; the per-type lists enforce the video and
 * picture limits through the adapter's enable flags. With selectOnlyOneType, choosing one type
 * locks out the other; the confirm button shows only while something is selected and hands both
 * per-type lists to the InteractionListener.
 */
package com.ralneria.coolplay.widget;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONObject;
import com.ralneria.coolplay.Constant;
import com.ralneria.coolplay.Helper;
import com.ralneria.coolplay.R;
import com.ralneria.coolplay.adapter.MyFileRecordAdapter;
import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.MyFile;
import com.ralneria.coolplay.fragment.BaseFragment;
import com.ralneria.coolplay.http.RetrofitManager;
import com.ralneria.coolplay.service.TopicService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.dkzwm.widget.srl.MaterialSmoothRefreshLayout;
import me.dkzwm.widget.srl.SmoothRefreshLayout;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressWarnings("All")
public class MyFileRepositoryDialog extends BaseFragment implements MyFileRecordAdapter.InteractionListener {

    private static final String TAG = "MyFileRepositoryDialog";
    /**
     * Argument keys read back in onActivityCreated; a missing key falls back to 1 video, 9
     * pictures, no type exclusion and no history.
     */
    public static final String SELECT_VIDEO_LIMITE = "video_limit";
    public static final String SELECT_PICTURE_LIMITE = "picture_limit";
    public static final String SELECT_ONLY_ONE_TYPE = "select_only_one";
    public static final String HISTORY_SELECT = "history_select";
    @BindView(R.id.refresh_layout)
    MaterialSmoothRefreshLayout refreshLayout;
    @BindView(R.id.rv_my_file)
    RecyclerView rv_myFile;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.tv_confirm)
    TextView tv_confirm;
    @BindView(R.id.iv_back)
    ImageView iv_back;
    @BindView(R.id.tv_video_count)
    TextView tv_videoCount;
    @BindView(R.id.tv_picture_count)
    TextView tv_pictureCount;

    /**
     * Backing list handed to the adapter: history files first, then each fetched page appended, so
     * every change here is followed by a notify call.
     */
    private List<MyFile> myFileList = new ArrayList<>();
    /**
     * Replaced by the argument list when one is passed; each fetched page is filtered against it
     * by URL.
     */
    private List<MyFile> historySelectFiles = new ArrayList<>();
    private MyFileRecordAdapter fileRecordAdapter;
    private int page = 1;
    /**
     * Set from each successful response; together with page it decides whether load-more fetches
     * again.
     */
    private boolean hasNextPage;
    //选中的标记
    private List<MyFile> selectFiles = new ArrayList<>();
    /**
     * selectFiles holds both types in tap order and gives the order numbers; these two lists split
     * the same selections by type and are what the limits and the confirm callback use.
     */
    private ArrayList<MyFile> selectPictureFiles = new ArrayList<>();
    private ArrayList<MyFile> selectVideoFiles = new ArrayList<>();
    //图片数量限制
    private int pictureLimit = 9;
    /**
     * A limit of 0 for either type hides its counter and disables selecting that type.
     */
    private int videoLimit = 1;
    //是否选中了视频和图片只能选一种
    private boolean selectOnlyOneType;
    /**
     * Set through setListener; without it confirm taps do nothing.
     */
    private InteractionListener listener;

    /**
     * Stores every option in the arguments Bundle; the history list, if given, is shown
     * preselected.
     */
    public static MyFileRepositoryDialog newInstance(int videoLimit, int pictureLimit, boolean selectOnlyOneType, ArrayList<MyFile> historySelectFiles) {
        MyFileRepositoryDialog dialog = new MyFileRepositoryDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(SELECT_VIDEO_LIMITE, videoLimit);
        bundle.putInt(SELECT_PICTURE_LIMITE, pictureLimit);
        bundle.putBoolean(SELECT_ONLY_ONE_TYPE, selectOnlyOneType);
        bundle.putParcelableArrayList(HISTORY_SELECT, historySelectFiles);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Same without the type-exclusion flag, which then reads back as false.
     */
    public static MyFileRepositoryDialog newInstance(int videoLimit, int pictureLimit, ArrayList<MyFile> historySelectFiles) {
        MyFileRepositoryDialog dialog = new MyFileRepositoryDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(SELECT_VIDEO_LIMITE, videoLimit);
        bundle.putInt(SELECT_PICTURE_LIMITE, pictureLimit);
        bundle.putParcelableArrayList(HISTORY_SELECT, historySelectFiles);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * No history list, so nothing starts selected.
     */
    public static MyFileRepositoryDialog newInstance(int videoLimit, int pictureLimit) {
        MyFileRepositoryDialog dialog = new MyFileRepositoryDialog();
        Bundle bundle = new Bundle();
        bundle.putInt(SELECT_VIDEO_LIMITE, videoLimit);
        bundle.putInt(SELECT_PICTURE_LIMITE, pictureLimit);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * No arguments at all, so the defaults of 9 pictures and 1 video apply.
     */
    public static MyFileRepositoryDialog newInstance() {
        return new MyFileRepositoryDialog();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: 执行了，，，");
        View view = inflater.inflate(R.layout.layout_my_file_repository_dialog, container, false);
        // Fills the @BindView fields; they stay null until this runs, and every later step uses
        // them.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            pictureLimit = getArguments().getInt(SELECT_PICTURE_LIMITE, 9);
            videoLimit = getArguments().getInt(SELECT_VIDEO_LIMITE, 1);
            selectOnlyOneType = getArguments().getBoolean(SELECT_ONLY_ONE_TYPE, false);
            if (getArguments().containsKey(HISTORY_SELECT)) {
                // History files enter both the grid and selectFiles before any fetch, so
                // setSelectRecord can number them and split them by type ahead of the counters
                // below.
                historySelectFiles = getArguments().getParcelableArrayList(HISTORY_SELECT);
                myFileList.addAll(historySelectFiles);
                selectFiles.addAll(historySelectFiles);
                setSelectRecord();
            }
        }

        // Back closes the hosting activity, not just this fragment.
        iv_back.setOnClickListener(v -> getActivity().finish());
        setVideoCount(0, videoLimit);
        setPictureCount(0, pictureLimit);
        // The response handler uses fileRecordAdapter, which initRecyclerView sets right after
        // this call, so the adapter must exist before any result is handled.
        loadData(true);
        initRecyclerView();
        initRefreshLayout();
        // Redraws the counters with the preselected history counts and disables a type whose
        // history already reaches its limit.
        setPictureCount(selectPictureFiles.size(), pictureLimit);
        setVideoCount(selectVideoFiles.size(), videoLimit);
        checkEnableSelectVideo();
        checkEnableSelectPicture();
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Passes the fragment's own lists, so later taps still change the objects the
                    // listener received.
                    listener.onConfirm(selectVideoFiles, selectPictureFiles);
                }
            }
        });
    }

    private void initRecyclerView() {
        fileRecordAdapter = new MyFileRecordAdapter(getActivity(), myFileList, this);
        // A limit of 0 blocks that type from the start.
        if (videoLimit == 0) {
            fileRecordAdapter.setEnableSelectVideo(false);
        }
        if (pictureLimit == 0) {
            fileRecordAdapter.setEnableSelectPicture(false);
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Both operands are ints, so this is the screen width in whole inches; e.g. 1080 px at 420
        // dpi gives 2, raised to the minimum of 3 columns.
        float density = dm.widthPixels / dm.densityDpi;
        final int finalCols = Math.max((int) density, 3);
        GridLayoutManager manager = new GridLayoutManager(getActivity(), finalCols);
        //如果列表为空，就让他占满全行
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // While the list is empty, any item the adapter shows fills the whole row;
                // otherwise each file takes one cell.
                if (myFileList.size() == 0) {
                    return finalCols;
                } else {
                    return 1;
                }
            }
        });
        rv_myFile.setLayoutManager(manager);
        rv_myFile.setAdapter(fileRecordAdapter);
    }


    private void initRefreshLayout() {
        // Only pulling up to load more is enabled; pull-to-refresh stays off, which is why
        // onRefreshing is empty.
        refreshLayout.setDisableRefresh(true);
        refreshLayout.setDisableLoadMore(false);
        refreshLayout.setEnableOverScroll(true);
        refreshLayout.setOnRefreshListener(new SmoothRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefreshing() {

            }

            @Override
            public void onLoadingMore() {
                // page stays 1 until a load succeeds, so a failed or skipped first load can be
                // retried by pulling up even though hasNextPage is still false; with no next page
                // the spinner is just closed.
                if (hasNextPage || page == 1) {
                    loadData(false);
                } else {
                    refreshLayout.refreshComplete();
                }
            }
        });

    }

    private void loadData(boolean isFirst) {
        // Offline: the load-more spinner still has to be closed or it keeps spinning; page is
        // unchanged so the same page is asked again later.
        if (!Helper.getInstance().isNetworkConnected()) {
            if (!isFirst) {
                refreshLayout.refreshComplete();
            }
            showToast_v1(getString(R.string.network_anomalies));
            return;
        }
        Map paramMap = new HashMap<>();
        paramMap.put("page", page);
        paramMap.put("size", 36);
        // The first load uses the centered progress bar and later loads the refresh layout's
        // footer; each response closes whichever one was opened.
        if (isFirst) {
            progressBar.setVisibility(View.VISIBLE);
        }
        RetrofitManager.getInstance().createRequest(TopicService.class)
                .queryMyFile(paramMap)
                .enqueue(new Callback<CommonResult>() {
                    @Override
                    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
                        if (isFirst) {
                            progressBar.setVisibility(View.INVISIBLE);
                        } else {
                            refreshLayout.refreshComplete();
                        }
                        CommonResult result = response.body();
                        if (response.isSuccessful() && result != null) {
                            // A server-side error ends here without advancing page, so the next
                            // load-more requests the same page again.
                            if (result.isError()) {
                                Log.e(TAG, "onResponse: " + result.getErrMsg());
                                return;
                            }
                            JSONObject jsonObject = (JSONObject) result.getData();
                            Log.d(TAG, "onResponse: 获取历史发布文件记录完成" + jsonObject.toJSONString());
                            hasNextPage = jsonObject.getBoolean("hasNextPage");
                            List<MyFile> data = jsonObject.getJSONArray("list").toJavaList(MyFile.class);
                            // Drops records already shown from history before appending, so length
                            // below counts only new rows.
                            removeHistorySelect(data);
                            myFileList.addAll(data);
                            int length = data.size();
                            Log.d(TAG, "onResponse:  historySelectFiles.size()  " + historySelectFiles.size());
                            if (isFirst) {
                                fileRecordAdapter.notifyDataSetChanged();
                            } else {
                                // The new rows are the last length entries; e.g. 36 items before
                                // and 30 fetched gives an insertion at position 36 of 30 items.
                                fileRecordAdapter.notifyItemRangeInserted(myFileList.size() - length, length);
                            }
                            //有可能这个异步任务小于1000ms，判空一下
                            if (!hasNextPage) {
                                // The footer swap runs 1000 ms later, when the fragment may
                                // already be detached, hence the activity check.
                                refreshLayout.postDelayed(() -> {
                                    if (getActivity() != null) {
                                        refreshLayout.setFooterView(new NoMoreDataFooter(getActivity()));
                                    }
                                }, 1000L);
                            }
                            // page advances only here, after a page was parsed and shown.
                            page++;
                            return;
                        }
                        // HTTP failure or empty body: logged only, page unchanged.
                        Log.e(TAG, "onResponse: " + response.message());
                    }

                    @Override
                    public void onFailure(Call<CommonResult> call, Throwable t) {
                        if (isFirst) {
                            progressBar.setVisibility(View.INVISIBLE);
                        } else {
                            refreshLayout.refreshComplete();
                        }
                        Log.e(TAG, "onFailure: " + t.getMessage());
                    }
                });
    }

    private void setSelectRecord() {
        // Numbers history selections 1..n in list order; any type other than picture is treated as
        // a video.
        for (int i = 0; i < selectFiles.size(); i++) {
            MyFile file = selectFiles.get(i);
            int currentPosition = i + 1;
            file.setOrderNum(currentPosition);
            if (file.getType() == Constant.MY_FILE_TYPE_PICTURE) {
                selectPictureFiles.add(file);
            } else {
                selectVideoFiles.add(file);
            }
        }
    }

    private void removeHistorySelect(List<MyFile> currentFiles) {
        if (historySelectFiles.size() == 0) {
            return;
        }
        // Matching is by URL; each history file removes at most its first match from the page, and
        // the break also stops the index loop from walking the shortened list.
        for (int i = 0; i < historySelectFiles.size(); i++) {
            MyFile historySelectFile = historySelectFiles.get(i);
            for (int j = 0; j < currentFiles.size(); j++) {
                MyFile currentFile = currentFiles.get(j);
                if (historySelectFile.getUrl().equals(currentFile.getUrl())) {
                    currentFiles.remove(currentFile);
                    break;
                }
            }
        }
    }

    @Override
    public void onItemClick(CheckView checkView, int position) {
        // position indexes myFileList, the adapter's backing list.
        MyFile file = myFileList.get(position);
        if (file.getType() == Constant.MY_FILE_TYPE_VIDEO) {
            if (selectVideoFiles.contains(file)) {
                // Deselecting frees a slot, so video selection is re-enabled without checking the
                // count.
                removeItem(checkView, file);
                selectVideoFiles.remove(file);
                fileRecordAdapter.setEnableSelectVideo(true);
                // In single-type mode pictures unlock only once the last video is removed.
                if (selectOnlyOneType && selectVideoFiles.size() == 0) {
                    fileRecordAdapter.setEnableSelectPicture(true);
                    setPictureCount(0, pictureLimit);
                }
            } else {
                // Selecting may reach the limit, after which further videos are disabled; e.g.
                // with the default limit of 1 the first video disables all others.
                andItem(checkView, file);
                selectVideoFiles.add(file);
                checkEnableSelectVideo();
                if (selectOnlyOneType) {
                    // setPictureCount(0, 0) hides the picture counter, since a limit of 0 means
                    // GONE.
                    fileRecordAdapter.setEnableSelectPicture(false);
                    setPictureCount(0, 0);
                }
            }
            setVideoCount(selectVideoFiles.size(), videoLimit);
        } else {
            // Mirrors the video branch with pictures and videos swapped.
            if (selectPictureFiles.contains(file)) {
                removeItem(checkView, file);
                selectPictureFiles.remove(file);
                fileRecordAdapter.setEnableSelectPicture(true);
                if (selectOnlyOneType && selectPictureFiles.size() == 0) {
                    fileRecordAdapter.setEnableSelectVideo(true);
                    setVideoCount(0, videoLimit);
                }
            } else {
                andItem(checkView, file);
                selectPictureFiles.add(file);
                checkEnableSelectPicture();
                if (selectOnlyOneType) {
                    fileRecordAdapter.setEnableSelectVideo(false);
                    setVideoCount(0, 0);
                }
            }
            setPictureCount(selectPictureFiles.size(), pictureLimit);
        }
        shouldShowMenuDone();
    }

    private void shouldShowMenuDone() {
        // The 200 ms scale animation plays only when the visibility actually changes, not on every
        // tap.
        if (selectPictureFiles.size() == 0 && selectVideoFiles.size() == 0) {
            if (tv_confirm.getVisibility() == View.VISIBLE) {
                ScaleAnimation animation = new ScaleAnimation(1, 0, 1, 0);
                animation.setDuration(200);
                tv_confirm.startAnimation(animation);
            }
            tv_confirm.setVisibility(View.INVISIBLE);
        } else {
            if (View.INVISIBLE == tv_confirm.getVisibility()) {
                ScaleAnimation animation = new ScaleAnimation(0, 1, 0, 1);
                animation.setDuration(200);
                tv_confirm.startAnimation(animation);
            }
            tv_confirm.setVisibility(View.VISIBLE);
        }
    }

    private void checkEnableSelectVideo() {
        // Only ever disables; re-enabling happens in onItemClick on deselect. A limit of 0
        // disables at once, since 0 >= 0.
        if (selectVideoFiles.size() >= videoLimit) {
            fileRecordAdapter.setEnableSelectVideo(false);
        }
    }

    private void checkEnableSelectPicture() {
        if (selectPictureFiles.size() >= pictureLimit) {
            fileRecordAdapter.setEnableSelectPicture(false);
        }
    }

    private void andItem(CheckView checkView, MyFile file) {
        // Numbers are shared by both types: the new file gets the count after adding, e.g. the
        // third selection overall shows 3.
        selectFiles.add(file);
        file.setOrderNum(selectFiles.size());
        checkView.setCount(selectFiles.size());
    }

    private void removeItem(CheckView checkView, MyFile file) {
        // Clears this file's number, then every file after it in selectFiles moves up one: with
        // A=1, B=2, C=3, removing B leaves A=1, C=2.
        file.setOrderNum(null);
        int index = -1;
        for (int i = 0; i < selectFiles.size(); i++) {
            MyFile curFile = selectFiles.get(i);
            // Matched by identity. After removal the next file shifts into index i, so i-- makes
            // the loop visit it, and from then on index != -1 so it and each later file are
            // decremented.
            if (file == curFile) {
                selectFiles.remove(curFile);
                index = i;
                //由于选中了一个文件，后面的文件序号需要依次往前推
                i--;
            } else {
                if (index != -1) {
                    curFile.setOrderNum(curFile.getOrderNum() - 1);
                }
            }
        }
    }

    private void setVideoCount(int count, int limit) {
        // A limit of 0 hides the counter; otherwise it reads count/limit, e.g. "视频：1/1".
        if (limit == 0) {
            tv_videoCount.setVisibility(View.GONE);
            return;
        }
        if (!tv_videoCount.isShown()) {
            tv_videoCount.setVisibility(View.VISIBLE);
        }
        tv_videoCount.setText("视频：" + count + "/" + limit);
    }

    private void setPictureCount(int count, int limit) {
        if (limit == 0) {
            tv_pictureCount.setVisibility(View.GONE);
            return;
        }
        if (!tv_pictureCount.isShown()) {
            tv_pictureCount.setVisibility(View.VISIBLE);
        }
        tv_pictureCount.setText("图片：" + count + "/" + limit);
    }

    public void setListener(InteractionListener l) {
        listener = l;
    }

    /**
     * Receives the selection when confirm is tapped, split into videos and pictures.
     */
    public interface InteractionListener {
        void onConfirm(ArrayList<MyFile> selectVideoFiles, ArrayList<MyFile> selectPictureFiles);
    }

}
