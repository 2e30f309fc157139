/*
 * Shows the user's saved search filters as a list, lets the user change each one in a dialog, and
 * saves them all before opening a results screen. onCreateView loads the filter values from the
 * "PREFS" preferences into int fields, sets an adapter that draws one row per entry of itemKeys,
 * and asks the API for a point count in the background. Tapping a row opens a dialog seeded from
 * the matching field. The choose callbacks record the tapped index in the shared selectedChoice,
 * and the confirm callbacks copy it into the field and redraw the list. Edits stay in fields until
 * clickBtnSearch writes all ten values back to preferences and replaces this fragment, so leaving
 * any other way drops them.
 */
package com.dallenix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.Unbinder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchSettingFragment extends Fragment {

    /**
     * Simple class name, used as the log tag in onCreateView.
     */
    public static final String TAG = SearchSettingFragment.class.getSimpleName();

    /**
     * Application context taken in onCreateView. clickBtnSearch uses it for preference writes, so
     * it stays null when the view was created without an activity.
     */
    private Context context;
    private ListAdapter listAdapter;
    /**
     * Row order is a mutable copy of SettingKeys.orderFields. getView and clickListItem match each
     * entry as a string, so only keys named in their switch cases get text or a dialog, and
     * "blank" draws a spacer row.
     */
    private final List itemKeys = new ArrayList<>(Arrays.asList(SettingKeys.orderFields));

    /**
     * Replaced only by a successful point request. It is passed on as the "searchPoint" argument,
     * so a search tapped before the reply arrives sends whatever value it still holds, 0 on a new
     * instance.
     */
    private int searchPoint = 0;
    /**
     * Index into searchOrderArray; it is read, displayed and saved the same way as sex, area, the
     * four params and attachment below.
     */
    private int searchOrder;
    private int searchSex;
    /**
     * The two ages hold literal ages rather than array indexes, and 0 means that bound is not set.
     */
    private int searchAge1;
    private int searchAge2;
    private int searchArea;
    private int searchParam1;
    private int searchParam2;
    private int searchParam3;
    private int searchParam4;
    private int searchAttachment;

    private Unbinder unbinder;
    @BindView(R.id.listView) ListView listView;
    /**
     * The binding fills these from resources. getView indexes them directly with the int fields,
     * so a stored index must stay below the matching array's length.
     */
    @BindArray(R.array.searchOrder) String[] searchOrderArray;
    @BindArray(R.array.searchSex) String[] searchSexArray;
    @BindArray(R.array.searchArea) String[] searchAreaArray;
    @BindArray(R.array.searchProfileParams1) String[] searchParam1Array;
    @BindArray(R.array.searchProfileParams2) String[] searchParam2Array;
    @BindArray(R.array.searchProfileParams3) String[] searchParam3Array;
    @BindArray(R.array.searchProfileParams4) String[] searchParam4Array;
    @BindArray(R.array.searchProfileParams5) String[] searchParam5Array;
    @BindArray(R.array.searchAttachment) String[] searchAttachmentArray;

    public SearchSettingFragment() {
    }

    /* 作成時にログ出力 */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLogger.debugWithTag(TAG, "onCreateView");
        // The layout must contain listView and btnSearch, because the binding below requires both.
        View view = inflater.inflate(R.layout.search_setting_fragment, container, false);
        // Binding has to run before the adapter is set, because it fills listView and the string
        // arrays that getView reads.
        unbinder = ButterKnife.bind(this, view);

        // With no host activity, the inflated view is returned without an adapter, and the fields
        // keep their defaults.
        if (getActivity() == null) return view;
        context = getActivity()
                .getApplicationContext();
        // Casts the application to AppController to reach the shared ApiService; the activity
        // casts below assume MainActivity likewise.
        ApiService apiService = ((AppController) getActivity()
                .getApplication())
                .getApiService();

        ((MainActivity) getActivity()).updateNavIcons(R.id.btnNavSearch);
        ((MainActivity) getActivity()).setHeaderTitle(getString(R.string.headerSearchSetting));
        ((MainActivity) getActivity()).setBackButtonVisible(false);

        // Each filter is read with the same key that clickBtnSearch writes, so values carry over
        // between visits to this screen.
        searchOrder = AppUtils.getIntPreference(context, "PREFS", "SEARCH_ORDER");
        searchSex = AppUtils.getIntPreference(context, "PREFS", "SEARCH_SEX");
        searchAge1 = AppUtils.getIntPreference(context, "PREFS", "SEARCH_AGE1_INT");
        searchAge2 = AppUtils.getIntPreference(context, "PREFS", "SEARCH_AGE2_INT");
        searchArea = AppUtils.getIntPreference(context, "PREFS", "SEARCH_AREA");
        searchParam1 = AppUtils.getIntPreference(context, "PREFS", "SEARCH_PARAM1");
        searchParam2 = AppUtils.getIntPreference(context, "PREFS", "SEARCH_PARAM2");
        searchParam3 = AppUtils.getIntPreference(context, "PREFS", "SEARCH_PARAM3");
        searchParam4 = AppUtils.getIntPreference(context, "PREFS", "SEARCH_PARAM4");
        searchAttachment = AppUtils.getIntPreference(context, "PREFS", "SEARCH_ATTACHMENT");

        /* ListView */
        listAdapter = new ListAdapter();
        // The adapter reads the fields on every redraw, so the notifyDataSetChanged calls in the
        // confirm methods are enough to show new values.
        listView.setAdapter(listAdapter);

        /* 検索ポイント取得 */
        apiService.getActionPoint(AppUtils.getStringPreference(context,
                "PREFS",
                "ONETIME_KEY"), 1).enqueue(new Callback() {
            @Override
            public void onFailure(Call apiCall, Throwable t) {
                // A failed request is only logged, and searchPoint keeps its current value.
                AppLogger.debugWithTag("onFailure", " Throwable "+ t);
            }
            @Override
            public void onResponse(final Call apiCall, final Response response) {
                // The body is read as a String and split by AppUtils.parseTabList. A reply whose
                // first element is "SUCCESS" carries the count in its second element: for elements
                // SUCCESS and 30, searchPoint becomes 30.
                if(response.isSuccessful()) {
                    ArrayList<String> tabList = AppUtils.parseTabList( (String)response.body() );
                    if(!tabList.isEmpty() && tabList.get(0).equals("SUCCESS")) {
                        searchPoint = Integer.parseInt(tabList.get(1));
                    }
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding clears listView and removes the click listeners. The stored unbinder throws if
        // it is unbound a second time, and the next onCreateView replaces it.
        unbinder.unbind();
    }

    /**
     * Draws one row per key in itemKeys. getItem and getItemId just return the position, because
     * the click handler looks the key up in itemKeys itself.
     */
    public class ListAdapter extends BaseAdapter {
        /**
         * Holds the row's views, which the generated ViewHolder_ViewBinding fills when
         * ButterKnife.bind runs in the constructor.
         */
        public class ViewHolder {
            @BindView(R.id.layout) LinearLayout layout;
            @BindView(R.id.title) TextView title;
            @BindView(R.id.content) TextView content;
            @BindView(R.id.blank) View blank;
            public ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
        public int getCount() {
            return itemKeys.size();
        }
        public Object getItem(int position) {
            return position;
        }
        public long getItemId(int position) {
            return position;
        }
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder holder;
            String itemKey;
            // A recycled row already carries its holder in its tag. A new row is inflated and
            // tagged once, so every row view passed back here has a holder.
            if (view != null) {
                holder = (ViewHolder) view.getTag();
            } else {
                view = getLayoutInflater().inflate(R.layout.view_search_setting, parent, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            }
            /* リスト毎に変更 */
            holder.layout.setVisibility(View.VISIBLE);
            holder.blank.setVisibility(View.GONE);
            itemKey = (String) itemKeys.get(position);
            switch(itemKey) {
                case "age" :
                    holder.title.setText(R.string.menuListAge);
                    // Picks the label by which bounds are set. Ages 20 and 30 give
                    // textSelectAgeBoth with both numbers, 20 and 0 give textSelectAgeLeft with
                    // 20, 0 and 30 give textSelectAgeRight with 30, and 0 and 0 give
                    // textNonSelect.
                    if(searchAge1 > 0 && searchAge2 > 0) {
                        holder.content.setText(getString(R.string.textSelectAgeBoth, searchAge1, searchAge2));
                    } else if(searchAge1 > 0) {
                        holder.content.setText(getString(R.string.textSelectAgeLeft, searchAge1));
                    } else if(searchAge2 > 0) {
                        holder.content.setText(getString(R.string.textSelectAgeRight, searchAge2));
                    } else {
                        holder.content.setText(R.string.textNonSelect);
                    }
                    break;
                case "order" :
                    holder.title.setText(R.string.menuListSort);
                    // The stored index picks the display text directly. For example, searchOrder 2
                    // shows the third entry of the searchOrder array.
                    holder.content.setText(searchOrderArray[searchOrder]);
                    break;
                case "sex" :
                    holder.title.setText(R.string.menuListSex);
                    holder.content.setText(searchSexArray[searchSex]);
                    break;
                case "area" :
                    holder.title.setText(R.string.menuListSearchArea);
                    holder.content.setText(searchAreaArray[searchArea]);
                    break;
                case "param1" :
                    holder.title.setText(R.string.menuListParam1);
                    holder.content.setText(searchParam1Array[searchParam1]);
                    break;
                case "param2" :
                    holder.title.setText(R.string.menuListParam2);
                    holder.content.setText(searchParam2Array[searchParam2]);
                    break;
                case "param3" :
                    holder.title.setText(R.string.menuListParam3);
                    holder.content.setText(searchParam3Array[searchParam3]);
                    break;
                case "param4" :
                    holder.title.setText(R.string.menuListParam4);
                    holder.content.setText(searchParam4Array[searchParam4]);
                    break;
                case "attachment" :
                    holder.title.setText(R.string.menuListAttachment);
                    holder.content.setText(
                            searchAttachmentArray[searchAttachment] );
                    break;
                case "blank" :
                    // A blank row hides the title and content layout and shows only the spacer
                    // view.
                    holder.layout.setVisibility(View.GONE);
                    holder.blank.setVisibility(View.VISIBLE);
                    break;
            }
            return view;
        }
    }

    /* リスト選択時の処理 */
    @OnItemClick(R.id.listView)
    public void clickListItem(int position) {
        if(getActivity() == null) return;
        // The position indexes itemKeys in the order that getView used to draw the rows.
        String itemKey = (String) itemKeys.get(position);
        switch (itemKey) {
            case "order":
                // Seeding selectedChoice with the current value means pressing OK without tapping
                // an item writes back the same value, because confirmOrder copies selectedChoice.
                selectedChoice = searchOrder;
                new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(getString(R.string.menuListSort))
                        .setSingleChoiceItems(searchOrderArray,
                                selectedChoice,
                                (d, w) -> chooseOrder(d, w))
                        .setPositiveButton(getString(R.string.dialogOk),
                                (d, w) -> confirmOrder(d, w))
                        .setNegativeButton(getString(R.string.dialogCancel), null)
                        .show();
                break;
            case "sex":
                selectedChoice = searchSex;
                new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(getString(R.string.menuListSex))
                        .setSingleChoiceItems(searchSexArray,
                                selectedChoice,
                                (d, w) -> chooseSex(d, w))
                        .setPositiveButton(getString(R.string.dialogOk),
                                (d, w) -> confirmSex(d, w))
                        .setNegativeButton(getString(R.string.dialogCancel), null)
                        .show();
                break;
            case "age" :
                // Inflates the age editor layout, which holds two EditTexts and a RadioGroup that
                // decides whether ages apply.
                View view = getLayoutInflater().inflate(R.layout.dialog_age,
                        (ViewGroup) getActivity().findViewById(R.id.dialogAge));
                EditText age1 = view.findViewById(R.id.age1);
                EditText age2 = view.findViewById(R.id.age2);
                RadioGroup radioGroup = view.findViewById(R.id.radioGroup);
                if(searchAge1 == 0 && searchAge2 == 0) {
                    /* 空なら既定の「指定なし」 */
                    radioGroup.check(R.id.ageSelect0);
                    age1.setEnabled(false);
                    age2.setEnabled(false);
                } else {
                    /* 値が存在するなら「年齢指定する」 */
                    radioGroup.check(R.id.ageSelect1);
                    age1.setEnabled(true);
                    age2.setEnabled(true);
                    age1.setText(String.valueOf(searchAge1));
                    age2.setText(String.valueOf(searchAge2));
                }
                // Switching the radio buttons enables or disables the age fields while the dialog
                // is open. Nothing is saved until OK.
                radioGroup.setOnCheckedChangeListener((group, checkedId)
                        -> setAgeFieldsEnabled(view, group, checkedId));
                new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(getString(R.string.menuListAge))
                        .setView(view)
                        .setPositiveButton(getString(R.string.dialogOk),
                                (d, w) -> saveAgeRange(age1, age2, radioGroup, d, w))
                        .setNegativeButton(getString(R.string.dialogCancel), null)
                        .show();
                break;
            case "area" :
                selectedChoice = searchArea;
                new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(getString(R.string.menuListSearchArea))
                        .setSingleChoiceItems(R.array.searchArea,
                                selectedChoice,
                                (d, w) -> chooseArea(d, w))
                        .setPositiveButton(getString(R.string.dialogOk),
                                (d, w) -> confirmArea(d, w))
                        .setNegativeButton(getString(R.string.dialogCancel), null)
                        .show();
                break;
            case "param1" :
                selectedChoice = searchParam1;
                new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(getString(R.string.menuListParam1))
                        .setSingleChoiceItems(R.array.searchProfileParams1,
                                selectedChoice,
                                (d, w) -> chooseParam1(d, w))
                        .setPositiveButton(getString(R.string.dialogOk),
                                (d, w) -> confirmParam1(d, w))
                        .setNegativeButton(getString(R.string.dialogCancel), null)
                        .show();
                break;
            case "param2" :
                selectedChoice = searchParam2;
                new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(getString(R.string.menuListParam2))
                        .setSingleChoiceItems(R.array.searchProfileParams2,
                                selectedChoice,
                                (d, w) -> chooseParam2(d, w))
                        .setPositiveButton(getString(R.string.dialogOk),
                                (d, w) -> confirmParam2(d, w))
                        .setNegativeButton(getString(R.string.dialogCancel), null)
                        .show();
                break;
            case "param3" :
                selectedChoice = searchParam3;
                new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(getString(R.string.menuListParam3))
                        .setSingleChoiceItems(R.array.searchProfileParams3,
                                selectedChoice,
                                (d, w) -> chooseParam3(d, w))
                        .setPositiveButton(getString(R.string.dialogOk),
                                (d, w) -> confirmParam3(d, w))
                        .setNegativeButton(getString(R.string.dialogCancel), null)
                        .show();
                break;
            case "param4" :
                selectedChoice = searchParam4;
                new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(getString(R.string.menuListParam4))
                        .setSingleChoiceItems(R.array.searchProfileParams4,
                                selectedChoice,
                                (d, w) -> chooseParam4(d, w))
                        .setPositiveButton(getString(R.string.dialogOk),
                                (d, w) -> confirmParam4(d, w))
                        .setNegativeButton(getString(R.string.dialogCancel), null)
                        .show();
                break;
            case "attachment" :
                selectedChoice = searchAttachment;
                new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(getString(R.string.menuListAttachment))
                        .setSingleChoiceItems(searchAttachmentArray,
                                selectedChoice,
                                (d, w) -> chooseAttachment(d, w))
                        .setPositiveButton(getString(R.string.dialogOk),
                                (d, w) -> confirmAttachment(d, w))
                        .setNegativeButton(getString(R.string.dialogCancel), null)
                        .show();
                break;
        }
    }

    /* 年齢 */
    private void saveAgeRange(EditText age1, EditText age2,
                              RadioGroup radioGroup,
                              DialogInterface dialog, int which) {
        String inputString1 = age1.getText().toString();
        String inputString2 = age2.getText().toString();
        if(radioGroup.getCheckedRadioButtonId() == R.id.ageSelect1) {
            /* 「年齢指定する」が選択されたらフィールドの値を保存 */
            if(StringUtils.isNumeric(inputString1)) {
                searchAge1 = Integer.parseInt(inputString1);
            } else {
                searchAge1 = 0;
            }
            if(StringUtils.isNumeric(inputString2)) {
                searchAge2 = Integer.parseInt(inputString2);
            } else {
                searchAge2 = 0;
            }
        } else {
            /* 「指定なし」なら0をセット */
            searchAge1 = 0;
            searchAge2 = 0;
        }
        // Redraws the list so the age row's label reflects the new bounds.
        listAdapter.notifyDataSetChanged();
    }
    /* 年齢 有効無効 */
    private static void setAgeFieldsEnabled(View view,
                                            RadioGroup group,
                                            int checkedId) {
        boolean enabled = !(checkedId == R.id.ageSelect0);
        view.findViewById(R.id.age1).setEnabled(enabled);
        view.findViewById(R.id.age2).setEnabled(enabled);
    }

    @OnClick(R.id.btnSearch)
    public void clickBtnSearch() {
        AppUtils.putIntPreference(context, "PREFS", "SEARCH_SEX", searchSex);
        AppUtils.putIntPreference(context, "PREFS", "SEARCH_AGE1_INT", searchAge1);
        AppUtils.putIntPreference(context, "PREFS", "SEARCH_AGE2_INT", searchAge2);
        AppUtils.putIntPreference(context, "PREFS", "SEARCH_AREA", searchArea);
        AppUtils.putIntPreference(context, "PREFS", "SEARCH_PARAM1", searchParam1);
        AppUtils.putIntPreference(context, "PREFS", "SEARCH_PARAM2", searchParam2);
        AppUtils.putIntPreference(context, "PREFS", "SEARCH_PARAM3", searchParam3);
        AppUtils.putIntPreference(context, "PREFS", "SEARCH_PARAM4", searchParam4);
        AppUtils.putIntPreference(context, "PREFS", "SEARCH_ATTACHMENT", searchAttachment);
        AppUtils.putIntPreference(context, "PREFS", "SEARCH_ORDER", searchOrder);

        Fragment nextFragment;
        Bundle bundle = new Bundle();
        bundle.putInt("searchPoint", searchPoint);
        // A "from" argument of "SearchList" leads to SearchListFragment. Missing arguments or any
        // other value lead to SearchThumbnailFragment.
        if(getArguments() != null && getArguments().getString("from", "").equals("SearchList")) {
            nextFragment = new SearchListFragment();
        } else {
            nextFragment = new SearchThumbnailFragment();
        }
        nextFragment.setArguments(bundle);
        // The replace is added to the back stack, so Back returns to this settings screen.
        getParentFragmentManager().beginTransaction()
            .replace(R.id.container, nextFragment)
            .addToBackStack(null)
            .commit();
    }

    /* 同じフィールドを使い回し */
    private int selectedChoice = 0;

    /**
     * Each choose method records the tapped index. The dialog stays open, so the value is used
     * only if OK follows.
     */
    private void chooseAttachment(DialogInterface dialog, int which) { selectedChoice = which; }

    /**
     * Each confirm method copies the pending choice into its field and redraws the list. The which
     * argument of the OK button is ignored.
     */
    private void confirmAttachment(DialogInterface dialog, int which) {
        searchAttachment = selectedChoice;
        listAdapter.notifyDataSetChanged();
    }
    private void chooseParam1(DialogInterface dialog, int which) { selectedChoice = which; }
    private void chooseParam2(DialogInterface dialog, int which) { selectedChoice = which; }
    private void chooseParam3(DialogInterface dialog, int which) { selectedChoice = which; }
    private void chooseParam4(DialogInterface dialog, int which) { selectedChoice = which; }

    private void confirmParam1(DialogInterface dialog, int which) {
        searchParam1 = selectedChoice;
        listAdapter.notifyDataSetChanged();
    }
    private void confirmParam2(DialogInterface dialog, int which) {
        searchParam2 = selectedChoice;
        listAdapter.notifyDataSetChanged();
    }
    private void confirmParam3(DialogInterface dialog, int which) {
        searchParam3 = selectedChoice;
        listAdapter.notifyDataSetChanged();
    }
    private void confirmParam4(DialogInterface dialog, int which) {
        searchParam4 = selectedChoice;
        listAdapter.notifyDataSetChanged();
    }
    private void chooseArea(DialogInterface dialog, int which) { selectedChoice = which; }

    private void confirmArea(DialogInterface dialog, int which) {
        searchArea = selectedChoice;
        listAdapter.notifyDataSetChanged();
    }
    private void chooseSex(DialogInterface dialog, int which) { selectedChoice = which; }

    private void confirmSex(DialogInterface dialog, int which) {
        searchSex = selectedChoice;
        listAdapter.notifyDataSetChanged();
    }
    private void chooseOrder(DialogInterface dialog, int which) { selectedChoice = which; }

    private void confirmOrder(DialogInterface dialog, int which) {
        searchOrder = selectedChoice;
        listAdapter.notifyDataSetChanged();
    }
}
