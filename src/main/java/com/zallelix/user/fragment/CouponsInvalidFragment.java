/*
 * Lists the user's used coupons. findView attaches a CouponsInvalidAdapter to the shared list
 * layout, initialize requests used coupons from CouponsBiz with "0", and onResponse copies a
 * non-empty CouponResponse array into the adapter. There is no empty-state panel, so an empty
 * reply leaves the list as it was.
 */
package com.zallelix.user.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zallelix.user.R;
import com.zallelix.user.adapter.CouponsInvalidAdapter;
import com.zallelix.user.biz.CouponsBiz;
import com.zallelix.user.library.activity.BaseFragment;
import com.zallelix.user.library.http.OnHttpListener;
import com.zallelix.user.library.utils.Utils;
import com.zallelix.user.model.CouponResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CouponsInvalidFragment extends BaseFragment implements OnHttpListener {
    private ListView mInvalidList;
    private CouponsInvalidAdapter mInvalidAdapter;
    private CouponsBiz mCouponsBiz;

    /**
     * Reused across replies; it is cleared before each refill so entries from an earlier reply do
     * not accumulate.
     */
    private List<CouponResponse> mDataSource = new ArrayList<>();

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container,
                                Bundle savedInstanceState, String tag) {
        return inflater.inflate(R.layout.list, container, false);
    }

    @Override
    protected void findView() {
        mInvalidList = (ListView) findViewById(R.id.listView);
        mInvalidAdapter = new CouponsInvalidAdapter(getActivity());
        mInvalidList.setAdapter(mInvalidAdapter);
    }

    @Override
    protected void initialize() {
        mCouponsBiz = new CouponsBiz(getActivity());
        mCouponsBiz.setHttpListener(this);
        mCouponsBiz.getUsedCoupons("0");
    }

    @Override
    public void onResponse(Object response, int requestCode) {
        // Drops replies that arrive once the fragment is no longer attached to its activity.
        if (!isAdded()) {
            return;
        }
        if (response instanceof CouponResponse[]) {
            CouponResponse[] list = (CouponResponse[]) response;
            // An empty reply does not clear earlier rows; only a non-empty array replaces the
            // data.
            if (!Utils.isArrayEmpty(list)) {
                mDataSource.clear();
                mDataSource.addAll(Arrays.asList(list));
                mInvalidAdapter.update(mDataSource);
            }
        }
    }

    @Override
    public void onFailure(String msg, int responseCode, int requestCode) {
        // Apart from the attachment check, failures are ignored, and the list keeps whatever it
        // last showed.
        if (!isAdded()) {
            return;
        }
    }
}
