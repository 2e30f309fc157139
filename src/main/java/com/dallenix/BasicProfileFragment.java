/*
 * Edits the nickname, address and birth date kept in preferences and registers them with the
 * server. onCreateView loads the stored values into fields and shows them in a three-row list.
 * Tapping a row opens a text dialog, a prefecture choice followed by a server-fetched city choice,
 * or a date picker. Each of these updates the fields and refreshes the list. The save button asks
 * for confirmation before sending; only a SUCCESS reply writes the fields back to preferences, so
 * a cancelled or failed save leaves the stored profile unchanged.
 */
package com.dallenix;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.Unbinder;

import java.util.ArrayList;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Settings screen for the basic profile: nickname, address and birth day. A provisional user
 * (REGIST_CD 1) makes a profile here; saving registers the user (REGIST_CD 2) and has the search
 * grid reload.
 */
public class BasicProfileFragment extends Fragment {

    /**
     * Row keys, in list order.
     */
    private static final String[] basicFields = {"nickName", "area", "birthDay"};

    private Unbinder unbinder;
    private ApiService apiService;
    private Context context;
    private ListAdapter listAdapter;
    @BindView(R.id.listView) ListView listView;
    @BindView(R.id.btnRegist) TextView btnRegist;
    @BindArray(R.array.prefectures) String[] prefectures;

    /**
     * Working copies of the profile; they start from preferences and are stored again only after a
     * successful save.
     */
    private String nickName;
    private String address;
    private String countryCode;
    /**
     * birthMonth is kept 1-based (1 to 12) while DatePickerDialog counts months from 0; a
     * birthYear that is not above 0 means no date is set.
     */
    private int birthYear;
    private int birthMonth;
    private int birthDay;
    /**
     * Picker state, as in UserRegistActivity: 12 (Tokyo) is checked first.
     */
    private int prefectureIndex = 12;
    /**
     * Index into cities for the city dialog; it is reset to 0 whenever a new list arrives.
     */
    private int cityIndex = 0;
    private String[] cities;

    /**
     * Blocks a second request while one is in flight. Both request callbacks clear it.
     */
    private boolean submitting = false;

    @OnClick(R.id.btnRegist)
    public void clickBtnRegist() {
        // setCancelable(false) forces an answer; only Yes calls submitProfile, and No just closes
        // the dialog.
        new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setMessage(getString(R.string.dialogMessage38))
                .setPositiveButton(getString(R.string.dialogYes), (dialog, which) -> submitProfile())
                .setNegativeButton(getString(R.string.dialogNo), null)
                .show();
    }

    @OnItemClick(R.id.listView)
    public void clickListItem(int position) {
        if (getActivity() == null) {
            return;
        }
        // position indexes basicFields, the same array the adapter uses for its rows, so row 0 is
        // the nickname, row 1 the area and row 2 the birth day.
        switch (basicFields[position]) {
            case "nickName":
                View dialogView = getLayoutInflater().inflate(R.layout.dialog_text, getActivity().findViewById(R.id.dialogText));
                EditText text = dialogView.findViewById(R.id.text);
                text.setText(nickName);
                new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(getString(R.string.menuListNickName))
                        .setView(dialogView)
                        .setPositiveButton(getString(R.string.dialogOk), (dialog, which) -> {
                            // The input is trimmed; blank input becomes an empty nickname and is
                            // sent as such.
                            nickName = text.getText().toString().trim();
                            listAdapter.notifyDataSetChanged();
                        })
                        .setNegativeButton(getString(R.string.dialogCancel), null)
                        .show();
                break;
            case "area":
                // The choice listener updates prefectureIndex at once, even if Cancel follows, so
                // the next opening starts at the last tapped prefecture.
                new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(getString(R.string.textPrefecture))
                        .setSingleChoiceItems(prefectures, prefectureIndex, (dialog, which) -> prefectureIndex = which)
                        .setPositiveButton(getString(R.string.dialogOk), (dialog, which) -> loadCities())
                        .setNegativeButton(getString(R.string.dialogCancel), null)
                        .show();
                break;
            case "birthDay":
                // An unset birth day opens the picker at 2000-01-01.
                new DatePickerDialog(getActivity(), (picker, year, month, day) -> {
                    birthYear = year;
                    // Picker month 0 (January) is stored as 1; the picker is opened with
                    // birthMonth - 1 to undo this.
                    birthMonth = month + 1;
                    birthDay = day;
                    listAdapter.notifyDataSetChanged();
                }, birthYear > 0 ? birthYear : 2000, birthMonth > 0 ? birthMonth - 1 : 0, birthDay > 0 ? birthDay : 1).show();
                break;
        }
    }

