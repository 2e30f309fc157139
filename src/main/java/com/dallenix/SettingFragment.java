/*
 * Shows a fixed fourteen-row settings list and acts on taps in it. Most rows open another fragment
 * in the activity's container or start ProvisionalTermsActivity. Rows 4, 7 and 8 instead show an
 * on/off toggle when REGIST_CD is 2, and tapping it sends the inverted value to the server. Each
 * reply is handled in a Retrofit callback. The cached flag, its preference and the redrawn row
 * change only when the server answers SUCCESS. The three flags start from preferences read in
 * onCreateView, and all three updates share the single pendingFlag field.
 */
package com.dallenix;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;
import butterknife.Unbinder;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingFragment extends Fragment {

    /**
     * Holds the fragment's ButterKnife binding from onCreateView until onDestroyView releases it.
     */
    private Unbinder unbinder;
    @BindView(R.id.listView) ListView listView;
    @BindArray(R.array.crossingFlags) String[] crossingFlags;
    @BindArray(R.array.openLocations) String[] openLocations;
    private ApiService apiService;
    private Context context;
    private ListAdapter adapter;

    /**
     * Cached toggle states, with 1 meaning on and any other value shown as off; each is
     * overwritten only after a successful server reply.
     */
    private int crossingFlag;
    private int openLocationFlag;
    private int lockLocationFlag;
    /**
     * Holds the value sent by the latest toggle request, which the matching flag takes once the
     * reply says SUCCESS.
     */
    private int pendingFlag = 0;

    /**
     * The position indexes the same rows as getView; positions 3, 4, 6, 7, 8 and 9 have no case
     * here, so tapping them does nothing, and the toggle rows respond only through their own
     * toggle listener.
     */
    @OnItemClick(R.id.listView)
    public void clickListItem(final int position) {
        if (getActivity() == null) {
            return;
        }

        // プロフィール作成ダイアログを表示
        if ((position == 0 || position == 5) && AppUtils.getIntPreference(context, "PREFS", "REGIST_CD") == 1) {
            ((SettingActivity) getActivity()).showMakeProfileDialog();
            return;
        }

        // Rows 0 and 5 get here only when REGIST_CD is not 1; each fragment replacement is added
        // to the back stack, so Back returns to this list.
        switch (position) {
            case 0:
                getParentFragmentManager().beginTransaction().replace(R.id.container, new ProfileMenuFragment()).addToBackStack(null).commit();
                break;
            case 1:
                getParentFragmentManager().beginTransaction().replace(R.id.container, new MailAddressFragment()).addToBackStack(null).commit();
                break;
            case 2:
                getParentFragmentManager().beginTransaction().replace(R.id.container, new SucceedFragment()).addToBackStack("").commit();
                break;
            case 5:
                getParentFragmentManager().beginTransaction().replace(R.id.container, new CrossingSettingFragment()).addToBackStack("").commit();
                break;
            case 10:
                getParentFragmentManager().beginTransaction().replace(R.id.container, new ArticleFragment()).addToBackStack("").commit();
                break;
            case 11:
                // Rows 11, 12 and 13 pass articleCd 0, 1 and 2 in row order, matching the Terms,
                // Privacy and Law titles that getView gives those rows.
                startActivity(new Intent(getActivity(), ProvisionalTermsActivity.class).putExtra("articleCd", 0));
                break;
            case 12:
                startActivity(new Intent(getActivity(), ProvisionalTermsActivity.class).putExtra("articleCd", 1));
                break;
            case 13:
                startActivity(new Intent(getActivity(), ProvisionalTermsActivity.class).putExtra("articleCd", 2));
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = layoutInflater.inflate(R.layout.setting_fragment, container, false);

        // Binding must come before listView is used below, and its Unbinder is kept for
        // onDestroyView.
        unbinder = ButterKnife.bind(this, view);

        // Without an activity the view is returned bound but empty: no adapter is set and context
        // stays null.
        if (getActivity() == null) {
            return view;
        }

        apiService = ((AppController) getActivity().getApplication()).getApiService();
        // The application context is kept for preference reads, including those made later inside
        // network callbacks.
        context = getActivity().getApplicationContext();

        ((SettingActivity) getActivity()).setHeaderTitle(getString(R.string.headerSetting));
        ((SettingActivity) getActivity()).setBackButtonVisible(false);

        // Read once per view creation, so a newly created view shows the last stored states.
        crossingFlag = AppUtils.getIntPreference(context, "PREFS", "CROSSING_FLAG");
        openLocationFlag = AppUtils.getIntPreference(context, "PREFS", "OPEN_LOCATION");
        lockLocationFlag = AppUtils.getIntPreference(context, "PREFS", "LOCK_LOCATION");

        adapter = new ListAdapter();
        listView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Called on every view destruction, so the next onCreateView binds a fresh view.
        unbinder.unbind();
    }

    /**
     * An inner class, so rows read the fragment's current flags and context each time they are
     * drawn.
     */
    public class ListAdapter extends BaseAdapter {

        public class ViewHolder {
            @BindView(R.id.layout) LinearLayout layout;
            @BindView(R.id.blank) View blank;
            @BindView(R.id.icon) ImageView icon;
            @BindView(R.id.title) TextView title;
            @BindView(R.id.content) TextView content;
            @BindView(R.id.arrow) ImageView arrow;
            @BindView(R.id.toggle) ImageView toggle;
            public ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }

        @Override
        public int getCount() {
            // Rows 0 to 13; positions 3, 6 and 9 have no case in getView and become blank spacers.
            return 14;
        }

        @Override
        public Object getItem(int position) {
            // The item and its id are just the position, because rows are chosen by index, not by
            // data.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {

            ViewHolder holder;

            // A recycled row already carries its ViewHolder in the tag, which saves looking up its
            // child views again.
            if (view != null) {
                holder = (ViewHolder) view.getTag();
            }
            else {
                view = getLayoutInflater().inflate(R.layout.view_setting, parent, false);
                holder = new ViewHolder(view);
                view.setTag(holder);
            }

            // Defaults are reset on every call because recycled rows keep the last row's state.
            // For example, a spacer from position 3 reused at position 10 would otherwise stay
            // hidden.
            holder.layout.setVisibility(View.VISIBLE);
            holder.blank.setVisibility(View.GONE);
            holder.arrow.setVisibility(View.VISIBLE);
            holder.toggle.setVisibility(View.GONE);

            switch (position) {
                case 0:
                    holder.icon.setImageResource(R.drawable.ic_myprof);
                    holder.title.setText(R.string.menuListProfile);
                    break;
                case 1:
                    holder.icon.setImageResource(R.drawable.ic_mail_add);
                    holder.title.setText(R.string.menuListRegistMailAddress);
                    break;
                case 2:
                    holder.icon.setImageResource(R.drawable.ic_data);
                    holder.title.setText(R.string.menuListSucceed);
                    break;
                // The toggle takes the place of the arrow, but it is shown only when REGIST_CD is
                // 2; otherwise the row keeps just its icon and title.
                case 4:
                    holder.icon.setImageResource(R.drawable.ic_passing);
                    holder.title.setText(R.string.menuListCrossing);
                    holder.arrow.setVisibility(View.GONE);
                    if (AppUtils.getIntPreference(context, "PREFS", "REGIST_CD") == 2) {
                        if (crossingFlag == 1) {
                            holder.toggle.setImageResource(R.drawable.btn_on);
                        }
                        else {
                            holder.toggle.setImageResource(R.drawable.btn_off);
                        }
                        // The listener is set again on each bind, so a recycled toggle always
                        // calls the handler for the row it now shows.
                        holder.toggle.setOnClickListener(this::onCrossingClick);
                        holder.toggle.setVisibility(View.VISIBLE);
                    }
                    break;
                case 5:
                    holder.icon.setImageResource(R.drawable.ic_passing);
                    holder.title.setText(R.string.menuListCrossingSetting);
                    break;
                case 7:
                    holder.icon.setImageResource(R.drawable.ic_map);
                    holder.title.setText(R.string.menuListOpenLocation);
                    holder.arrow.setVisibility(View.GONE);
                    if (AppUtils.getIntPreference(context, "PREFS", "REGIST_CD") == 2) {
                        if (openLocationFlag == 1) {
                            holder.toggle.setImageResource(R.drawable.btn_on);
                        }
                        else {
                            holder.toggle.setImageResource(R.drawable.btn_off);
                        }
                        holder.toggle.setOnClickListener(this::onOpenLocationClick);
                        holder.toggle.setVisibility(View.VISIBLE);
                    }
                    break;
                // Same pattern as row 4, driven by lockLocationFlag and sent through
                // updateLockLocation.
                case 8:
                    holder.icon.setImageResource(R.drawable.ic_map);
                    holder.title.setText(R.string.menuListFixedLocation);
                    holder.arrow.setVisibility(View.GONE);
                    if (AppUtils.getIntPreference(context, "PREFS", "REGIST_CD") == 2) {
                        if (lockLocationFlag == 1) {
                            holder.toggle.setImageResource(R.drawable.btn_on);
                        } else {
                            holder.toggle.setImageResource(R.drawable.btn_off);
                        }
                        holder.toggle.setOnClickListener(this::onLockLocationClick);
                        holder.toggle.setVisibility(View.VISIBLE);
                    }
                    break;
                case 10:
                    holder.icon.setImageResource(R.drawable.ic_help);
                    holder.title.setText(R.string.menuListHelp);
                    break;
                case 11:
                    holder.icon.setImageResource(R.drawable.ic_help02);
                    holder.title.setText(R.string.menuListTerms);
                    break;
                case 12:
                    holder.icon.setImageResource(R.drawable.ic_help02);
                    holder.title.setText(R.string.menuListPrivacy);
                    break;
                case 13:
                    holder.icon.setImageResource(R.drawable.ic_help02);
                    holder.title.setText(R.string.menuListLaw);
                    break;
                // Positions 3, 6 and 9 fall here and show only the blank view as a gap between
                // groups.
                default:
                    holder.layout.setVisibility(View.GONE);
                    holder.blank.setVisibility(View.VISIBLE);
                    break;
            }
            return view;
        }

        /**
         * The tapped view is ignored, and the new value is derived from the cached flag in the
         * fragment.
         */
        private void onCrossingClick(View view) {
            updateCrossingFlag();
        }

        private void onOpenLocationClick(View view) {
            updateOpenLocation();
        }

        private void onLockLocationClick(View view) {
            updateLockLocation();
        }
    }

    /**
     * Of the three updates, only this one checks for an activity and shows the make-profile dialog
     * when REGIST_CD is 1 before sending anything.
     */
    private void updateCrossingFlag() {
        if (getActivity() == null) {
            return;
        }

        // プロフィール作成ダイアログを表示
        if (AppUtils.getIntPreference(context, "PREFS", "REGIST_CD") == 1) {
            ((SettingActivity) getActivity()).showMakeProfileDialog();
            return;
        }

        // Inverts the cached state: a flag of 1 sends 0, and any other value sends 1.
        pendingFlag = crossingFlag == 1 ? 0 : 1;
        // The dialog is dismissed at the start of both onResponse and onFailure, so it closes
        // whatever the outcome.
        AppUtils.showProgressDialog(getActivity(), getString(R.string.sendingMessage));
        Call call = apiService.changeCrossingFlag(
                AppUtils.getStringPreference(context, "PREFS", "ONETIME_KEY"),
                pendingFlag
        );
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {

                AppUtils.dismissProgressDialog();

                // The fragment may have been detached while the request was in flight, so nothing
                // is shown after the dialog is dismissed.
                if (getActivity() == null) {
                    return;
                }

                if (response.isSuccessful()) {
                    // The body is split into fields, and the first field is the status.
                    ArrayList<String> list = AppUtils.parseTabList((String) response.body());
                    // On SUCCESS the sent value becomes the cached flag and is stored, then
                    // notifyDataSetChanged redraws the toggle image.
                    if (!list.isEmpty() && list.get(0).equals("SUCCESS")) {
                        crossingFlag = pendingFlag;
                        AppUtils.putIntPreference(context, "PREFS", "CROSSING_FLAG", crossingFlag);
                        adapter.notifyDataSetChanged();
                        return;
                    }
                    else if (list.size() > 1 && list.get(0).equals("FAILED")) {
                        AppUtils.showMessageDialog(
                                getActivity(),
                                R.string.dialogError,
                                list.get(1),
                                R.string.dialogOk
                        );
                        return;
                    }
                }
                // レスポンスまたはステータスコードがNGの場合はエラーダイアログを表示
                ((SettingActivity) getActivity()).showErrorDialog();
            }

            @Override
            public void onFailure(Call call, Throwable throwable) {

                // Reached when no usable response arrived; the throwable is only logged, then the
                // generic error dialog is shown.
                AppLogger.debugWithTag("onFailure", " Throwable " + throwable);

                AppUtils.dismissProgressDialog();

                if (getActivity() == null) {
                    return;
                }

                ((SettingActivity) getActivity()).showErrorDialog();
            }
        });
    }

    /**
     * Same request and reply handling as updateCrossingFlag, but without the activity and
     * REGIST_CD checks; its toggle is drawn only when REGIST_CD is 2.
     */
    private void updateOpenLocation() {
        pendingFlag = openLocationFlag == 1 ? 0 : 1;
        AppUtils.showProgressDialog(getActivity(), getString(R.string.sendingMessage));
        Call call = apiService.registLocationSettings(
                AppUtils.getStringPreference(context, "PREFS", "ONETIME_KEY"),
                pendingFlag
        );
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {

                AppUtils.dismissProgressDialog();

                if (getActivity() == null) {
                    return;
                }

                if (response.isSuccessful()) {
                    ArrayList<String> list = AppUtils.parseTabList((String) response.body());
                    if (!list.isEmpty() && list.get(0).equals("SUCCESS")) {
                        openLocationFlag = pendingFlag;
                        AppUtils.putIntPreference(context, "PREFS", "OPEN_LOCATION", openLocationFlag);
                        adapter.notifyDataSetChanged();
                        return;
                    }
                    else if (list.size() > 1 && list.get(0).equals("FAILED")) {
                        AppUtils.showMessageDialog(
                                getActivity(),
                                R.string.dialogError,
                                list.get(1),
                                R.string.dialogOk
                        );
                        return;
                    }
                }

                ((SettingActivity) getActivity()).showErrorDialog();
            }

            @Override
            public void onFailure(Call call, Throwable throwable) {

                AppLogger.debugWithTag("onFailure", " Throwable " + throwable);

                AppUtils.dismissProgressDialog();

                if (getActivity() == null) {
                    return;
                }

                ((SettingActivity) getActivity()).showErrorDialog();
            }
        });
    }

    private void updateLockLocation() {
        // For example, a lockLocationFlag of 0 sends 1.
        pendingFlag = lockLocationFlag == 1 ? 0 : 1;
        AppUtils.showProgressDialog(getActivity(), getString(R.string.sendingMessage));
        // Only the second argument depends on the toggle; the three values after it are the same
        // in every call.
        Call call = apiService.registSettings(
                AppUtils.getStringPreference(context, "PREFS", "ONETIME_KEY"),
                pendingFlag,
                0,
                1,
                1
        );
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {

                AppUtils.dismissProgressDialog();


                if (getActivity() == null) {
                    return;
                }

                if (response.isSuccessful()) {
                    ArrayList<String> list = AppUtils.parseTabList((String) response.body());
                    // FAILED is tested before SUCCESS here, but since the first field can match
                    // only one status, the outcome matches the other two updates.
                    if (list.size() > 1 && list.get(0).equals("FAILED")) {
                        AppUtils.showMessageDialog(
                                getActivity(),
                                R.string.dialogError,
                                list.get(1),
                                R.string.dialogOk
                        );
                        return;
                    }
                    else if (!list.isEmpty() && list.get(0).equals("SUCCESS")) {
                        lockLocationFlag = pendingFlag;
                        AppUtils.putIntPreference(context, "PREFS", "LOCK_LOCATION", lockLocationFlag);
                        adapter.notifyDataSetChanged();
                        return;
                    }
                }
                ((SettingActivity) getActivity()).showErrorDialog();
            }

            @Override
            public void onFailure(Call call, Throwable throwable) {

                AppLogger.debugWithTag("onFailure", " Throwable " + throwable);

                AppUtils.dismissProgressDialog();

                if (getActivity() == null) {
                    return;
                }

                ((SettingActivity) getActivity()).showErrorDialog();
            }
        });
    }
}
