/*
 * Shows users returned by the searchUsers API in a ListView, building the query from search
 * conditions stored in the PREFS preferences. searchResults is the single list shared by the
 * adapter and the item-click handler, so a row position indexes the same SearchResult in both. The
 * reload button sets refreshing, so the next successful reply replaces the rows instead of adding
 * to them. A positive searchPoint argument sets resuming, which makes the first load request that
 * offset. Row clicks and the two tab buttons replace this fragment in R.id.container and add the
 * change to the back stack.
 */
package com.dallenix;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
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

import java.util.ArrayList;
import java.util.List;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchListFragment extends Fragment {

    @BindView(R.id.searchList) ListView searchList;
    @BindView(R.id.noDataText) TextView noDataText;

    private ListAdapter adapter;

    private ApiService apiClient;
    private Context context;
    private Unbinder unbinder;

    /**
     * This is a field, so it survives view recreation. The list is handed to the adapter, and any
     * change made here shows on screen after notifyDataSetChanged.
     */
    List searchResults = new ArrayList();

    /**
     * Set from the searchPoint argument, and used as the request offset only while resuming is
     * true.
     */
    private int pageOffset = 0;

    /**
     * resuming stays true from a positive searchPoint until the first successful reply that is not
     * FAILED. refreshing stays true from a reload tap until any successful HTTP reply has been
     * handled.
     */
    private boolean resuming = false;
    private boolean refreshing = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_list_fragment, container, false);
        this.unbinder = ButterKnife.bind(this, view);

        // Without an activity, apiClient and context stay null and no load is started.
        if (getActivity() == null) {
            return view;
        }
        this.apiClient = ((AppController) getActivity().getApplication()).getApiService();
        this.context = getActivity().getApplicationContext();
        ((MainActivity) getActivity()).updateNavIcons(R.id.btnNavSearch);
        ((MainActivity) getActivity()).setHeaderTitle(getString(R.string.headerSearch));
        ((MainActivity) getActivity()).setBackButtonVisible(false);

        // When arguments are present the list is always emptied, so the load below runs. Without
        // arguments, a list kept from an earlier view is reused and no request is sent.
        if (getArguments() != null) {
            pageOffset = getArguments().getInt("searchPoint", 0);

            if ( pageOffset > 0 ) {

                resuming = true;
            }
            searchResults.clear();
        }
        // The adapter wraps the same searchResults list, so ArrayAdapter.getItem reads from it.
        adapter = new ListAdapter(getActivity(), R.layout.search_list_item, searchResults);
        searchList.setAdapter(adapter);

        if (searchResults.isEmpty()) {
            loadSearchResults();
        }

        return view;
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        this.unbinder.unbind();
    }

    @OnItemClick(R.id.searchList)
    public void clickSearchList(int position) {

        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        Fragment fragment = new ProfileFragment();
        Bundle bundle = new Bundle();
        // The clicked position indexes searchResults directly, and that user's id is passed to
        // ProfileFragment together with from set to SearchList.
        bundle.putInt("userId", ((SearchResult) searchResults.get(position)).userId);
        bundle.putString("from", "SearchList");
        fragment.setArguments(bundle);
        transaction.replace(R.id.container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();

    }

    @OnClick(R.id.btnReload)
    public void clickBtnReload() {

        // A reload asks for offset 0 unless resuming is still set, and refreshing makes the reply
        // replace the current rows.
        refreshing = true;
        loadSearchResults();
    }

    @OnClick({R.id.btnSearchSetting, R.id.btnSearchThumbnail})
    public void clickTab(View view) {

        // Both buttons share this handler, and the id of the clicked view picks the screen; only
        // SearchSettingFragment also receives from=SearchList.
        switch (view.getId()) {
            case R.id.btnSearchSetting:
                {
                    Bundle bundle = new Bundle();
                    bundle.putString("from", "SearchList");
                    FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                    Fragment fragment = new SearchSettingFragment();
                    fragment.setArguments(bundle);
                    transaction.replace(R.id.container, fragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                    break;
                }
            case R.id.btnSearchThumbnail:
                {
                    FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                    transaction.replace(R.id.container, new SearchThumbnailFragment());
                    transaction.addToBackStack(null);
                    transaction.commit();
                    break;
                }
            default:
                break;
        }
    }

    public class ListAdapter extends ArrayAdapter {

        public ListAdapter(Context context, int layoutId, List list) {
            super(context, layoutId, list);
        }

        @Override
        public int getCount() {

            // The count comes straight from searchResults, which is the same list ArrayAdapter
            // holds, so the count and getItem stay in step.
            return searchResults.size();
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            ViewHolder holder;

            // A recycled row already carries its ViewHolder as its tag. A new row is inflated and
            // tagged once, so views are looked up only when a row is created.
            if (view != null) {
                holder = (ViewHolder) view.getTag();
            }
            else {

                view = getLayoutInflater().inflate(R.layout.search_list_item, parent, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            }
            SearchResult d = (SearchResult) getItem(position);

            // Colours are read through the activity, so the row is filled only while the fragment
            // is attached.
            if (d != null && getActivity() != null) {

                // An empty thumbnailUrl loads a bundled drawable instead of a URL. Both paths
                // apply the same gray-bordered rounded transformation and fit the image to the
                // view.
                if (d.thumbnailUrl.isEmpty()) {

                    Picasso.get().load(R.drawable.perple_50).transform(new RoundedTransformationBuilder().borderWidth(1.0f).borderColor(ContextCompat.getColor(getActivity(), R.color.gray1)).cornerRadius(100.0f).oval(false).build()).fit().into(holder.thumbnail);
                }
                else {

                    Picasso.get().load(d.thumbnailUrl).transform(new RoundedTransformationBuilder().borderWidth(1.0f).borderColor(ContextCompat.getColor(getActivity(), R.color.gray1)).cornerRadius(100.0f).oval(false).build()).fit().into(holder.thumbnail);
                }

                // A gender of 1 colours the nick name pink1, and every other value colours it
                // green1.
                if (d.gender == 1) {

                    holder.nickName.setTextColor(ContextCompat.getColor(getActivity(), R.color.pink1));
                }
                else {
                    holder.nickName.setTextColor(ContextCompat.getColor(getActivity(), R.color.green1));
                }
                holder.nickName.setText(d.nickName);

                // Joins the age text, when there is one, and the location with single spaces; the
                // "日本 " prefix is removed from the location first, so "日本 X" becomes "X".
                ArrayList userData = new ArrayList();

                if ( !d.age.isEmpty() ) {

                    userData.add(getString(R.string.textAgeValue, d.age));
                }
                String location = d.location.replace("日本 ", "");
                userData.add(location);
                String userDataString = String.join(" ", userData);

                holder.userData.setText(userDataString);
                holder.selfIntroduction.setText(d.selfIntroduction);

                // Values below 1.0 are multiplied by 1000 and truncated, so 0.456 shows as 456
                // followed by R.string.textM. Larger values are truncated to whole units, so 3.7
                // shows as 3 followed by R.string.textKM.
                if (d.distance < 1.0) {

                    String distanceString = String.valueOf((int) (d.distance * 1000.0)) + getString(R.string.textM);
                    holder.distance.setText(distanceString);
                }
                else {
                    String distanceString = String.valueOf((int) (d.distance)) + getString(R.string.textKM);
                    holder.distance.setText(distanceString);
                }
            }
            return view;
        }

        /**
         * Holds one row's views; the constructor fills them from the row view through the matching
         * binding class.
         */
        public class ViewHolder {

            @BindView(R.id.thumbnail) ImageView thumbnail;
            @BindView(R.id.nickName) TextView nickName;
            @BindView(R.id.userData) TextView userData;
            @BindView(R.id.distance) TextView distance;
            @BindView(R.id.selfIntroduction) TextView selfIntroduction;

            public ViewHolder(View view) {

                ButterKnife.bind(this, view);
            }
        }
    }

    /**
     * Reads every search condition from PREFS, turns each into a nullable string and sends them
     * with the stored ONETIME_KEY. The reply is handled asynchronously in the callback below.
     */
    private void loadSearchResults() {

        AppUtils.showProgressDialog(getActivity(), getString(R.string.loadingMessage));

        // The offset is 0 except on loads made while resuming is still true after a positive
        // searchPoint.
        int offset = 0;

        if ( resuming && pageOffset > 0 ) {
            offset = pageOffset;
        }

        int searchSex = AppUtils.getIntPreference(context, "PREFS", "SEARCH_SEX");
        int searchAge1 = AppUtils.getIntPreference(context, "PREFS", "SEARCH_AGE1_INT");
        int searchAge2 = AppUtils.getIntPreference(context, "PREFS", "SEARCH_AGE2_INT");
        int searchArea = AppUtils.getIntPreference(context, "PREFS", "SEARCH_AREA");
        int searchHeight1 = AppUtils.getIntPreference(context, "PREFS", "SEARCH_HEIGHT1_INT");
        int searchHeight2 = AppUtils.getIntPreference(context, "PREFS", "SEARCH_HEIGHT2_INT");
        int searchParam1 = AppUtils.getIntPreference(context, "PREFS", "SEARCH_PARAM1");
        int searchParam2 = AppUtils.getIntPreference(context, "PREFS", "SEARCH_PARAM2");
        int searchParam3 = AppUtils.getIntPreference(context, "PREFS", "SEARCH_PARAM3");
        int searchParam4 = AppUtils.getIntPreference(context, "PREFS", "SEARCH_PARAM4");
        int searchParam5 = AppUtils.getIntPreference(context, "PREFS", "SEARCH_PARAM5");
        int searchAttachment = AppUtils.getIntPreference(context, "PREFS", "SEARCH_ATTACHMENT");
        String searchWord = AppUtils.getStringPreference(context, "PREFS", "SEARCH_WORD");
        String searchLatitude = AppUtils.getStringPreference(context, "PREFS", "LATITUDE");
        String searchLongitude = AppUtils.getStringPreference(context, "PREFS", "LONGITUDE");
        int searchOrder = AppUtils.getIntPreference(context, "PREFS", "SEARCH_ORDER");
        // These two are always sent as null from this screen.
        String searchSrcFlag = null;
        String searchSrcNickName = null;

        // A stored value of 0 means no filter for that condition
        String sex = null;
        String age1 = null;
        String age2 = null;
        String area = null;
        String height1 = null;
        String height2 = null;
        String param1 = null;
        String param2 = null;
        String param3 = null;
        String param4 = null;
        String param5 = null;
        String attachment = null;
        // Sex, area, the five params and attachment are sent one lower than stored, so a stored 3
        // is sent as "2". Ages and heights are sent as stored.
        if ( searchSex > 0 ) {
            sex = String.valueOf(searchSex - 1);
        }
        if ( searchAge1 > 0 ) {
            age1 = String.valueOf(searchAge1);
        }
        if ( searchAge2 > 0 ) {
            age2 = String.valueOf(searchAge2);
        }
        if ( searchArea > 0 ) {
            area = String.valueOf(searchArea - 1);
        }
        if ( searchHeight1 > 0 ) {
            height1 = String.valueOf(searchHeight1);
        }
        if ( searchHeight2 > 0 ) {
            height2 = String.valueOf(searchHeight2);
        }
        if ( searchParam1 > 0 ) {
            param1 = String.valueOf(searchParam1 - 1);
        }
        if ( searchParam2 > 0 ) {
            param2 = String.valueOf(searchParam2 - 1);
        }
        if ( searchParam3 > 0 ) {
            param3 = String.valueOf(searchParam3 - 1);
        }
        if ( searchParam4 > 0 ) {
            param4 = String.valueOf(searchParam4 - 1);
        }
        if ( searchParam5 > 0 ) {
            param5 = String.valueOf(searchParam5 - 1);
        }
        if ( searchAttachment > 0 ) {
            attachment = String.valueOf(searchAttachment - 1);
        }
        // An empty search word is sent as null, the same as any unset condition.
        if ( searchWord.isEmpty() ) {
            searchWord = null;
        }

        this.apiClient.searchUsers(AppUtils.getStringPreference(context, "PREFS", "ONETIME_KEY"),
                offset,
                searchOrder,
                sex,
                age1,
                age2,
                area,
                height1,
                height2,
                param1,
                param2,
                param3,
                param4,
                param5,
                attachment,
                searchWord,
                searchLatitude,
                searchLongitude,
                searchSrcFlag,
                searchSrcNickName).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {

                // Without an activity, or once its state is saved, only the progress dialog is
                // dismissed.
                AppUtils.dismissProgressDialog();
                // isStateSaved stops dialogs and list changes once the fragment's state has been
                // saved.
                if (getActivity() == null || isStateSaved()) {
                    return;
                }

                if ( response.isSuccessful() ) {

                    String body = (String) response.body();
                    ArrayList tableList = AppUtils.parseTable(body);

                    // The first row decides the outcome. FAILED with GERROR in column 2 opens
                    // MainActivity's point error dialog, any other FAILED shows column 1 as the
                    // message, and everything else is treated as result rows.
                    if ( !tableList.isEmpty() && ((String) ((ArrayList) tableList.get(0)).get(0)).equals("FAILED") && ((String) ((ArrayList) tableList.get(0)).get(2)).equals("GERROR") ) {

                        ((MainActivity) getActivity()).showPointErrorDialog(false);
                    }
                    else if ( !tableList.isEmpty() && ((String) ((ArrayList) tableList.get(0)).get(0)).equals("FAILED") ) {

                        AppUtils.showMessageDialog(getActivity(), R.string.dialogError, (String) ((ArrayList) tableList.get(0)).get(1), R.string.dialogOk );
                    }
                    else {
                        // A usable result ends resuming, so later loads start at offset 0.
                        resuming = false;

                        // Only a reload replaces the rows; otherwise the new rows are added after
                        // the ones already shown.
                        if (refreshing) {

                            searchResults.clear();
                        }
                        appendSearchResults(tableList);
                    }
                    refreshing = false;
                }
                else {
                    ((MainActivity) getActivity()).showErrorDialog();
                    return;
                }
            }

            @Override
            public void onFailure(Call call, Throwable error) {

                AppLogger.debugWithTag("onFailure"," Throwable " + error);

                AppUtils.dismissProgressDialog();
                if (getActivity() == null || isStateSaved()) {
                    return;
                }

                ((MainActivity) getActivity()).showErrorDialog();
            }
        });
    }

    /**
     * Turns each non-empty row into a SearchResult. Columns: 0 user id, 2 gender, 3 thumbnail URL,
     * 4 self-introduction, 5 age, 6 and 7 latitude and longitude, 8 distance, 9 highlight flag, 10
     * location (optional) and 13 nick name (optional). Column 1 is not read. A non-numeric id,
     * gender or coordinate throws NumberFormatException.
     */
    private void appendSearchResults(ArrayList list) {

        // getView() is also required, because noDataText is updated at the end.
        if (getActivity() == null || isStateSaved() || getView() == null) {
            return;
        }

        int resultListSize = list.size();
        AppLogger.debugWithTag("size", String.valueOf(resultListSize));

        for (int i = 0; i < resultListSize; i++) {

            ArrayList itemList = (ArrayList) list.get(i);

            if ( !itemList.isEmpty() ) {

                SearchResult d = new SearchResult();

                d.userId = Integer.parseInt((String) itemList.get(0));

                // The nick name is read only when the row has at least 14 columns; otherwise it
                // stays null.
                if ( itemList.size() > 13 ) {

                    d.nickName = ((String) itemList.get(13)).trim();
                }
                d.gender = Integer.parseInt((String) itemList.get(2));
                d.thumbnailUrl = (String) itemList.get(3);
                d.selfIntroduction = ((String) itemList.get(4)).trim();
                d.age = (String) itemList.get(5);
                d.latitude = Double.parseDouble((String) itemList.get(6));
                d.longitude = Double.parseDouble((String) itemList.get(7));
                d.distance = Double.parseDouble((String) itemList.get(8));

                if ( ((String) itemList.get(9)).equals("1") ) {

                    d.highlighted = true;
                }

                // Without an eleventh column, location keeps its default empty string.
                if ( itemList.size() > 10) {

                    d.location = (String) itemList.get(10);
                }
                searchResults.add(d);
            }
        }
        adapter.notifyDataSetChanged();

        // The no-data text is hidden once any row exists, counting rows from earlier loads as
        // well.
        if ( !searchResults.isEmpty() ) {
            noDataText.setVisibility(View.GONE);
        }
        else {
            noDataText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds one parsed row. location defaults to empty because column 10 may be absent, and
     * highlighted stays false unless column 9 is "1".
     */
    static class SearchResult {

        int userId;
        String nickName;
        int gender;
        String thumbnailUrl;
        String selfIntroduction;
        String age;
        double latitude;
        double longitude;
        double distance;
        boolean highlighted = false;
        String location = "";
    }
}
