/*
 * Shows and edits which profile fields are visible to others, and sends the choice to the server.
 * On view creation the saved open mode and one saved choice per field in
 * SettingKeys.profileEditFields are read from preferences into openMode and choiceValues, and the
 * spinner and a list of fields show them. Tapping a row opens a single-choice dialog whose OK
 * copies the pick into choiceValues. The register button sends openMode and the choices, and
 * writes them back to preferences only after the server answers SUCCESS. The bound views are valid
 * only between onCreateView and onDestroyView, where the unbinder clears them.
 */
package com.dallenix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.Unbinder;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileOpenSettingFragment extends Fragment {
    /**
     * Lists profileOpenCds; its position is the open mode, and position 1 is the one that enables
     * per-field choices.
     */
    @BindView(R.id.openCdSpinner)
    Spinner openCdSpinner;
    /**
     * Shown only while the open mode is 1, together with listView.
     */
    @BindView(R.id.customHeadline)
    TextView customHeadline;
    @BindView(R.id.listView)
    ListView listView;

    /**
     * Labels for the open-mode spinner; openMode is a position in this array.
     */
    @BindArray(R.array.profileOpenCds)
    String[] profileOpenCds;
    /**
     * Labels for each per-field choice; each value in choiceValues indexes this array, both for
     * the dialog items and for the row content.
     */
    @BindArray(R.array.profileCustomOpenCds)
    String[] profileCustomOpenCds;

    private Context context;
    /**
     * Returned by ButterKnife.bind and released in onDestroyView.
     */
    private Unbinder unbinder;
    private ListAdapter listAdapter;
    private ApiService apiService;

    /**
     * Row of the field whose dialog is open; set before the dialog shows and read when OK is
     * pressed.
     */
    private int selectedIndex = 0;
    /**
     * Choice highlighted in the open dialog; it starts as the field's stored value and changes
     * with each tap, so Cancel simply discards it.
     */
    private int selectedChoice = 0;
    /**
     * Spinner position read from preferences, then updated on each spinner selection; it is saved
     * only after a successful register.
     */
    private int openMode;
    /**
     * Parallel to SettingKeys.profileEditFields: entry i belongs to field i. Each value is
     * used as an index into profileCustomOpenCds, so it must lie in 0..length-1.
     */
    private final int[] choiceValues = new int[SettingKeys.profileEditFields.length];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.profile_open_setting_fragment, container, false);
        // Binding must come first: the fields below, including the two string arrays, are filled
        // by this call.
        unbinder = ButterKnife.bind(this, view);

        // Without a host activity nothing is loaded and the view is returned with its layout
        // defaults.
        if (getActivity() == null) {
            return view;
        }

        // The host's application must be an AppController and the activity a SettingActivity, or
        // these casts throw ClassCastException.
        apiService = ((AppController) getActivity().getApplication()).getApiService();
        // The application context is kept for preference reads and writes, including the writes
        // done later from the network callback.
        context = getActivity().getApplicationContext();

        ((SettingActivity) getActivity()).setHeaderTitle(getString(R.string.headerOpenProfile));
        ((SettingActivity) getActivity()).setBackButtonVisible(true);

        //オープン設定
        openMode = AppUtils.getIntPreference(context, "PREFS", "PROFILE_OPEN");

        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, profileOpenCds);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        openCdSpinner.setAdapter(spinnerAdapter);
        // The stored mode is used directly as the spinner position, so it must be a valid index
        // into profileOpenCds.
        openCdSpinner.setSelection(openMode);

        // Fills choiceValues slot by slot; a field name without a case below keeps its current
        // value, 0 on first creation, which selects the first choice label.
        for (int i = 0; i < SettingKeys.profileEditFields.length; ++i) {
            switch (SettingKeys.profileEditFields[i]) {
                case "nickName":
                    choiceValues[i] = AppUtils.getIntPreference(context, "PREFS", "OPEN_NICK_NAME");
                    break;
                case "age":
                    choiceValues[i] = AppUtils.getIntPreference(context, "PREFS", "OPEN_AGE");
                    break;
                case "area":
                    choiceValues[i] = AppUtils.getIntPreference(context, "PREFS", "OPEN_AREA");
                    break;
                case "height":
                    choiceValues[i] = AppUtils.getIntPreference(context, "PREFS", "OPEN_HEIGHT");
                    break;
                case "param1":
                    choiceValues[i] = AppUtils.getIntPreference(context, "PREFS", "OPEN_PARAM1");
                    break;
                case "param2":
                    choiceValues[i] = AppUtils.getIntPreference(context, "PREFS", "OPEN_PARAM2");
                    break;
                case "param3":
                    choiceValues[i] = AppUtils.getIntPreference(context, "PREFS", "OPEN_PARAM3");
                    break;
                case "param4":
                    choiceValues[i] = AppUtils.getIntPreference(context, "PREFS", "OPEN_PARAM4");
                    break;
                case "param5":
                    choiceValues[i] = AppUtils.getIntPreference(context, "PREFS", "OPEN_PARAM5");
                    break;
                case "image":
                    choiceValues[i] = AppUtils.getIntPreference(context, "PREFS", "OPEN_IMAGE");
                    break;
                case "movie":
                    choiceValues[i] = AppUtils.getIntPreference(context, "PREFS", "OPEN_MOVIE");
                    break;
            }
        }

        // The adapter reads choiceValues directly, so it is created only after the loop above has
        // filled it.
        listAdapter = new ListAdapter();
        listView.setAdapter(listAdapter);

        // Only mode 1 reveals the headline and list here; for other modes they keep whatever
        // visibility the layout gives them.
        if (openMode == 1) {
            customHeadline.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Called by the binding's item-selected listener. Mode 1 shows the per-field headline and
     * list; any other mode hides them with INVISIBLE, which keeps their layout space.
     */
    public void spinnerSelected(AdapterView<?> parent) {
        openMode = ((Spinner) parent).getSelectedItemPosition();

        int visibility = openMode == 1 ? View.VISIBLE : View.INVISIBLE;

        customHeadline.setVisibility(visibility);
        listView.setVisibility(visibility);
    }

    /**
     * Collects each field's choice as a decimal string, shows a progress dialog and posts the
     * settings; the result is handled asynchronously in the callback.
     */
    @OnClick(R.id.btnRegist)
    public void clickBtnRegist() {
        // Each value stays null unless its field name appears in SettingKeys.profileEditFields.
        String value1 = null;
        String value2 = null;
        String value3 = null;
        String value4 = null;
        String value5 = null;
        String value6 = null;
        String value7 = null;
        String value8 = null;
        String value10 = null;
        String value11 = null;

        for (int i = 0; i < SettingKeys.profileEditFields.length; ++i) {
            switch (SettingKeys.profileEditFields[i]) {
                case "nickName":
                    value1 = String.valueOf(choiceValues[i]);
                    break;
                case "age":
                    value2 = String.valueOf(choiceValues[i]);
                    break;
                case "area":
                    value3 = String.valueOf(choiceValues[i]);
                    break;
                case "height":
                    value4 = String.valueOf(choiceValues[i]);
                    break;
                case "param1":
                    value5 = String.valueOf(choiceValues[i]);
                    break;
                case "param2":
                    value6 = String.valueOf(choiceValues[i]);
                    break;
                case "param3":
                    value7 = String.valueOf(choiceValues[i]);
                    break;
                case "param4":
                    value8 = String.valueOf(choiceValues[i]);
                    break;
                case "image":
                    value10 = String.valueOf(choiceValues[i]);
                    break;
                case "movie":
                    value11 = String.valueOf(choiceValues[i]);
                    break;
            }
        }

        // The progress dialog is closed in both callbacks, before any check on the activity.
        AppUtils.showProgressDialog(getActivity(), getString(R.string.sendingMessage));

        // The open mode is sent as a code: spinner position 1 becomes 2 and every other position
        // becomes 0, so positions 0 and 2 both send 0. The choices follow in the order nickName,
        // area, age, height, param1 to param4, then a null argument, image and movie.
        apiService.registProfileOpenSettings(AppUtils.getStringPreference(context, "PREFS", "ONETIME_KEY"),
                openMode == 1 ? 2 : 0,
                value1, value3, value2, value4, value5, value6, value7, value8, null, value10, value11)
                .enqueue(new Callback() {
                       @Override
                       public void onFailure(Call call, Throwable tr) {
                           AppLogger.debugWithTag("onFailure", " Throwable " + tr);

                           AppUtils.dismissProgressDialog();
                           // The fragment may be detached by the time the call fails; then only
                           // the progress dialog is closed.
                           if (getActivity() == null) return;

                           ((SettingActivity) getActivity()).showErrorDialog();
                       }

                       @Override
                       public void onResponse(Call call, Response response) {
                           // Dismissed before the getActivity() check, so the progress dialog closes even
                           // when the result arrives after the screen is gone.
                           AppUtils.dismissProgressDialog();

                           if (getActivity() == null) return;

                           // Anything other than a successful HTTP reply whose parsed first entry
                           // is SUCCESS or FAILED ends in the generic error dialog below.
                           if (response.isSuccessful()) {
                               ArrayList<String> parseList = AppUtils.parseTabList((String) response.body());

                               // SUCCESS needs only one entry; local preferences are updated only
                               // on this path, so a rejected or failed request leaves the stored
                               // settings unchanged.
                               if (!parseList.isEmpty() && parseList.get(0).equals("SUCCESS")) {
                                   saveOpenSettings();

                                   AppUtils.showAlertDialog(getActivity(), 0, R.string.dialogMessage25, R.string.dialogOk);
                                   return;
                               } else if (parseList.size() > 1 && parseList.get(0).equals("FAILED")) {
                                   AppUtils.showMessageDialog(getActivity(), R.string.dialogError, parseList.get(1), R.string.dialogOk);
                                   return;
                               }
                           }

                           ((SettingActivity) getActivity()).showErrorDialog();
                       }
                   }

                );
    }

    /**
     * Opens a single-choice dialog for the tapped field, titled with its label and preselecting
     * its current choice.
     */
    @OnItemClick(R.id.listView)
    public void clickListItem(int position) {
        // Every field in SettingKeys.profileEditFields needs a case below, since this id is passed
        // to getString for the dialog title.
        int listItemName = 0;

        switch (SettingKeys.profileEditFields[position]) {
            case "nickName":
                listItemName = R.string.menuListNickName;
                break;
            case "age":
                listItemName = R.string.menuListAge;
                break;
            case "area":
                listItemName = R.string.menuListAddress;
                break;
            case "height":
                listItemName = R.string.menuListHeight;
                break;
            case "param1":
                listItemName = R.string.menuListParam1;
                break;
            case "param2":
                listItemName = R.string.menuListParam2;
                break;
            case "param3":
                listItemName = R.string.menuListParam3;
                break;
            case "param4":
                listItemName = R.string.menuListParam4;
                break;
            case "image":
                listItemName = R.string.menuListImage;
                break;
            case "movie":
                listItemName = R.string.menuListMovie;
                break;
        }

        // Saved before the dialog opens because its callbacks receive only the choice position,
        // not the row.
        selectedIndex = position;
        selectedChoice = choiceValues[position];

        // Not cancelable, so only OK or Cancel closes it; Cancel has no listener and leaves
        // choiceValues as it was.
        new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setTitle(getString(listItemName))
                .setSingleChoiceItems(profileCustomOpenCds, selectedChoice, (di, i) -> onChoiceSelected(di, i))
                .setPositiveButton(getString(R.string.dialogOk), (dialogInterface, i) -> onChoiceConfirmed(dialogInterface, i))
                .setNegativeButton(getString(R.string.dialogCancel), null)
                .show();
    }

    /**
     * Each tap only records the position, and nothing is stored until OK; for example, tapping
     * choice 2, then choice 1, then OK stores 1.
     */
    private void onChoiceSelected(DialogInterface dialogInterface, int i) {
        selectedChoice = i;
    }

    /**
     * The button index i is ignored: the pending selectedChoice is written to the row saved in
     * selectedIndex and the list is redrawn so the row shows the new label. Changes stay local
     * until the register button succeeds.
     */
    private void onChoiceConfirmed(DialogInterface dialogInterface, int i) {
        choiceValues[selectedIndex] = selectedChoice;
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Writes the mode and, only for mode 1, each field choice back to the preference keys read in
     * onCreateView; for other modes the stored per-field choices are left as they were.
     */
    private void saveOpenSettings() {
        AppUtils.putIntPreference(context, "PREFS", "PROFILE_OPEN", openMode);

        if (openMode == 1) {
            for (int i = 0; i < SettingKeys.profileEditFields.length; ++i) {
                switch (SettingKeys.profileEditFields[i]) {
                    case "nickName":
                        AppUtils.putIntPreference(context, "PREFS", "OPEN_NICK_NAME", choiceValues[i]);
                        break;
                    case "age":
                        AppUtils.putIntPreference(context, "PREFS", "OPEN_AGE", choiceValues[i]);
                        break;
                    case "area":
                        AppUtils.putIntPreference(context, "PREFS", "OPEN_AREA", choiceValues[i]);
                        break;
                    case "height":
                        AppUtils.putIntPreference(context, "PREFS", "OPEN_HEIGHT", choiceValues[i]);
                        break;
                    case "param1":
                        AppUtils.putIntPreference(context, "PREFS", "OPEN_PARAM1", choiceValues[i]);
                        break;
                    case "param2":
                        AppUtils.putIntPreference(context, "PREFS", "OPEN_PARAM2", choiceValues[i]);
                        break;
                    case "param3":
                        AppUtils.putIntPreference(context, "PREFS", "OPEN_PARAM3", choiceValues[i]);
                        break;
                    case "param4":
                        AppUtils.putIntPreference(context, "PREFS", "OPEN_PARAM4", choiceValues[i]);
                        break;
                    case "image":
                        AppUtils.putIntPreference(context, "PREFS", "OPEN_IMAGE", choiceValues[i]);
                        break;
                    case "movie":
                        AppUtils.putIntPreference(context, "PREFS", "OPEN_MOVIE", choiceValues[i]);
                        break;
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound views and listeners; the binding throws if it is unbound twice.
        unbinder.unbind();
    }

    /**
     * One row per entry of SettingKeys.profileEditFields, showing the field's label and the label
     * of its current choice from choiceValues.
     */
    public class ListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return SettingKeys.profileEditFields.length;
        }

        @Override
        public Object getItem(int position) {
            // The item is just its position, boxed as an Integer; no separate row data object
            // exists.
            return position;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            int itemNameResId = 0;

            // A recycled row already carries its holder as the tag, so views are looked up only
            // when a row is first inflated.
            if (view != null) {
                holder = (ViewHolder) view.getTag();

            } else {
                view = getLayoutInflater().inflate(R.layout.view_my_profile, parent, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            }

            switch (SettingKeys.profileEditFields[position]) {
                case "nickName":
                    itemNameResId = R.string.menuListNickName;
                    break;
                case "age":
                    itemNameResId = R.string.menuListAge;
                    break;
                case "area":
                    itemNameResId = R.string.menuListAddress;
                    break;
                case "height":
                    itemNameResId = R.string.menuListHeight;
                    break;
                case "param1":
                    itemNameResId = R.string.menuListParam1;
                    break;
                case "param2":
                    itemNameResId = R.string.menuListParam2;
                    break;
                case "param3":
                    itemNameResId = R.string.menuListParam3;
                    break;
                case "param4":
                    itemNameResId = R.string.menuListParam4;
                    break;
                case "image":
                    itemNameResId = R.string.menuListImage;
                    break;
                case "movie":
                    itemNameResId = R.string.menuListMovie;
                    break;
            }
            // Unknown fields keep their current title
            if (itemNameResId != 0) {
                holder.title.setText(itemNameResId);
            }
            // choiceValues[position] must be a valid index into profileCustomOpenCds, or this
            // throws ArrayIndexOutOfBoundsException; for example, a stored 1 shows the second
            // label.
            holder.content.setText(profileCustomOpenCds[choiceValues[position]]);

            return view;
        }

        /**
         * Holds a row's title and content views, filled through ButterKnife's generated binding
         * for this class.
         */
        public class ViewHolder {
            @BindView(R.id.title)
            TextView title;
            @BindView(R.id.content)
            TextView content;

            public ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }
}
