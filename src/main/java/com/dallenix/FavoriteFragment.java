/*
 * Fetches the user's favorites as a text table from the API, turns each row into a FavoriteItem,
 * and shows them in a ListView through ListAdapter. The one shared favorites list is read by the
 * adapter, refilled by populateList and shrunk by deleteFavorite. A long press records
 * selectedIndex and asks for confirmation, and deletion then acts on that row. A tap opens the
 * row's profile, and two tab buttons swap in other log fragments. Every network callback returns
 * early once the activity is gone or the fragment's state is saved.
 */
package com.dallenix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;
import butterknife.OnItemLongClick;
import butterknife.Unbinder;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;

import retrofit2.Callback;
import retrofit2.Response;

public class FavoriteFragment extends Fragment {

    /**
     * Model for one row. nickName and occupation start as "" because populateList sets them only
     * when the row has enough columns, and getView calls isEmpty on occupation.
     */
    static class FavoriteItem {
        int userId;
        int gender;
        String nickName = "";
        String occupation = "";
        String location;
        String selfIntroduction;
        String thumbnailUrl;
    }

    public class ListAdapter extends ArrayAdapter<FavoriteItem> {

        public class ViewHolder {
            @BindView(R.id.thumbnail) ImageView thumbnail;
            @BindView(R.id.nickName) TextView nickName;
            @BindView(R.id.userData) TextView userData;
            @BindView(R.id.selfIntroduction) TextView selfIntroduction;

            public ViewHolder(View v) {
                ButterKnife.bind(this, v);
            }
        }

        public ListAdapter(@NonNull Context context, int resource, @NonNull List<FavoriteItem> objects) {
            super(context, resource, objects);
        }

        /**
         * Counts the fragment's favorites directly. The adapter was built over that same list, so
         * its count and getItem stay in step.
         */
        @Override
        public int getCount() {
            return favorites.size();
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so ids change when rows are removed or reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            View v = convertView;
            // Recycled rows were created by this method, so their tag is always a ViewHolder. A
            // fresh row gets a new holder stored in its tag so later reuse skips the view lookups.
            if ((v != null)) {
                holder = (ViewHolder) v.getTag();
            } else {
                v = getLayoutInflater().inflate(R.layout.history_list_item, parent, false);
                holder = new ViewHolder(v);
                v.setTag(holder);
            }
            FavoriteItem item = getItem(position);
            // The colors need an activity context. While detached, the row is returned without
            // being filled.
            if ((item != null) && (getActivity() != null)) {
                RequestCreator p;
                // An empty thumbnailUrl selects a bundled drawable instead of a network load. The
                // field must not be null here.
                if (!item.thumbnailUrl.isEmpty())
                    p = Picasso.get()
                            .load(item.thumbnailUrl);
                else
                    // default image when there is no thumbnail URL
                    p = Picasso.get()
                            .load(2131230885);
                // fit() scales the image to the ImageView's measured size, and the rounded
                // transformation adds a 1px border in gray1.
                p.transform(new RoundedTransformationBuilder()
                                .borderWidth(1.0F)
                                .borderColor(ContextCompat.getColor(getActivity(), R.color.gray1))
                                .cornerRadius(100.0F)
                                .oval(false)
                                .build())
                        .fit().into(holder.thumbnail);
                // Gender 1 gets a pink nickname. Any other value, including 0, gets green.
                if (item.gender == 1)
                    holder.nickName.setTextColor(ContextCompat.getColor(getActivity(), R.color.pink1));
                else
                    holder.nickName.setTextColor(ContextCompat.getColor(getActivity(), R.color.green1));
                holder.nickName.setText(item.nickName);

                // Joins occupation and location with a space. For example, occupation "Engineer"
                // and location "日本 Tokyo" give "Engineer Tokyo", and an empty occupation gives
                // just "Tokyo". replace strips every occurrence of that prefix text, not only a
                // leading one.
                ArrayList<String> list = new ArrayList<>();
                if (!item.occupation.isEmpty())
                    list.add(item.occupation);
                list.add(item.location.replace("日本 ", ""));
                String result = String.join(" ", list);
                holder.userData.setText(result);

                holder.selfIntroduction.setText(item.selfIntroduction);
            }

            return v;
        }
    }

    @BindView(R.id.btnFavorite) TextView btnFavorite;
    @BindView(R.id.listView) ListView listView;
    @BindView(R.id.noDataText) TextView noDataText;

    private Unbinder unbinder;
    private Context appContext;
    private ApiService api;
    /**
     * Final, so the adapter created in each onCreateView keeps pointing at the same list across
     * reloads and view recreation.
     */
    private final List<FavoriteItem> favorites = new ArrayList<>();
    private ListAdapter adapter;

