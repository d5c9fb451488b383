/*
 * Shows the user's current coupons in a list. findView attaches the adapter and sets the
 * empty-state text, then initialize asks CouponsBiz for coupons with "0". The reply comes back to
 * onResponse, which either fills the adapter or toggles the empty-state panel. Replies that arrive
 * after the fragment has left its activity are dropped.
 */
package com.zallelix.user.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallelix.user.R;
import com.zallelix.user.adapter.CouponsAdapter;
import com.zallelix.user.biz.CouponsBiz;
import com.zallelix.user.library.activity.BaseFragment;
import com.zallelix.user.library.http.OnHttpListener;
import com.zallelix.user.library.utils.Utils;
import com.zallelix.user.model.CouponResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CouponsEffectiveFragment extends BaseFragment implements OnHttpListener {
    private ListView mEffectiveList;
    private CouponsAdapter mEffectiveAdapter;
    private CouponsBiz mCouponsBiz;
    /**
     * Empty-state panel; it becomes visible only when the reply is a zero-length array.
     */
    private RelativeLayout notExist_rllayout;

    /**
     * Backing list handed to the adapter; each non-empty reply clears and refills it in place
     * instead of replacing it.
     */
    private List<CouponResponse> mDataSource = new ArrayList<>();

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState, String tag) {
        return inflater.inflate(R.layout.list, container, false);
    }

    @Override
    protected void findView() {
        notExist_rllayout = (RelativeLayout) findViewById(R.id.notExist_rllayout);
        mEffectiveList = (ListView) findViewById(R.id.listView);
        mEffectiveAdapter = new CouponsAdapter(getActivity());
        mEffectiveList.setAdapter(mEffectiveAdapter);

        ((TextView) findViewById(R.id.mNotExists_tv)).setText(R.string.no_coupon_tip);
    }

    @Override
    protected void initialize() {
        mCouponsBiz = new CouponsBiz(getActivity());
        mCouponsBiz.setHttpListener(this);
        mCouponsBiz.getCoupons("0");
    }

    @Override
    public void onResponse(Object response, int requestCode) {
        // A reply can arrive after the fragment is detached; touching its views then would act on
        // a fragment with no activity, so the reply is ignored.
        if (!isAdded()) {
            return;
        }
        if (response instanceof CouponResponse[]) {
            CouponResponse[] list = (CouponResponse[]) response;
            if (Utils.isArrayEmpty(list)) {
                // Only a zero-length array reveals the placeholder; the non-empty branch below
                // leaves the placeholder's visibility unchanged.
                if (list.length == 0) {
                    notExist_rllayout.setVisibility(View.VISIBLE);
                } else {
                    notExist_rllayout.setVisibility(View.GONE);
                }
            } else {
                // Clearing first keeps rows from an earlier reply from piling up in front of the
                // new ones.
                mDataSource.clear();
                mDataSource.addAll(Arrays.asList(list));
                mEffectiveAdapter.update(mDataSource);
            }
        }
    }

    @Override
    public void onFailure(String msg, int responseCode, int requestCode) {
        if (!isAdded()) {
            return;
        }
    }
}
