/*
 * Shows a list of matching and notification settings, lets the user edit them, and sends them to a
 * server, storing them locally only once the server accepts. onCreateView reads each setting from
 * the "PREFS" preferences into int and String fields. The inner ListAdapter draws one row per
 * entry of SettingKeys.noticeFields from those fields. Tapping a row opens a dialog whose OK
 * button writes the new value into the field and redraws the list, while toggle rows flip their
 * field directly. After a SUCCESS reply to clickBtnRegist, savePreferences writes every field back
 * under the keys it was read from.
 */
package com.dallenix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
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

import org.apache.commons.lang3.StringUtils;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CrossingSettingFragment extends Fragment {

    /**
     * Used only by clickBtnRegist. It is fetched from the application in onCreateView, so it stays
     * null when the view was created without an activity.
     */
    private ApiService api;

    /**
     * Application context, used for every preference read and write, including the one in the
     * network callback after the request returns.
     */
    private Context context;

    /**
     * Created in onCreateView. The dialogs and toggle listeners call notifyDataSetChanged on it
     * after changing a field, so the rows re-read the fields.
     */
    private ListAdapter adapter;

    /**
     * Holds the bindings made in onCreateView until onDestroyView releases them.
     */
    private Unbinder unbinder;

    // selectedIndex holds the choice picked in the currently open single-choice dialog
    private int notice, area, sex, age1, age2, height1, height2,
            param1, param2, param3, param4, attachment, messageFlag, selectedIndex = 0;

    /**
     * Free text for the "message" row. It is loaded from preferences and changed only by the
     * message dialog's OK button.
     */
    private String message;

    @BindView
            (R.id.listView)
    ListView listView;

    /**
     * getView indexes these label arrays directly with the matching int fields (area, sex, param1
     * to param4, attachment), so each stored index must fall within its array's length.
     */
    @BindArray
            (R.array.selectOnOff)
    String[] selectOnOff, crossingArea, searchSex, searchParam1,
            searchParam2, searchParam3, searchParam4, searchAttachment;

    /**
     * Binds the layout and loads the settings before creating the adapter, because getView reads
     * those fields as soon as the adapter is attached to the list.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.crossing_setting_fragment, container, false);
        unbinder = ButterKnife.bind(this, layout);

        // Without an activity there is no application to take api or context from, so the bound
        // layout is returned with no adapter and the list stays empty.
        if (getActivity() == null) {
            return layout;
        }

        // These casts require the host to be a SettingActivity whose application is an
        // AppController. Otherwise a ClassCastException is thrown.
        api = ((AppController) getActivity().getApplication()).getApiService();
        context = getActivity().getApplicationContext();

        ((SettingActivity) getActivity()).setHeaderTitle(getString(R.string.headerCrossingSetting));
        ((SettingActivity) getActivity()).setBackButtonVisible(true);

        // Only settings whose key appears in SettingKeys.noticeFields are loaded here; other
        // fields keep the Java default of 0, or null for message. Age and height each load a lower
        // and an upper bound under one key. Keys that match no case, such as "blank", are skipped.
        for (String field : SettingKeys.noticeFields) {
            switch (field) {
                case "notice":
                    notice = AppUtils.getIntPreference(context, "PREFS", "CROSSING_NOTICE");
                    break;
                case "area":
                    area = AppUtils.getIntPreference(context, "PREFS", "CROSSING_AREA");
                    break;
                case "sex":
                    sex = AppUtils.getIntPreference(context, "PREFS", "CROSSING_SEX");
                    break;
                case "age":
                    age1 = AppUtils.getIntPreference(context, "PREFS", "CROSSING_AGE1_INT");
                    age2 = AppUtils.getIntPreference(context, "PREFS", "CROSSING_AGE2_INT");
                    break;
                case "height":
                    height1 = AppUtils.getIntPreference(context, "PREFS", "CROSSING_HEIGHT1_INT");
                    height2 = AppUtils.getIntPreference(context, "PREFS", "CROSSING_HEIGHT2_INT");
                    break;
                case "param1":
                    param1 = AppUtils.getIntPreference(context, "PREFS", "CROSSING_PARAM1");
                    break;
                case "param2":
                    param2 = AppUtils.getIntPreference(context, "PREFS", "CROSSING_PARAM2");
                    break;
                case "param3":
                    param3 = AppUtils.getIntPreference(context, "PREFS", "CROSSING_PARAM3");
                    break;
                case "param4":
                    param4 = AppUtils.getIntPreference(context, "PREFS", "CROSSING_PARAM4");
                    break;
                case "attachment":
                    attachment = AppUtils.getIntPreference(context, "PREFS", "CROSSING_ATTACHMENT");
                    break;
                case "messageFlag":
                    messageFlag = AppUtils.getIntPreference(context, "PREFS", "CROSSING_MESSAGE_FLAG");
                    break;
                case "message":
                    message = AppUtils.getStringPreference(context, "PREFS", "CROSSING_MESSAGE");
                    break;
            }
        }

        adapter = new ListAdapter();
        listView.setAdapter(adapter);
        return layout;
    }

    /**
     * Releases the ButterKnife bindings. The bound views are null from here until onCreateView
     * runs again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbinder is assigned in onCreateView on every path, so this runs after a view was
        // created. A second call on the same Unbinder would throw.
        unbinder.unbind();
    }

    /**
     * position indexes noticeFields, the same array getView draws from, so the tapped row and the
     * opened dialog refer to the same setting. Every dialog is non-cancelable, so it closes only
     * through OK or Cancel. Only OK writes a field, which means Cancel leaves the setting as it
     * was. Rows such as notice, messageFlag and blank reach the default case and open nothing;
     * notice and messageFlag change through their toggle image instead.
     */
    @OnItemClick
            (R.id.listView)
    public void clickListItem(View layout, int position) {
        String item = SettingKeys.noticeFields[position];
        AlertDialog.Builder builder;

        switch (item) {
            case "area":
                // selectedIndex is seeded with the current value because the choice listener fires
                // only when an item is tapped. If the user presses OK straight away, the old area
                // is written back rather than a value left over from an earlier dialog.
                selectedIndex = area;
                builder = new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(getString(R.string.menuListRound))
                        .setSingleChoiceItems(crossingArea, area, (dialog, which) -> {
                            // Tapping a choice only records it. The field changes later, in the OK
                            // handler.
                            selectedIndex = which;
                        })
                        .setPositiveButton(getString(R.string.dialogOk), (dialog, which) -> {
                            area = selectedIndex;
                            adapter.notifyDataSetChanged();
                        });
                break;

            case "sex":
                selectedIndex = sex;
                builder = new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(getString(R.string.menuListSex))
                        .setSingleChoiceItems(searchSex, sex, (dialog, which) -> {
                            selectedIndex = which;
                        })
                        .setPositiveButton(getString(R.string.dialogOk), (dialog, which) -> {
                            sex = selectedIndex;
                            adapter.notifyDataSetChanged();
                        });
                break;

            // In the age dialog, radio button ageSelect0 means no limit and ageSelect1 enables two
            // text fields for the bounds. The initial state follows the current values: when both
            // are 0 the dialog opens on ageSelect0 with the fields disabled; otherwise it opens on
            // ageSelect1 with the fields filled in.
            case "age":
                LayoutInflater inflater = getLayoutInflater();
                View ageLayout = inflater.inflate(R.layout.dialog_age, (ViewGroup) layout.findViewById(R.id.dialogAge));
                EditText age1Text = ageLayout.findViewById(R.id.age1);
                EditText age2Text = ageLayout.findViewById(R.id.age2);
                RadioGroup radioGroup = ageLayout.findViewById(R.id.radioGroup);

                if (age1 == 0 && age2 == 0) {
                    radioGroup.check(R.id.ageSelect0);
                    age1Text.setEnabled(false);
                    age2Text.setEnabled(false);
                } else {
                    radioGroup.check(R.id.ageSelect1);
                    age1Text.setEnabled(true);
                    age2Text.setEnabled(true);
                    age1Text.setText(String.valueOf(age1));
                    age2Text.setText(String.valueOf(age2));
                }

                // Switching the radio button only enables or disables the two fields. Their text
                // is kept, so switching back to ageSelect1 brings back what was typed.
                radioGroup.setOnCheckedChangeListener((rGroup, checkedId) -> {
                    View age1Layout = ageLayout.findViewById(R.id.age1);
                    View age2Layout = ageLayout.findViewById(R.id.age2);

                    if (checkedId == R.id.ageSelect0) {
                        age1Layout.setEnabled(false);
                        age2Layout.setEnabled(false);
                    } else {
                        age1Layout.setEnabled(true);
                        age2Layout.setEnabled(true);
                    }
                });

                builder = new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(getString(R.string.menuListAge))
                        .setView(ageLayout)
                        .setPositiveButton(getString(R.string.dialogOk), (dialog, which) -> {
                            String age1Content = age1Text.getText().toString();
                            String age2Content = age2Text.getText().toString();

                            // The text is parsed only when ageSelect1 is checked.
                            // StringUtils.isNumeric rejects "", "-5" and "2.5", and each of those
                            // becomes 0, which means unset. For example, typing "20" and leaving
                            // the second field empty gives age1=20 and age2=0, which getView shows
                            // with textSelectAgeLeft.
                            if (radioGroup.getCheckedRadioButtonId() == R.id.ageSelect1) {
                                if (StringUtils.isNumeric(age1Content)) {
                                    age1 = Integer.parseInt(age1Content);
                                } else {
                                    age1 = 0;
                                }
                                if (StringUtils.isNumeric(age2Content)) {
                                    age2 = Integer.parseInt(age2Content);
                                } else {
                                    age2 = 0;
                                }
                            } else {
                                // Choosing ageSelect0 clears both bounds, whatever text the fields
                                // still hold.
                                age1 = 0;
                                age2 = 0;
                            }

                            adapter.notifyDataSetChanged();
                        });
                break;

            // Same flow as the age dialog, using heightSelect0/heightSelect1 and the
            // height1/height2 fields.
            case "height":
                LayoutInflater heightInflater = getLayoutInflater();
                View heightLayout = heightInflater.inflate(R.layout.dialog_height, (ViewGroup) layout.findViewById(R.id.dialogHeight));
                EditText height1Text = heightLayout.findViewById(R.id.height1);
                EditText height2Text = heightLayout.findViewById(R.id.height2);
                RadioGroup heightRadioGroup = heightLayout.findViewById(R.id.radioGroup);

                if (height1 == 0 && height2 == 0) {
                    heightRadioGroup.check(R.id.heightSelect0);
                    height1Text.setEnabled(false);
                    height2Text.setEnabled(false);
                } else {
                    heightRadioGroup.check(R.id.heightSelect1);
                    height1Text.setEnabled(true);
                    height2Text.setEnabled(true);
                    height1Text.setText(String.valueOf(height1));
                    height2Text.setText(String.valueOf(height2));
                }

                heightRadioGroup.setOnCheckedChangeListener((rGroup, checkedId) -> {
                    View height1Layout = heightLayout.findViewById(R.id.height1);
                    View height2Layout = heightLayout.findViewById(R.id.height2);

                    if (checkedId == R.id.heightSelect0) {
                        height1Layout.setEnabled(false);
                        height2Layout.setEnabled(false);
                    } else {
                        height1Layout.setEnabled(true);
                        height2Layout.setEnabled(true);
                    }
                });

                builder = new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(getString(R.string.menuListHeight))
                        .setView(heightLayout)
                        .setPositiveButton(getString(R.string.dialogOk), (dialog, which) -> {
                            String height1Content = height1Text.getText().toString();
                            String height2Content = height2Text.getText().toString();

                            // Same parsing as for age: "170" and "abc" give height1=170 and
                            // height2=0. With heightSelect0 checked, both bounds become 0.
                            if (heightRadioGroup.getCheckedRadioButtonId() == R.id.heightSelect1) {
                                if (StringUtils.isNumeric(height1Content)) {
                                    height1 = Integer.parseInt(height1Content);
                                } else {
                                    height1 = 0;
                                }
                                if (StringUtils.isNumeric(height2Content)) {
                                    height2 = Integer.parseInt(height2Content);
                                } else {
                                    height2 = 0;
                                }
                            } else {
                                height1 = 0;
                                height2 = 0;
                            }

                            adapter.notifyDataSetChanged();
                        });
                break;

            case "param1":
                selectedIndex = param1;
                builder = new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(getString(R.string.menuListParam1))
                        .setSingleChoiceItems(searchParam1, param1, (dialog, which) -> {
                            selectedIndex = which;
                        })
                        .setPositiveButton(getString(R.string.dialogOk), (dialog, which) -> {
                            param1 = selectedIndex;
                            adapter.notifyDataSetChanged();
                        });
                break;

            case "param2":
                selectedIndex = param2;
                builder = new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(getString(R.string.menuListParam2))
                        .setSingleChoiceItems(searchParam2, param2, (dialog, which) -> {
                            selectedIndex = which;
                        })
                        .setPositiveButton(getString(R.string.dialogOk), (dialog, which) -> {
                            param2 = selectedIndex;
                            adapter.notifyDataSetChanged();
                        });
                break;

            case "param3":
                selectedIndex = param3;
                builder = new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(getString(R.string.menuListParam3))
                        .setSingleChoiceItems(searchParam3, param3, (dialog, which) -> {
                            selectedIndex = which;
                        })
                        .setPositiveButton(getString(R.string.dialogOk), (dialog, which) -> {
                            param3 = selectedIndex;
                            adapter.notifyDataSetChanged();
                        });
                break;

            case "param4":
                selectedIndex = param4;
                builder = new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(getString(R.string.menuListParam4))
                        .setSingleChoiceItems(searchParam4, param4, (dialog, which) -> {
                            selectedIndex = which;
                        })
                        .setPositiveButton(getString(R.string.dialogOk), (dialog, which) -> {
                            param4 = selectedIndex;
                            adapter.notifyDataSetChanged();
                        });
                break;

            case "attachment":
                selectedIndex = attachment;
                builder = new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(getString(R.string.menuListImage))
                        .setSingleChoiceItems(searchAttachment, attachment, (dialog, which) -> {
                            selectedIndex = which;
                        })
                        .setPositiveButton(getString(R.string.dialogOk), (dialog, which) -> {
                            attachment = selectedIndex;
                            adapter.notifyDataSetChanged();
                        });
                break;

            // The message dialog shows the builder and returns here instead of using the shared
            // path at the end of the switch. It needs the returned AlertDialog to ask for the soft
            // keyboard, and it adds its own Cancel button.
            case "message":
                LayoutInflater textInflater = getLayoutInflater();
                View textLayout = textInflater.inflate(R.layout.dialog_text, (ViewGroup) layout.findViewById(R.id.dialogText));
                EditText messageText = textLayout.findViewById(R.id.text);

                // Pre-fills the field with the current message, so pressing OK without editing
                // keeps the message unchanged.
                messageText.setText(message);

                builder = new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(getString(R.string.menuListCrossingMessage))
                        .setView(textLayout)
                        .setPositiveButton(getString(R.string.dialogOk), (dialog, which) -> {
                            message = ((EditText) textLayout.findViewById(R.id.text)).getText().toString();
                            adapter.notifyDataSetChanged();
                        })
                        .setNegativeButton(getString(R.string.dialogCancel), null);

                android.app.AlertDialog alertDialog = builder.show();
                // getWindow may return null, so the keyboard request is made only when a window
                // exists.
                if (alertDialog.getWindow() != null) {
                    alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
                return;

            // Rows with no dialog, namely the toggle rows, blank spacers and any unmatched key,
            // return here without opening anything.
            default:
                return;
        }

        // Shared exit for every single-choice, age and height case: it adds a Cancel button with
        // no listener, which just dismisses the dialog, and shows it.
        builder.setNegativeButton(getString(R.string.dialogCancel), null)
                .show();
    }

    /**
     * Sends the in-memory values of all settings in one request, together with the "ONETIME_KEY"
     * preference. The values are not saved locally beforehand, so a failed request leaves the
     * stored preferences unchanged while the screen still shows the edits.
     */
    @OnClick
            (R.id.btnRegist)
    public void clickBtnRegist() {
        // The progress dialog stays up until one of the two callbacks dismisses it. Arguments
        // passed to the call: sex=2 is sent as "1" and sex=0 as null, age1=20 is sent as "20", and
        // notice, area and messageFlag are sent as plain ints.
        AppUtils.showProgressDialog(getActivity(), getString(R.string.sendingMessage));

        // Choice index 0 means "not set" and is sent as null; other choices are sent shifted down by one
        api.registCrossingSettings(
                AppUtils.getStringPreference(context, "PREFS", "ONETIME_KEY"),
                notice,
                area,
                sex > 0 ? String.valueOf(sex - 1) : null,
                age1 > 0 ? String.valueOf(age1) : null,
                age2 > 0 ? String.valueOf(age2) : null,
                height1 > 0 ? String.valueOf(height1) : null,
                height2 > 0 ? String.valueOf(height2) : null,
                param1 > 0 ? String.valueOf(param1 - 1) : null,
                param2 > 0 ? String.valueOf(param2 - 1) : null,
                param3 > 0 ? String.valueOf(param3 - 1) : null,
                param4 > 0 ? String.valueOf(param4 - 1) : null,
                null,
                attachment > 0 ? String.valueOf(attachment - 1) : null,
                null,
                messageFlag,
                message
        ).enqueue(new Callback() {
            // Called on a network or conversion failure. It logs the error, dismisses the progress
            // dialog, and shows the activity's error dialog if the fragment is still attached.
            @Override
            public void onFailure(Call call, Throwable t) {
                AppLogger.debugWithTag("onFailure", " Throwable " + t);
                AppUtils.dismissProgressDialog();
                // getActivity is null once the fragment is detached, so the callback stops here
                // instead of casting null.
                if (getActivity() == null) return;
                ((SettingActivity) getActivity()).showErrorDialog();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The progress dialog is dismissed before the attachment check, so it is closed
                // even if the fragment has left its activity.
                AppUtils.dismissProgressDialog();
                if (getActivity() == null) return;

                if (response.isSuccessful()) {
                    // The body is cast to String, so the call must be configured to deliver a
                    // String body. AppUtils.parseTabList turns it into a list whose first element
                    // is treated as the status.
                    ArrayList<String> tab = AppUtils.parseTabList((String) response.body());
                    // A first element of "SUCCESS" saves every field and shows the confirmation.
                    // "FAILED" with at least one more element shows that element as the error
                    // text. Anything else falls through to the generic error dialog, including an
                    // HTTP error, an empty list or a lone "FAILED".
                    if (!tab.isEmpty() && tab.get(0).equals("SUCCESS")) {
                        savePreferences();
                        AppUtils.showAlertDialog(getActivity(), 0, R.string.dialogMessage28, R.string.dialogOk);
                        return;
                    } else if (tab.size() > 1 && tab.get(0).equals("FAILED")) {
                        AppUtils.showMessageDialog(getActivity(), R.string.dialogError, tab.get(1), R.string.dialogOk);
                        return;
                    }
                }

                ((SettingActivity) getActivity()).showErrorDialog();
            }
        });
    }

    /**
     * Writes every field under the same keys onCreateView reads, so the next visit shows the
     * accepted values. It also writes fields whose key is not in noticeFields, storing their
     * in-memory value of 0, or message's null.
     */
    private void savePreferences() {
        AppUtils.putIntPreference(context, "PREFS", "CROSSING_NOTICE", notice);
        AppUtils.putIntPreference(context, "PREFS", "CROSSING_AREA", area);
        AppUtils.putIntPreference(context, "PREFS", "CROSSING_SEX", sex);
        AppUtils.putIntPreference(context, "PREFS", "CROSSING_AGE1_INT", age1);
        AppUtils.putIntPreference(context, "PREFS", "CROSSING_AGE2_INT", age2);
        AppUtils.putIntPreference(context, "PREFS", "CROSSING_HEIGHT1_INT", height1);
        AppUtils.putIntPreference(context, "PREFS", "CROSSING_HEIGHT2_INT", height2);
        AppUtils.putIntPreference(context, "PREFS", "CROSSING_PARAM1", param1);
        AppUtils.putIntPreference(context, "PREFS", "CROSSING_PARAM2", param2);
        AppUtils.putIntPreference(context, "PREFS", "CROSSING_PARAM3", param3);
        AppUtils.putIntPreference(context, "PREFS", "CROSSING_PARAM4", param4);
        AppUtils.putIntPreference(context, "PREFS", "CROSSING_ATTACHMENT", attachment);
        AppUtils.putIntPreference(context, "PREFS", "CROSSING_MESSAGE_FLAG", messageFlag);
        AppUtils.putStringPreference(context, "PREFS", "CROSSING_MESSAGE", message);
    }

    /**
     * Draws one row per noticeFields entry, reading the values straight from the fragment's
     * fields. This means a single notifyDataSetChanged after changing a field is enough to refresh
     * every row. getItem and getItemId both return the position.
     */
    public class ListAdapter extends BaseAdapter {
        /**
         * Cached on each row view's tag, so a recycled row reuses its looked-up child views.
         * ButterKnife.bind fills the fields through the matching _ViewBinding class.
         */
        public class ViewHolder {
            @BindView
                    (R.id.layout)
            LinearLayout layout;
            @BindView
                    (R.id.blank)
            View blank;
            @BindView
                    (R.id.icon)
            ImageView icon;
            @BindView
                    (R.id.title)
            TextView title;
            @BindView
                    (R.id.content)
            TextView content;
            @BindView
                    (R.id.arrow)
            ImageView arrow;
            @BindView
                    (R.id.toggle)
            ImageView toggle;

            public ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }

        @Override
        public int getCount() {
            return SettingKeys.noticeFields.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses the holder stored on a recycled row. Otherwise it inflates a new row and tags it,
         * so later calls can take the holder from the tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = getLayoutInflater().inflate(R.layout.view_crossing_setting, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }

            // Resets the row to the default arrow layout first, because a recycled view may have
            // last shown a toggle row, the edit icon or a blank spacer. Each case below then
            // changes only what differs from the default.
            holder.layout.setVisibility(View.VISIBLE);
            holder.blank.setVisibility(View.GONE);
            holder.arrow.setVisibility(View.VISIBLE);
            holder.arrow.setImageResource(R.drawable.ic_arrow);
            holder.toggle.setVisibility(View.GONE);

            // The case labels must match the strings in noticeFields. A key with no case keeps the
            // defaults set above.
            switch (SettingKeys.noticeFields[position]) {
                case "area":
                    holder.icon.setImageResource(R.drawable.ic_myprof);
                    holder.title.setText(R.string.menuListRound);
                    // area is used as an array index, so a value outside crossingArea's range
                    // throws ArrayIndexOutOfBoundsException when the row is drawn.
                    holder.content.setText(crossingArea[area]);
                    break;

                case "sex":
                    holder.icon.setImageResource(R.drawable.ic_search);
                    holder.title.setText(R.string.menuListSex);
                    holder.content.setText(searchSex[sex]);
                    break;

                case "age":
                    holder.icon.setImageResource(R.drawable.ic_search);
                    holder.title.setText(R.string.menuListAge);
                    // A bound counts as set only when it is above 0. For example, age1=0 and
                    // age2=30 picks textSelectAgeRight with 30, while both at 0 shows
                    // textNonSelect.
                    if (age1 > 0 && age2 > 0) {
                        holder.content.setText(getString(R.string.textSelectAgeBoth, age1, age2));
                    } else if (age1 > 0) {
                        holder.content.setText(getString(R.string.textSelectAgeLeft, age1));
                    } else if (age2 > 0) {
                        holder.content.setText(getString(R.string.textSelectAgeRight, age2));
                    } else {
                        holder.content.setText(R.string.textNonSelect);
                    }
                    break;

                case "height":
                    holder.icon.setImageResource(R.drawable.ic_search);
                    holder.title.setText(R.string.menuListHeight);
                    // Same four-way choice as age: height1=160 with height2=180 shows
                    // textSelectHeightBoth with both numbers.
                    if (height1 > 0 && height2 > 0) {
                        holder.content.setText(getString(R.string.textSelectHeightBoth, height1, height2));
                    } else if (height1 > 0) {
                        holder.content.setText(getString(R.string.textSelectHeightLeft, height1));
                    } else if (height2 > 0) {
                        holder.content.setText(getString(R.string.textSelectHeightRight, height2));
                    } else {
                        holder.content.setText(R.string.textNonSelect);
                    }
                    break;

                case "param1":
                    holder.icon.setImageResource(R.drawable.ic_search);
                    holder.title.setText(R.string.menuListParam1);
                    holder.content.setText(searchParam1[param1]);
                    break;

                case "param2":
                    holder.icon.setImageResource(R.drawable.ic_search);
                    holder.title.setText(R.string.menuListParam2);
                    holder.content.setText(searchParam2[param2]);
                    break;

                case "param3":
                    holder.icon.setImageResource(R.drawable.ic_search);
                    holder.title.setText(R.string.menuListParam3);
                    holder.content.setText(searchParam3[param3]);
                    break;

                case "param4":
                    holder.icon.setImageResource(R.drawable.ic_search);
                    holder.title.setText(R.string.menuListParam4);
                    holder.content.setText(searchParam4[param4]);
                    break;

                case "attachment":
                    holder.icon.setImageResource(R.drawable.ic_search);
                    holder.title.setText(R.string.menuListAttachment);
                    holder.content.setText(searchAttachment[attachment]);
                    break;

                case "messageFlag":
                    holder.icon.setImageResource(R.drawable.ic_search);
                    holder.title.setText(R.string.menuListCrossingMessageFlag);
                    // Toggle rows hide the arrow and show the on/off image instead.
                    holder.arrow.setVisibility(View.GONE);
                    if (messageFlag == 1) {
                        holder.toggle.setImageResource(R.drawable.btn_on);
                    } else {
                        holder.toggle.setImageResource(R.drawable.btn_off);
                    }
                    // The listener is set again on every draw, which replaces the one left on a
                    // recycled view, so it always flips this row's setting. A value of 1 becomes 0
                    // and any other value becomes 1. Redrawing then swaps the image. Nothing is
                    // stored until a successful register.
                    holder.toggle.setOnClickListener(view -> {
                        messageFlag = messageFlag == 1 ? 0 : 1;
                        adapter.notifyDataSetChanged();
                    });
                    holder.toggle.setVisibility(View.VISIBLE);
                    break;

                case "message":
                    holder.icon.setImageResource(R.drawable.ic_search);
                    holder.title.setText(R.string.menuListCrossingMessage);
                    // An empty message shows textBlank in place of the text.
                    if (!message.isEmpty()) {
                        holder.content.setText(message);
                    } else {
                        holder.content.setText(R.string.textBlank);
                    }
                    // The message row shows the edit image in place of the arrow. The reset at the
                    // top of getView restores the arrow image when the view is recycled for
                    // another row.
                    holder.arrow.setImageResource(R.drawable.ic_edit);
                    break;

                case "notice":
                    holder.icon.setImageResource(R.drawable.ic_myprof);
                    holder.title.setText(R.string.menuListCrossingNotice);
                    holder.arrow.setVisibility(View.GONE);
                    if (notice == 1) {
                        holder.toggle.setImageResource(R.drawable.btn_on);
                    } else {
                        holder.toggle.setImageResource(R.drawable.btn_off);
                    }
                    // Same flip as messageFlag: notice=1 becomes 0 and any other value becomes 1.
                    // It is saved only after a SUCCESS reply.
                    holder.toggle.setOnClickListener(view -> {
                        notice = notice == 1 ? 0 : 1;
                        adapter.notifyDataSetChanged();
                    });
                    holder.toggle.setVisibility(View.VISIBLE);
                    break;

                // A "blank" entry hides the normal row content and shows only the spacer view.
                // clickListItem opens nothing for it.
                case "blank":
                    holder.layout.setVisibility(View.GONE);
                    holder.blank.setVisibility(View.VISIBLE);
                    break;
            }

            return convertView;
        }
    }
}