    /**
     * Set by longClickList and read by deleteFavorite and its response. It is an index into
     * favorites.
     */
    private int selectedIndex = 0;

    private void loadFavorites() {
        AppUtils.showProgressDialog(getActivity(), getString(R.string.loadingMessage));
        // The stored ONETIME_KEY preference is sent with the request. appContext must already be
        // set by onCreateView.
        retrofit2.Call<String> call = api.getFavorites(
                AppUtils.getStringPreference(appContext, "PREFS", "ONETIME_KEY"));
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(@NonNull retrofit2.Call<String> call, @NonNull Throwable t) {
                AppLogger.debugWithTag("onFailure", " Throwable " + t);
                AppUtils.dismissProgressDialog();

                // Error callback
                if ((getActivity() != null) && (!isStateSaved()))
                    ((MainActivity) getActivity()).showErrorDialog();
            }

            @Override
            public void onResponse(@NonNull retrofit2.Call<String> call,
                                   @NonNull Response<String> response) {
                // Returns without touching the UI when the fragment cannot show dialogs.
                if ((getActivity() == null) || isStateSaved()) return;
                AppUtils.dismissProgressDialog();

                if (response.isSuccessful()) {
                    // A first row starting with "FAILED" signals an error. For example,
                    // [["FAILED","msg"]] shows "msg", and [["FAILED"]] shows the general error.
                    // Any other table, including an empty one, is treated as data.
                    ArrayList<ArrayList<String>> data = AppUtils.parseTable(response.body());
                    if (!data.isEmpty() && data.get(0).size() > 1 && data.get(0).get(0).equals("FAILED")) {
                        AppUtils.showMessageDialog(getActivity(), R.string.dialogError, data.get(0).get(1),
                                R.string.dialogOk);
                    } else if (!data.isEmpty() && data.get(0).size() == 1 && data.get(0).get(0).equals("FAILED")) {
                        // A failure row without its message shows the general error.
                        ((MainActivity) getActivity()).showErrorDialog();
                    } else {
                        populateList(data);
                    }
                } else {
                    ((MainActivity) getActivity()).showErrorDialog();
                }
            }
        });
    }

    //##### DIALOG BUTTONS #####
    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        // Deletes the row remembered in selectedIndex at long-press time.
        deleteFavorite();
    }

    //##### BUTTON CLICK EVENTS #####
    @OnClick(R.id.btnReload)
    public void clickBtnReload() {
        loadFavorites();
    }

    @OnItemClick(R.id.listView)
    public void clickList(int position) {
        // Replaces the container with this row's profile and adds the transaction to the back
        // stack. Back then returns here, and the kept instance still holds favorites, so
        // onCreateView skips reloading.
        FragmentTransaction ft = getParentFragmentManager().beginTransaction();
        Fragment fragment = new ProfileFragment();
        Bundle args = new Bundle();
        // The "from" value tells ProfileFragment which screen opened it.
        args.putInt("userId", favorites.get(position).userId);
        args.putString("from", "Favorite");
        fragment.setArguments(args);
        ft.replace(R.id.container, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    @OnClick({R.id.btnCrossing, R.id.btnVisit})
    public void clickTab(View clickedView) {
        FragmentTransaction ft;
        Fragment fragment;
        // Both cases run the same transaction and differ only in the fragment class. Any other id
        // does nothing.
        switch (clickedView.getId()) {
            case R.id.btnVisit:
                ft = getParentFragmentManager().beginTransaction();
                fragment = new VisitLogFragment();
                ft.replace(R.id.container, fragment);
                ft.addToBackStack(null);
                ft.commit();
                break;
            case R.id.btnCrossing:
                ft = getParentFragmentManager().beginTransaction();
                fragment = new CrossingLogFragment();
                ft.replace(R.id.container, fragment);
                ft.addToBackStack(null);
                ft.commit();
                break;
        }
    }

    @OnItemLongClick(R.id.listView)
    public boolean longClickList(int position) {
        // The index is stored before the dialog because the confirmation callback receives no
        // position.
        selectedIndex = position;
        new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setTitle(getString(R.string.dialogMessage18))
                .setPositiveButton(getString(R.string.dialogYes), (dialog, which) ->
                        onDeleteConfirmed(dialog, which))
                .setNegativeButton(getString(R.string.dialogNo), null).show();
        // Returning true consumes the long press, so the item click does not also fire.
        return true;
    }

    //##### UI METHODS #####
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.history_fragment, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        // Without an activity the view is returned unconfigured, before api and adapter are set.
        if (getActivity() == null) return rootView;

        // loadFavorites and deleteFavorite use api and appContext, so they can run only after this
        // point.
        api = ((AppController) getActivity().getApplication()).getApiService();
        appContext = getActivity().getApplicationContext();

        final MainActivity activity = (MainActivity) getActivity();
        activity.updateNavIcons(R.id.btnNavHistory);
        activity.setHeaderTitle(getString(R.string.headerHistory));
        activity.setBackButtonVisible(false);

        //Initialize current tab
        btnFavorite.setText(getText(R.string.textFavoriteOn));

        // A new adapter is created for each new view, but it wraps the same favorites list, so
        // existing rows reappear at once.
        adapter = new ListAdapter(getActivity(), R.layout.history_list_item,
                favorites);
        listView.setAdapter(adapter);

        //Load data from server
        if (favorites.isEmpty())
            loadFavorites();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the bound view fields. A response arriving after this finds noDataText
        // null.
        unbinder.unbind();
    }

    //##### API METHODS #####
    private void populateList(ArrayList<ArrayList<String>> listData) {
        // Column layout per row: 0 userId, 3 location, 4 self-introduction, 5 thumbnail URL, 6
        // gender, 7 nickname (optional), 9 occupation (optional). Each non-empty row needs at
        // least seven cells, and columns 0 and 6 must parse as integers.
        if ((getActivity() == null) || isStateSaved()) return;

        final int listSize = listData.size();
        // Clearing first makes a reload replace the rows instead of appending them.
        favorites.clear();
        for (int i = 0; i < listSize; i++) {
            ArrayList<String> data = listData.get(i);
            // Blank rows are skipped, so a table of only blank rows yields an empty list and shows
            // the no-data text.
            if (data.isEmpty()) continue;
            FavoriteItem item = new FavoriteItem();
            item.userId = Integer.parseInt(data.get(0));
            if (data.size() > 7)
                item.nickName = data.get(7).trim();
            item.location = data.get(3);
            item.selfIntroduction = data.get(4).trim();
            item.thumbnailUrl = data.get(5);
            item.gender = Integer.parseInt(data.get(6));
            if (data.size() > 9)
                item.occupation = data.get(9).trim();
            favorites.add(item);
        }
        // Notifies the adapter so the list redraws from the refilled favorites.
        adapter.notifyDataSetChanged();

        // The view is gone while this fragment waits on the back stack; the rows are shown when it
        // comes back.
        if (noDataText == null) return;

        //Show no data text
        if (!favorites.isEmpty())
            noDataText.setVisibility(View.GONE);
        else
            noDataText.setVisibility(View.VISIBLE);
    }

    private void deleteFavorite() {
        AppUtils.showProgressDialog(getActivity(), getString(R.string.sendingMessage));
        // Sends the stored key with the userId of the row chosen by the long press.
        retrofit2.Call<String> call = api.removeFavorite(
                AppUtils.getStringPreference(appContext, "PREFS", "ONETIME_KEY"),
                favorites.get(selectedIndex).userId);
        call.enqueue(new Callback<String>() {
            @Override
            public void onFailure(@NonNull retrofit2.Call<String> call, @NonNull Throwable t) {
                AppLogger.debugWithTag("onFailure", " Throwable " + t);
                AppUtils.dismissProgressDialog();

                // Error callback
                if ((getActivity() != null) && (!isStateSaved()))
                    ((MainActivity) getActivity()).showErrorDialog();
            }

            @Override
            public void onResponse(@NonNull retrofit2.Call<String> call,
                                   @NonNull Response<String> response) {
                if ((getActivity() == null) || isStateSaved()) return;
                AppUtils.dismissProgressDialog();

                if (response.isSuccessful()) {
                    // The response is a flat cell list. For example, ["SUCCESS"] removes the row,
                    // ["FAILED","reason"] shows "reason", and ["FAILED"] alone or any other reply
                    // shows the general error.
                    ArrayList<String> data = AppUtils.parseTabList(response.body());
                    if (!data.isEmpty() && data.get(0).equals("SUCCESS")) {
                        // The adapter holds the favorites list itself, so removing through it also
                        // shrinks favorites, which getCount reads. The row is looked up again by
                        // selectedIndex when the response arrives.
                        adapter.remove(favorites.get(selectedIndex));
                        adapter.notifyDataSetChanged();
                        AppUtils.showAlertDialog(getActivity(), 0, R.string.dialogMessage19, R.string.dialogOk);
                    } else if ((data.size() > 1) && (data.get(0).equals("FAILED"))) {
                        AppUtils.showMessageDialog(getActivity(), R.string.dialogError, data.get(1), R.string.dialogOk);
                    } else {
                        ((MainActivity) getActivity()).showErrorDialog();
                    }
                } else {
                    ((MainActivity) getActivity()).showErrorDialog();
                }
            }
        });
    }
}
