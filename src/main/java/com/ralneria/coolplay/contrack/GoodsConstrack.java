/*
 * Contract between the goods list view and its presenter: the presenter changes or queries goods
 * on the server and reports each result through a matching view callback.
 */
package com.ralneria.coolplay.contrack;

import com.ralneria.coolplay.BasePresenter;
import com.ralneria.coolplay.BaseView;
import com.ralneria.coolplay.domain.Topic_1;

import java.util.List;
import java.util.Map;

public interface GoodsConstrack {
    /**
     * Carried unchanged from searchByUid to notifyDateChange, so the view can tell whether a list
     * answers a load-more or a refresh request.
     */
    enum QueryType {
        GET_DATE_FLAG_LOAD_MORE,
        GET_DATE_FLAG_REFRESH
    }

    /**
     * Status written by backOut; onLine writes GOODS_STATUS_NORMAL instead.
     */
    Integer GOODS_STATUS_BACKOUT = 0;

    int GOODS_STATUS_NORMAL = 1;

    interface View extends BaseView<Presenter> {
        void showToast(String msg);

        /**
         * 通知商品数据已经改变了
         *  @param goodsList
         * @param flag
         * @param count
         */
        void notifyDateChange(List<Topic_1> goodsList, GoodsConstrack.QueryType flag, int count);

        void onDeleteComplete(Topic_1 goods);

        void onUpdateComplete(Topic_1 goods);

        void onRefreshComplete(Topic_1 goods);

        void onBackOutComplete(Topic_1 goods);

        void onSetOnLineComplete(Topic_1 goods);

        /**
         * The presenter only dismisses this dialog; showing it is left to whoever starts an
         * operation.
         */
        void showProgressDialog(String msg);

        void disMissProgressDialog();

    }

    interface Presenter extends BasePresenter {
        // 更新商品
        void update(Topic_1 goods, String id);

        // 删除商品
        void delete(Topic_1 goods, String id);

        // 刷新(更新发布时间)商品
        void refresh(Topic_1 goods, String id);

        // 下线商品
        void backOut(Topic_1 goods, String id);

        // 上线商品
        void onLine(Topic_1 goods, String id);

        // 根据指定用户搜索商品
        void searchByUid(Map<String, Object> params, GoodsConstrack.QueryType queryType);
    }
}
