/*
 * Shows the user's points and the point products, and starts a purchase when a product is tapped.
 * onCreateView sets MainActivity's header and navigation, sends the points and product requests
 * together, and has MainActivity restore pending purchases. The products live in
 * MainActivity.cartItems. loadItems refills that list from the server and passes it to
 * submitCartItems. The adapter builds its rows from the same list, adding prices from
 * BillingClientLifecycle's product details. A tap hands the row's product id to
 * MainActivity.startPurchase.
 */
package com.dallenix;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.ProductDetails;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;
import butterknife.Unbinder;

import java.util.ArrayList;

import model.BillingItem;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Point purchase screen: the user's points and the products the server offers. Prices come from
 * the store's product details; a tap starts the purchase through MainActivity.
 */
public class BillingFragment extends Fragment {

    private Unbinder unbinder;
    private ApiService apiService;
    private ListAdapter listAdapter;
    @BindView(R.id.pointText) TextView pointText;
    @BindView(R.id.listView) ListView listView;

    @OnItemClick(R.id.listView)
    public void clickListItem(int position) {
        if (getActivity() == null) {
            return;
        }
        MainActivity activity = (MainActivity) getActivity();
        // position is a cartItems index because the adapter's rows come from the same list.
        activity.startPurchase(((BillingItem) activity.cartItems.get(position)).productId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.billing_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);
        if (getActivity() == null) {
            return view;
        }
        MainActivity activity = (MainActivity) getActivity();
        apiService = ((AppController) activity.getApplication()).getApiService();
        activity.updateNavIcons(R.id.btnNavPoint);
        activity.setHeaderTitle(getString(R.string.headerBilling));
        activity.setBackButtonVisible(true);

        listAdapter = new ListAdapter();
        listView.setAdapter(listAdapter);
        // The two requests are independent and may answer in either order; only loadItems shows a
        // progress dialog.
        loadPoints();
        loadItems();
        // Purchases the store still holds (paid but not yet granted) are handled again.
        activity.restorePurchases();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    private String key() {
        // Both callers check getActivity() first, which this needs.
        return AppUtils.getStringPreference(getActivity().getApplicationContext(), "PREFS", "ONETIME_KEY");
    }

    /**
     * Shows the user's points, field 17 of the login user data as on the own profile screen.
     */
    void loadPoints() {
        if (getActivity() == null) {
            return;
        }
        apiService.getLoginUserData(key(), 1).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // Point errors are silent: a failed or late reply leaves the point text as it was,
                // with no dialog.
                if (getActivity() == null || pointText == null || !response.isSuccessful()) {
                    return;
                }
                ArrayList<String> list = AppUtils.parseTabList((String) response.body());
                // Needs at least 18 fields so that index 17 exists; that field is shown through
                // textPointUnit.
                if (list.size() > 17 && list.get(0).equals("SUCCESS")) {
                    pointText.setText(getString(R.string.textPointUnit, list.get(17)));
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                AppLogger.debugWithTag("onFailure", " Throwable " + t);
            }
        });
    }

    /**
     * Loads the products (rows of product id and points) into MainActivity's cart items and asks
     * the store for their details.
     */
    void loadItems() {
        if (getActivity() == null) {
            return;
        }
        AppUtils.showProgressDialog(getActivity(), getString(R.string.loadingMessage));
        apiService.getProductIds(key()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                AppUtils.dismissProgressDialog();
                if (getActivity() == null || listAdapter == null) {
                    return;
                }
                MainActivity activity = (MainActivity) getActivity();
                if (response.isSuccessful()) {
                    ArrayList<ArrayList<String>> rows = AppUtils.parseTable((String) response.body());
                    // A FAILED first row carries its message in column 1; otherwise every row is
                    // read as product id and points.
                    if (!rows.isEmpty() && rows.get(0).get(0).equals("FAILED")) {
                        AppUtils.showMessageDialog(activity, R.string.dialogError, rows.get(0).get(1), R.string.dialogOk);
                        return;
                    }
                    // Cleared first so that a reload replaces the products instead of appending
                    // them again.
                    activity.cartItems.clear();
                    for (ArrayList<String> row : rows) {
                        activity.cartItems.add(new BillingItem(row.get(0), row.get(1)));
                    }
                    activity.submitCartItems();
                    // Rows whose store details are not yet known show an empty price.
                    listAdapter.notifyDataSetChanged();
                    return;
                }
                activity.showErrorDialog();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                AppLogger.debugWithTag("onFailure", " Throwable " + t);
                AppUtils.dismissProgressDialog();
                if (getActivity() == null) {
                    return;
                }
                ((MainActivity) getActivity()).showErrorDialog();
            }
        });
    }

    /**
     * One row per cart item: its points, and its price once the store has sent the details.
     */
    public class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Zero rows while detached, so the adapter draws nothing without an activity.
            return getActivity() == null ? 0 : ((MainActivity) getActivity()).cartItems.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View row, ViewGroup parent) {
            // Reused rows are not reset, but both text views are rewritten below, so no old values
            // remain.
            if (row == null) {
                row = getLayoutInflater().inflate(R.layout.view_my_profile, parent, false);
            }
            MainActivity activity = (MainActivity) getActivity();
            BillingItem item = (BillingItem) activity.cartItems.get(position);
            ((TextView) row.findViewById(R.id.title)).setText(getString(R.string.textPointUnit, item.points));
            ProductDetails details = ((AppController) activity.getApplication()).getBillingLifecycle().getProductDetails(item.productId);
            // The price is empty when the details are missing or have no one-time purchase offer.
            String price = details == null || details.getOneTimePurchaseOfferDetails() == null
                    ? "" : getString(R.string.textPrice, details.getOneTimePurchaseOfferDetails().getFormattedPrice());
            ((TextView) row.findViewById(R.id.content)).setText(price);
            return row;
        }
    }
}
