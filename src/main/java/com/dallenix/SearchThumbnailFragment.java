/*
 * Shows a grid of user thumbnails fetched page by page from the search API, and lets the user open
 * a profile or, on the REGIST_CD 1 path, report a user. onCreateView binds the views, attaches the
 * adapter over the shared items list and, if that list is empty, starts a request: REGIST_CD 1
 * selects provisionalSearch, and any other value selects searchThumbnails with filters read from
 * preferences. Each successful reply is parsed into rows and appended by addItems, which also
 * clears loading and updates the empty-state text. The page, loading, reload and noMoreData fields
 * are shared by the scroll listener, the button handlers and the response callbacks.
 */
package com.dallenix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.Unbinder;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchThumbnailFragment extends Fragment {

    public static final String TAG = "SearchThumbnailFragment";

    @BindView(R.id.thumbnailGrid) GridView thumbnailGrid;
    @BindView(R.id.btnNextSearch) TextView btnNextSearch;
    @BindView(R.id.noDataText) TextView noDataText;

    private ThumbnailAdapter adapter;
    /**
     * Backing list for the adapter. It belongs to the fragment rather than to the view, so it
     * outlasts onDestroyView and is changed in place through clear and add.
     */
    private final List<ThumbnailItem> items = new ArrayList<>();
    private Context context;
    /**
     * Zero-based page index sent with each request. The next-page button increments it, while a
     * reload or an empty reply sets it back to 0.
     */
    private int page = 0;
    /**
     * Set when a page comes back empty; while true, onScroll keeps the next-page button hidden.
     * A reload clears it.
     */
    private boolean noMoreData = false;
    /**
     * Value of the searchPoint argument. hasSearchPoint marks that it has not yet gone out in a
     * search that returned data.
     */
    private int searchPoint = 0;
    private boolean hasSearchPoint = false;
    /**
     * True from the start of a load until addItems finishes; while it is true, the scroll listener
     * hides the next-page button.
     */
    private boolean loading = false;
    /**
     * Set by the reload button and by onResume. Both response callbacks read it and reset it to
     * false, including after a FAILED reply.
     */
    private boolean reload = false;
    /**
     * Index of the choice picked in the report dialog. It is reset to 0 each time the dialog
     * opens, which matches the item that is preselected.
     */
    private int reportReason = 0;
    /**
     * User picked by the last thumbnail tap on the REGIST_CD 1 path; it is kept until sendReport
     * needs it.
     */
    private int targetUserId;
    private Unbinder unbinder;
    private ApiService searchApi;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLogger.debugWithTag(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.search_thumbnail_fragment, container, false);
        // Binding comes before the early return so that unbinder is always set, because
        // onDestroyView calls it unconditionally.
        unbinder = ButterKnife.bind(this, view);
        if (getActivity() == null) return view;

        context = getActivity().getApplicationContext();
        searchApi = ((AppController) getActivity().getApplication()).getApiService();
        ((MainActivity) getActivity()).updateNavIcons(R.id.btnNavSearch);
        ((MainActivity) getActivity()).setHeaderTitle(getString(R.string.headerSearch));
        ((MainActivity) getActivity()).setBackButtonVisible(false);
        // When arguments are present the list is emptied, so a fresh load runs. Without them,
        // items kept from an earlier view of this fragment are shown again and no request is made.
        if (getArguments() != null) {
            searchPoint = getArguments().getInt("searchPoint", 0);
            if (searchPoint > 0) {
                hasSearchPoint = true;
            }
            items.clear();
        }

        adapter = new ThumbnailAdapter(getActivity(), R.layout.search_thumbnail_item, items);
        thumbnailGrid.setAdapter(adapter);
        thumbnailGrid.setOnScrollListener(scrollListener);
        if (items.isEmpty()) {
            // Only REGIST_CD 1 takes the provisionalSearch path; every other stored value uses the
            // filtered search.
            if (AppUtils.getIntPreference(context, "PREFS", "REGIST_CD") == 1) {
                loadThumbnails();
            } else {
                loadSearchResults();
            }
        }
        return view;
    }

    public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int i) {

        }
        @Override
        public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Show the next-page button at the end of the list while nothing is loading and more data may exist
            if (!loading && totalItemCount == firstVisibleItem + visibleItemCount && !noMoreData) {
                // Example: with 20 items, the first visible at 12 and 8 visible, 12 + 8 = 20, so
                // the last cell is on screen and the button appears. An empty grid also meets the
                // equality, since 0 = 0 + 0.
                btnNextSearch.setVisibility(View.VISIBLE);
            } else {
                btnNextSearch.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Appends one ThumbnailItem for each non-empty row of the parsed table and then refreshes the
     * grid. It returns without any change when the fragment has no activity or view, or when its
     * state is saved. An empty table marks the end of the data: page goes back to 0 and noMoreData
     * keeps the next-page button hidden until a reload.
     */
    private void addItems(ArrayList<ArrayList<String>> table) {
        if (getActivity() == null || isStateSaved() || getView() == null) return;
        int len = table.size();

        AppLogger.debugWithTag("size", String.valueOf(len));
        boolean isProvisional;
        isProvisional = AppUtils.getIntPreference(context, "PREFS", "REGIST_CD") == 1;
        if (len == 0) { // Means no more data
            page = 0;
            noMoreData = true;
        }
        for (int i = 0; i < len; i++) {
            ArrayList<String> row = table.get(i);
            ThumbnailItem item = new ThumbnailItem();
            // Empty rows are skipped, so fewer items than table rows can be added.
            if (!row.isEmpty()) {
                String imageUrl = row.get(0);
                // Provisional rows hold url, marked flag and user id. Example: [url, "1", "45"]
                // gives marked true and userId 45, while sex stays 0 and nickName stays null.
                if (isProvisional) {
                    item.imageUrl = imageUrl;
                    if (row.get(1).equals("1")) item.marked = true;
                    // A non-numeric id column makes Integer.parseInt throw NumberFormatException
                    // out of the response callback.
                    item.userId = Integer.parseInt(row.get(2));
                } else {
                    // id, sex, url, marked; nickname at index 5
                    item.userId = Integer.parseInt(imageUrl);
                    item.sex = Integer.parseInt(row.get(1));
                    item.imageUrl = row.get(2);
                    // Only the exact string "1" marks the item; any other value leaves it
                    // unmarked.
                    if (row.get(3).equals("1")) item.marked = true;
                    // Rows of five or fewer columns leave nickName null. Example: ["7", "1", url,
                    // "0", "x", "nick "] gives userId 7, sex 1, marked false and nickName "nick".
                    if (row.size() > 5) item.nickName = row.get(5).trim();
                }
                items.add(item);
            }
        }
        adapter.notifyDataSetChanged();
        // This is the one place where loading is cleared.
        loading = false;
        // The empty-state text follows the whole list, not just this page, so an empty final page
        // does not bring it back over items that are already shown.
        if (!items.isEmpty()) noDataText.setVisibility(View.GONE);
        else noDataText.setVisibility(View.VISIBLE);
    }

    /**
     * Requests one page on the REGIST_CD 1 path using the stored key, the location and the current
     * page, with a progress dialog shown until the reply arrives. A FAILED first row shows its
     * second column as an error message; any other successful reply goes to addItems, after the
     * list is cleared if a reload is pending.
     */
    private void loadThumbnails() {
        loading = true;
        AppUtils.showProgressDialog(getActivity(), getString(R.string.loadingMessage));
        searchApi.provisionalSearch(
                AppUtils.getStringPreference(context, "PREFS", "ONETIME_KEY"),
                1,
                AppUtils.getStringPreference(context, "PREFS", "LATITUDE"),
                AppUtils.getStringPreference(context, "PREFS", "LONGITUDE"),
                page).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // The callback can arrive after the fragment has lost its activity; all UI work is
                // skipped then, except dismissing the progress dialog.
                AppUtils.dismissProgressDialog();
                if (getActivity() == null || isStateSaved()) return;
                if (response.isSuccessful()) {
                    String resultBody = (String)response.body();
                    ArrayList<ArrayList<String>> resultTable = AppUtils.parseTable(resultBody);
                    // A first cell of "FAILED" marks an error reply. A reply that parses to zero
                    // rows is not FAILED, so it reaches addItems and ends paging.
                    if (!resultTable.isEmpty() && resultTable.get(0).get(0).equals("FAILED")) {
                        AppUtils.showMessageDialog(getActivity(), R.string.dialogError, resultTable.get(0).get(1), R.string.dialogOk);
                    } else {
                        // The reset happens only when the new data has arrived, so the old grid
                        // stays on screen during the request. Clearing noMoreData lets paging
                        // resume.
                        if (reload) {
                            items.clear();
                            page = 0;
                            noMoreData = false;
                        }
                        addItems(resultTable);
                    }
                    // This is also reset after a FAILED reply, so a failed reload keeps the old
                    // items and does not clear them on a later page load.
                    reload = false;
                } else {
                    ((MainActivity) getActivity()).showErrorDialog();
                }
            }
            @Override
            public void onFailure(Call call, Throwable t) {
                AppLogger.debugWithTag("onFailure", " Throwable " + t);
                AppUtils.dismissProgressDialog();
                if (getActivity() == null || isStateSaved()) return;
                ((MainActivity) getActivity()).showErrorDialog();
            }
        });
    }

    /**
     * Requests one page of filtered search results. Each filter is read from preferences, where 0
     * means unset and is sent as null. Sex, area, the five params and attachment are shifted down
     * by one before sending, while the ages, the heights and the search point are sent unchanged.
     */
    private void loadSearchResults() {
        loading = true;
        AppUtils.showProgressDialog(getActivity(), getString(R.string.loadingMessage));
        int searchPointParam = 0;
        // Example: an argument of 3 is sent with every request until one returns data;
        // hasSearchPoint is then cleared, and later pages send 0.
        if (hasSearchPoint && searchPoint > 0) {
            searchPointParam = searchPoint;
        }

        int sex = AppUtils.getIntPreference(context, "PREFS", "SEARCH_SEX");
        int age1 = AppUtils.getIntPreference(context, "PREFS", "SEARCH_AGE1_INT");
        int age2 = AppUtils.getIntPreference(context, "PREFS", "SEARCH_AGE2_INT");
        int area = AppUtils.getIntPreference(context, "PREFS", "SEARCH_AREA");
        int height1 = AppUtils.getIntPreference(context, "PREFS", "SEARCH_HEIGHT1_INT");
        int height2 = AppUtils.getIntPreference(context, "PREFS", "SEARCH_HEIGHT2_INT");
        int param1 = AppUtils.getIntPreference(context, "PREFS", "SEARCH_PARAM1");
        int param2 = AppUtils.getIntPreference(context, "PREFS", "SEARCH_PARAM2");
        int param3 = AppUtils.getIntPreference(context, "PREFS", "SEARCH_PARAM3");
        int param4 = AppUtils.getIntPreference(context, "PREFS", "SEARCH_PARAM4");
        int param5 = AppUtils.getIntPreference(context, "PREFS", "SEARCH_PARAM5");
        int attach = AppUtils.getIntPreference(context, "PREFS", "SEARCH_ATTACHMENT");
        String word = AppUtils.getStringPreference(context, "PREFS", "SEARCH_WORD");

        // Example: a stored SEARCH_SEX of 2 is sent as "1" and 0 is sent as null, while a
        // SEARCH_AGE1_INT of 30 is sent as "30". An empty SEARCH_WORD is sent as null.
        searchApi.searchThumbnails(
                AppUtils.getStringPreference(context, "PREFS", "ONETIME_KEY"),
                searchPointParam,
                AppUtils.getIntPreference(context, "PREFS", "SEARCH_ORDER"),
                sex > 0 ? String.valueOf(sex - 1) : null,
                age1 > 0 ? String.valueOf(age1) : null,
                age2 > 0 ? String.valueOf(age2) : null,
                area > 0 ? String.valueOf(area - 1) : null,
                height1 > 0 ? String.valueOf(height1) : null,
                height2 > 0 ? String.valueOf(height2) : null,
                param1 > 0 ? String.valueOf(param1 - 1) : null,
                param2 > 0 ? String.valueOf(param2 - 1) : null,
                param3 > 0 ? String.valueOf(param3 - 1) : null,
                param4 > 0 ? String.valueOf(param4 - 1) : null,
                param5 > 0 ? String.valueOf(param5 - 1) : null,
                attach > 0 ? String.valueOf(attach - 1) : null,
                word.isEmpty() ? null : word,
                AppUtils.getStringPreference(context, "PREFS", "LATITUDE"),
                AppUtils.getStringPreference(context, "PREFS", "LONGITUDE"),
                page).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                AppUtils.dismissProgressDialog();
                if (getActivity() == null || isStateSaved()) return;
                if (response.isSuccessful()) {
                    String resultBody = (String)response.body();
                    ArrayList<ArrayList<String>> resultTable = AppUtils.parseTable(resultBody);
                    // The GERROR case has to be checked before the generic FAILED case because
                    // both start with FAILED. In the other order this reply would show the generic
                    // message instead of the point error dialog.
                    if (!resultTable.isEmpty() && resultTable.get(0).get(0).equals("FAILED")
                            && resultTable.get(0).get(2).equals("GERROR")) {
                        ((MainActivity) getActivity()).showPointErrorDialog(false);
                    }
                    else if (!resultTable.isEmpty() && resultTable.get(0).get(0).equals("FAILED")) {
                        AppUtils.showMessageDialog(getActivity(), R.string.dialogError, resultTable.get(0).get(1), R.string.dialogOk);
                    } else {
                        // The search point is used up only by a reply that carries data, so it is
                        // still sent when a request that got an error reply or a failure is
                        // retried.
                        hasSearchPoint = false;
                        if (reload) {
                            items.clear();
                            page = 0;
                            noMoreData = false;
                        }
                        addItems(resultTable);
                    }
                    reload = false;
                } else {
                    ((MainActivity) getActivity()).showErrorDialog();
                }
            }
            @Override
            public void onFailure(Call call, Throwable t) {
                AppLogger.debugWithTag("onFailure", " Throwable " + t);
                AppUtils.dismissProgressDialog();
                if (getActivity() == null || isStateSaved()) return;
                ((MainActivity) getActivity()).showErrorDialog();
            }
        });
    }

    /**
     * On the REGIST_CD 1 path, a tap opens the report dialog for that user instead of a profile.
     * Otherwise ProfileFragment replaces this fragment in the container, receiving the user id and
     * the origin tag, with a back-stack entry. position indexes items directly, which matches the
     * grid because getCount uses the same list.
     */
    @OnItemClick
            (R.id.thumbnailGrid)
    public void clickThumbnail(final int position) {
        if (AppUtils.getIntPreference(context, "PREFS", "REGIST_CD") == 1) {
            targetUserId = items.get(position).userId;
            showReportDialog();
        } else {
            FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
            Fragment profileFragment = new ProfileFragment();
            Bundle args = new Bundle();
            args.putInt("userId", items.get(position).userId);
            args.putString("from", "SearchThumbnail");
            profileFragment.setArguments(args);
            transaction.replace(R.id.container, profileFragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    /**
     * Hides the button at once so that it cannot be tapped again before the next scroll update
     * sees loading, then requests the following page. Example: after the first load at page 0, a
     * tap requests page 1.
     */
    @OnClick
            (R.id.btnNextSearch)
    public void clickBtnNextSearch() {
        btnNextSearch.setVisibility(View.INVISIBLE);
        page++;
        if (AppUtils.getIntPreference(context, "PREFS", "REGIST_CD") == 1) {
            loadThumbnails();
        } else {
            loadSearchResults();
        }
    }

    @OnClick
            (R.id.btnReload)
    public void clickBtnReload() {
        // The response, not this click, clears items.
        reload = true;
        // page is reset here as well as in the response, so the request itself asks for page 0.
        page = 0;
        if (AppUtils.getIntPreference(context, "PREFS", "REGIST_CD") == 1) {
            loadThumbnails();
        } else {
            loadSearchResults();
        }
    }

    /**
     * Opens the list or settings screen in the container with a back-stack entry; the settings
     * screen receives "SearchThumbnail" as its "from" argument. A view id other than these two
     * does nothing.
     */
    @OnClick
            ({R.id.btnSearchList, R.id.btnSearchSetting})
    public void clickTab(final View view) {
        if (getActivity() == null) return;
        // Provisional users cannot open the search tabs.
        if (AppUtils.getIntPreference(context, "PREFS", "REGIST_CD") == 1) {
            ((MainActivity) getActivity()).showProfileRequiredDialog();
            return;
        }
        Fragment newFragment;
        switch (view.getId()) {
            case R.id.btnSearchList:
                FragmentTransaction transaction1 = getParentFragmentManager().beginTransaction();
                newFragment = new SearchListFragment();
                transaction1.replace(R.id.container, newFragment);
                transaction1.addToBackStack(null);
                transaction1.commit();
                break;
            case R.id.btnSearchSetting:
                FragmentTransaction transaction2 = getParentFragmentManager().beginTransaction();
                newFragment = new SearchSettingFragment();
                Bundle args = new Bundle();
                args.putString("from", "SearchThumbnail");
                newFragment.setArguments(args);
                transaction2.replace(R.id.container, newFragment);
                transaction2.addToBackStack(null);
                transaction2.commit();
                break;
        }
    }

    /**
     * Opens a dialog that can't be dismissed by back or an outside tap, with single-choice report
     * reasons and the first preselected. Each selection is stored in reportReason, OK acts on it,
     * and Cancel only closes the dialog.
     */
    private void showReportDialog() {
        reportReason = 0;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setTitle(R.string.dialogMessage41)
                .setSingleChoiceItems(R.array.provisionalReportItems, reportReason, (dialog, which) -> onReasonSelected(dialog, which))
                .setPositiveButton(getString(R.string.dialogOk), (dialog, which) -> onReasonDialogOk(dialog, which))
                .setNegativeButton(getString(R.string.dialogCancel), null);
        builder.show();
    }

    private void onReasonSelected(DialogInterface dialog, int which) {
        reportReason = which;
    }

    /**
     * Index 0 sends the user to SettingActivity in "regist" mode, and index 1 asks for
     * confirmation before sendReport. Any other index does nothing.
     */
    private void onReasonDialogOk(DialogInterface dialog, int which) {
        if (reportReason == 0) {
            Intent intent = new Intent(getActivity(), SettingActivity.class);
            intent.putExtra("mode", "regist");
            startActivity(intent);
        } else if (reportReason == 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setMessage(getString(R.string.dialogMessage42))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.dialogYes), (dialog1, which1) -> onReportConfirmed(dialog1, which1))
                    .setNegativeButton(getString(R.string.dialogNo), null);
            builder.show();
        }
    }

    private void onReportConfirmed(DialogInterface dialog, int which) {
        sendReport();
    }

    /**
     * Sends blockUser for targetUserId and reads the reply with parseTabList. A first value of
     * SUCCESS shows a confirmation whose OK calls returnToSearch. FAILED shows the second value as
     * the error. Anything else, including an empty list, shows the generic error dialog.
     */
    private void sendReport() {
        AppUtils.showProgressDialog(getActivity(), getString(R.string.sendingMessage));
        searchApi.blockUser(AppUtils.getStringPreference(context, "PREFS", "ONETIME_KEY"),
                targetUserId).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                AppUtils.dismissProgressDialog();
                if (getActivity() == null || isStateSaved()) return;

                if (response.isSuccessful()) {
                    String resultBody = (String)response.body();
                    ArrayList<String> resultTab = AppUtils.parseTabList(resultBody);
                    if (!resultTab.isEmpty() && resultTab.get(0).equals("SUCCESS")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                                .setMessage(R.string.dialogMessage43)
                                .setCancelable(false)
                                .setPositiveButton(R.string.dialogOk, (dialog, which) -> returnToSearch(dialog, which));
                        builder.show();
                    } else if (!resultTab.isEmpty() && resultTab.get(0).equals("FAILED")) {
                        AppUtils.dismissProgressDialog();
                        AppUtils.showMessageDialog(getActivity(), R.string.dialogError, resultTab.get(1), R.string.dialogOk);
                    }
                    else {
                        if (getActivity() == null) return;
                        ((MainActivity) getActivity()).showErrorDialog();
                    }
                } else {
                    ((MainActivity) getActivity()).showErrorDialog();
                }
            }
            @Override
            public void onFailure(Call call, Throwable t) {
                AppLogger.debugWithTag("onFailure", " Throwable " + t);
                AppUtils.dismissProgressDialog();
                if (getActivity() == null || isStateSaved()) return;
                ((MainActivity) getActivity()).showErrorDialog();
            }
        });
    }

    private void returnToSearch(DialogInterface dialog, int which) {
        ((MainActivity) getActivity()).showFragment("SearchThumbnail");
    }

    /**
     * When REGIST_RELOAD is 1 the flag is cleared first, so that the reload runs once per set. The
     * grid then reloads from page 0 through the filtered search, whatever the REGIST_CD value.
     */
    @Override
    public void onResume() {
        super.onResume();
        AppLogger.debugWithTag(TAG, "onResume");
        if (AppUtils.getIntPreference(context, "PREFS", "REGIST_RELOAD") == 1) {
            AppLogger.debugWithTag(TAG, "onResume Reload");
            AppUtils.putIntPreference(context, "PREFS", "REGIST_RELOAD", 0);
            reload = true;
            page = 0;
            loadSearchResults();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the views of the destroyed layout; items, page and the other state fields stay
        // on the fragment for the next onCreateView.
        unbinder.unbind();
    }

    /**
     * Data for one grid cell, built by addItems. On the provisional path, sex keeps its default 0
     * and nickName stays null.
     */
    static class ThumbnailItem {
        String imageUrl;
        String nickName;
        int userId;
        int sex = 0;
        boolean marked = false;
    }

    /**
     * Renders items into grid cells, reusing cell views through a ViewHolder stored in each view's
     * tag.
     */
    class ThumbnailAdapter extends ArrayAdapter<ThumbnailItem> {
        ThumbnailAdapter(Context context, int textViewResourceId, List objects) {
            super(context, textViewResourceId, objects);
        }

        /**
         * Counts the fragment's items list directly; that is the same list passed to the
         * superclass.
         */
        @Override public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so an item's id changes whenever the list is cleared or
            // reordered.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled cell already carries its holder in the tag; a new cell is inflated and
            // given one.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            }
            else {
                convertView = getLayoutInflater().inflate(R.layout.search_thumbnail_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }

            ThumbnailItem item = getItem(position);

            // Without an activity the cell is returned with its old content, because the colour
            // lookups below need one.
            if (item == null || getActivity() == null) return convertView;
            RequestCreator picassoRequestCreator;
            // An empty url loads the bundled placeholder drawable. Both branches round the corners
            // with a radius of 30 and fit the image to the cell.
            if (item.imageUrl.isEmpty()) {
                picassoRequestCreator = Picasso.get().load(R.drawable.warashibe2).transform(new RoundedTransformationBuilder().cornerRadius(30.0F).oval(false).build()).fit();
            } else {
                picassoRequestCreator = Picasso.get().load(item.imageUrl).transform(new RoundedTransformationBuilder().cornerRadius(30.0F).oval(false).build()).fit();
            }

            picassoRequestCreator.into(holder.thumbnail);

            // Names are shown only when REGIST_CD is 2, coloured by sex: 1 gives pink1 and any
            // other value gives green1.
            if (AppUtils.getIntPreference(context, "PREFS", "REGIST_CD") == 2) {
                holder.nickName.setVisibility(View.VISIBLE);
                if (item.sex == 1) {
                    holder.nickName.setTextColor(ContextCompat.getColor(getActivity(), R.color.pink1));
                } else {
                    holder.nickName.setTextColor(ContextCompat.getColor(getActivity(), R.color.green1));
                }
                holder.nickName.setText(item.nickName);
            }

            return convertView;
        }

        /**
         * Holds one cell's image and name views, which ButterKnife fills from the cell view when
         * the holder is constructed.
         */
        public class ViewHolder {
            @BindView(R.id.thumbnail) ImageView thumbnail;
            @BindView(R.id.nickName) TextView nickName;

            public ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }
}