    /**
     * Fetches the cities of the chosen prefecture and lets the user pick one; the address changes
     * only when OK is pressed in the city dialog.
     */
    private void loadCities() {
        // The last entry has no city list to choose from.
        if (prefectureIndex == prefectures.length - 1) {
            setAddress(prefectures[prefectureIndex]);
            return;
        }
        AppUtils.showProgressDialog(getActivity(), getString(R.string.loadingMessage));
        // The server counts prefectures from 1, so index 12 is sent as 13.
        apiService.getCities(prefectureIndex + 1).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable throwable) {
                AppLogger.debugWithTag("onFailure", " Throwable " + throwable);
                AppUtils.dismissProgressDialog();
                if (getActivity() == null) return;
                ((SettingActivity) getActivity()).showErrorDialog();
            }

            @Override
            public void onResponse(Call call, Response response) {
                AppUtils.dismissProgressDialog();
                if (getActivity() == null) return;
                // A failed HTTP reply is treated like an empty table, so both cases end in the
                // error dialog.
                ArrayList<ArrayList> list = response.isSuccessful() ? AppUtils.parseTable((String) response.body()) : new ArrayList<>();
                if (list.isEmpty()) {
                    ((SettingActivity) getActivity()).showErrorDialog();
                    return;
                }
                // Only the first column of each row is used, as the city name.
                cities = new String[list.size()];
                for (int i = 0; i < list.size(); i++) {
                    cities[i] = (String) list.get(i).get(0);
                }
                // Matches the dialog, which opens with the first city checked; without the reset,
                // pressing OK without tapping would use an index left over from an earlier list.
                cityIndex = 0;
                new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(getString(R.string.textCity))
                        .setSingleChoiceItems(cities, 0, (dialog, which) -> cityIndex = which)
                        .setPositiveButton(getString(R.string.dialogOk),
                                (dialog, which) -> setAddress("日本, " + prefectures[prefectureIndex] + ", " + cities[cityIndex]))
                        .setNegativeButton(getString(R.string.dialogCancel), null)
                        .show();
            }
        });
    }

    /**
     * Both address paths go through here, so the country code is JP after any address edit.
     */
    private void setAddress(String address) {
        this.address = address;
        countryCode = "JP";
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.basic_profile_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);
        if (getActivity() == null) {
            return view;
        }
        apiService = ((AppController) getActivity().getApplication()).getApiService();
        context = getActivity().getApplicationContext();

        ((SettingActivity) getActivity()).setHeaderTitle(getString(R.string.headerBasicProfile));
        ((SettingActivity) getActivity()).setBackButtonVisible(true);

        // The screen starts from the profile as last saved successfully.
        nickName = AppUtils.getStringPreference(context, "PREFS", "PROFILE_NICK_NAME");
        address = AppUtils.getStringPreference(context, "PREFS", "PROFILE_ADDRESS");
        countryCode = AppUtils.getStringPreference(context, "PREFS", "PROFILE_COUNTRY_CD");
        birthYear = AppUtils.getIntPreference(context, "PREFS", "PROFILE_BIRTH_YEAR");
        birthMonth = AppUtils.getIntPreference(context, "PREFS", "PROFILE_BIRTH_MONTH");
        birthDay = AppUtils.getIntPreference(context, "PREFS", "PROFILE_BIRTH_DAY");

        // The adapter reads the fragment's fields directly, so notifyDataSetChanged after an edit
        // is enough to redraw the new value.
        listAdapter = new ListAdapter();
        listView.setAdapter(listAdapter);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Formats with a fixed locale; for example, 1990, 4 and 7 give "1990-04-07". With no year the
     * result is "", and that empty string is also what regist receives.
     */
    private String birthDayText() {
        return birthYear > 0 ? String.format(Locale.JAPAN, "%04d-%02d-%02d", birthYear, birthMonth, birthDay) : "";
    }

    /**
     * Three rows in basicFields order, each showing a label and the current unsaved value.
     */
    public class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return basicFields.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself; callers map it through basicFields.
            return position;
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            ViewHolder holder;
            // Recycled rows carry their ViewHolder in the tag, so the view lookup runs only for
            // new rows.
            if (row != null) {
                holder = (ViewHolder) row.getTag();
            } else {
                row = getLayoutInflater().inflate(R.layout.view_my_profile, parent, false);
                holder = new ViewHolder(row);
                row.setTag(holder);
            }
            switch (basicFields[position]) {
                case "nickName":
                    holder.title.setText(R.string.menuListNickName);
                    holder.content.setText(nickName);
                    break;
                case "area":
                    holder.title.setText(R.string.menuListAddress);
                    holder.content.setText(address);
                    break;
                case "birthDay":
                    holder.title.setText(R.string.menuListBirthday);
                    holder.content.setText(birthDayText());
                    break;
            }
            return row;
        }

        public class ViewHolder {
            @BindView(R.id.title) TextView title;
            @BindView(R.id.content) TextView content;

            public ViewHolder(View v) {
                ButterKnife.bind(this, v);
            }
        }
    }

    /**
     * Sends the basic profile with users/regist. Local preferences change only after SUCCESS.
     */
    private void submitProfile() {
        // A second tap on Yes while a request is in flight does nothing.
        if (submitting) {
            return;
        }
        submitting = true;
        AppUtils.showProgressDialog(getActivity(), getString(R.string.sendingMessage));

        // Sends the one-time key, the edited fields, the formatted birth date and the stored
        // latitude and longitude.
        apiService.regist(AppUtils.getStringPreference(context, "PREFS", "ONETIME_KEY"), nickName, address, countryCode,
                birthDayText(), AppUtils.getStringPreference(context, "PREFS", "LATITUDE"),
                AppUtils.getStringPreference(context, "PREFS", "LONGITUDE")).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // Cleared before the activity check, so saving works again even if this reply came
                // after the screen was left.
                submitting = false;
                AppUtils.dismissProgressDialog();
                if (getActivity() == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    ArrayList<String> list = AppUtils.parseTabList((String) response.body());
                    // SUCCESS needs only one field, while FAILED needs a second field for the
                    // message; any other reply falls through to the error dialog.
                    if (!list.isEmpty() && list.get(0).equals("SUCCESS")) {
                        AppUtils.putStringPreference(context, "PREFS", "PROFILE_NICK_NAME", nickName);
                        AppUtils.putStringPreference(context, "PREFS", "PROFILE_ADDRESS", address);
                        AppUtils.putStringPreference(context, "PREFS", "PROFILE_COUNTRY_CD", countryCode);
                        AppUtils.putIntPreference(context, "PREFS", "PROFILE_BIRTH_YEAR", birthYear);
                        AppUtils.putIntPreference(context, "PREFS", "PROFILE_BIRTH_MONTH", birthMonth);
                        AppUtils.putIntPreference(context, "PREFS", "PROFILE_BIRTH_DAY", birthDay);
                        // A registered user now; the search grid reloads when it shows again.
                        AppUtils.putIntPreference(context, "PREFS", "REGIST_CD", 2);
                        AppUtils.putIntPreference(context, "PREFS", "REGIST_RELOAD", 1);
                        AppUtils.showAlertDialog(getActivity(), 0, R.string.dialogMessage24, R.string.dialogOk);
                        return;
                    } else if (list.size() > 1 && list.get(0).equals("FAILED")) {
                        AppUtils.showMessageDialog(getActivity(), R.string.dialogError, list.get(1), R.string.dialogOk);
                        return;
                    }
                }
                ((SettingActivity) getActivity()).showErrorDialog();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                AppLogger.debugWithTag("onFailure", " Throwable " + t);
                AppUtils.dismissProgressDialog();
                // onFailure clears the flag too, so a network error does not block later saves.
                submitting = false;
                if (getActivity() == null) {
                    return;
                }
                ((SettingActivity) getActivity()).showErrorDialog();
            }
        });
    }
}
