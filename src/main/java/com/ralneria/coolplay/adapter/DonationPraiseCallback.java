package com.ralneria.coolplay.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.ralneria.coolplay.domain.CommonResult;
import com.ralneria.coolplay.domain.Donation;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The answer to a donation praise, or to its removal, whose count and flag the row changed before
 * the request. A failed or rejected request puts the earlier count and flag back and redraws the
 * list; a good reply leaves the row as it is.
 */
class DonationPraiseCallback implements Callback<CommonResult> {
    private final RecyclerView.Adapter<?> adapter;
    private final Donation donation;
    private final Integer praiseSize;
    private final boolean hasPraise;

    DonationPraiseCallback(RecyclerView.Adapter<?> adapter, Donation donation, Integer praiseSize, boolean hasPraise) {
        this.adapter = adapter;
        this.donation = donation;
        this.praiseSize = praiseSize;
        this.hasPraise = hasPraise;
    }

    @Override
    public void onResponse(Call<CommonResult> call, Response<CommonResult> response) {
        CommonResult result = response.body();
        if (!response.isSuccessful() || result == null || result.isError()) {
            restorePraise();
        }
    }

    @Override
    public void onFailure(Call<CommonResult> call, Throwable t) {
        restorePraise();
    }

    private void restorePraise() {
        donation.setPraiseSize(praiseSize);
        donation.setHasPraise(hasPraise);
        adapter.notifyDataSetChanged();
    }
}
