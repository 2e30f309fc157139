/*
 * Shows the users the current user has crossed paths with, as fetched from the server, and lets
 * the user open a profile or switch tabs. onCreateView binds the views and builds the adapter over
 * the fragment-owned items list. It calls loadCrossingLog only when items is empty, so rows
 * survive a trip to the back stack. loadCrossingLog sends the stored one-time key through
 * ApiService and parses the reply as a table. It then either shows an error dialog or passes the
 * rows to populateList, which rebuilds items and refreshes the adapter.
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

import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * すれ違い履歴ページ
 */
public class CrossingLogFragment extends Fragment {

    /**
     * Holds one parsed row of the crossing log; populateList fills it from fixed column positions,
     * and clickList reads userId to open the profile.
     */
    static class CrossingUser {
        int userId;
        String nickName;
        String userData;
        String selfIntroduction;
        String lastAccessText;
        String thumbnailUrl;
        int gender;
    }

    /**
     * Adapter over the fragment's items. It is an inner class so that getView can use the
     * fragment's getActivity() and getLayoutInflater().
     */
    public class ListAdapter extends ArrayAdapter {

        /**
         * Caches a row's child views so a recycled row can be rebound without looking them up
         * again.
         */
        public class ViewHolder {
            @BindView(R.id.thumbnail)
            ImageView thumbnail;

            @BindView(R.id.nickName)
            TextView nickName;

            @BindView(R.id.userData)
            TextView userData;

            @BindView(R.id.selfIntroduction)
            TextView selfIntroduction;

            public ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }

        public ListAdapter(android.content.Context context, int textViewResourceId, List<CrossingUser> objects) {
            super(context, textViewResourceId, objects);
        }

        /**
         * Counts the fragment's items field directly. onCreateView passes that same list to the
         * constructor, so getItem(position) and the count refer to the same entries.
         */
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            // The position itself serves as the id, so an id names a different user after a reload
            // changes the order.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled row already carries its holder as a tag; a new row is inflated and tagged
            // once here.
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = getLayoutInflater().inflate(R.layout.history_list_item, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            }

            CrossingUser entry = (CrossingUser) getItem(position);
            // Both branches below pass getActivity() to ContextCompat.getColor, so nothing is bound while it
            // is null.
            if (entry != null && getActivity() != null) {

                RequestCreator picassoRequest;
                // An empty URL falls back to the bundled portrait. Both branches apply the same
                // rounded transformation with a border of width 1 in the gray1 colour.
                if (entry.thumbnailUrl.isEmpty()) {
                    picassoRequest = Picasso.get()
                        .load(R.drawable.portrait)
                        .transform(new RoundedTransformationBuilder()
                            .borderWidth(1.0f)
                            .borderColor(ContextCompat.getColor(getActivity(), R.color.gray1))
                            .cornerRadius(100.0f)
                            .oval(false)
                            .build()
                        );
                } else {
                    picassoRequest = Picasso.get()
                        .load(entry.thumbnailUrl)
                        .transform(new RoundedTransformationBuilder()
                            .borderWidth(1.0f)
                            .borderColor(ContextCompat.getColor(getActivity(), R.color.gray1))
                            .cornerRadius(100.0f)
                            .oval(false)
                            .build()
                        );
                }
                // fit() scales the loaded image to the thumbnail view's measured size.
                picassoRequest.fit().into(viewHolder.thumbnail);

                // Gender 1 colours the name pink; any other value, 0 included, colours it green.
                if (entry.gender == 1) {
                    viewHolder.nickName.setTextColor(ContextCompat.getColor(getActivity(), R.color.pink1));
                } else {
                    viewHolder.nickName.setTextColor(ContextCompat.getColor(getActivity(), R.color.green1));
                }
                viewHolder.nickName.setText(entry.nickName);
                // Every occurrence of this literal text, including its trailing space, is removed
                // before display.
                String userData = entry.userData.replace("日本 ", "");
                viewHolder.userData.setText(userData);

                viewHolder.selfIntroduction.setText(entry.selfIntroduction);
            }
            return convertView;
        }
    }
    
    /**
     * The fragment owns this list, not the view, so it survives onDestroyView and lets
     * onCreateView skip the reload when rows are already present.
     */
    private final List<CrossingUser> items = new ArrayList<>();

    private ListAdapter adapter;

    @BindView(R.id.listView)
    ListView listView;

    @BindView(R.id.btnCrossing)
    TextView btnCrossing;
    
    @BindView(R.id.noDataText)
    TextView noDataText;

    /**
     * apiService and appContext are set in onCreateView only after the getActivity() check, so
     * loadCrossingLog needs a completed onCreateView first.
     */
    private ApiService apiService;
    private Context appContext;
    private Unbinder unbinder;
    
    /**
     * The progress dialog opens before the request. onFailure dismisses it unconditionally, while
     * onResponse dismisses it only after its attachment and state check.
     */
    private void loadCrossingLog() {
        AppUtils.showProgressDialog(getActivity(), getString(R.string.loadingMessage));
        // The key is read through AppUtils.getStringPreference under PREFS and ONETIME_KEY. The
        // callback is raw, so the body is cast to String below.
        apiService.getCrossingLogs(
                AppUtils.getStringPreference(appContext, "PREFS", "ONETIME_KEY")
        ).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                AppLogger.debugWithTag("onFailure", " Throwable " + t);
                AppUtils.dismissProgressDialog();
                // The error dialog is shown only while getActivity() is non-null and isStateSaved() is false.
                if (getActivity() != null && !isStateSaved()) {
                    ((MainActivity) getActivity()).showErrorDialog();
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Updates only while the fragment is attached and its state is not saved, because
                // the dialogs and list changes below need a live activity.
                if (getActivity() != null && !isStateSaved()) {
                    AppUtils.dismissProgressDialog();
                    if (response.isSuccessful()) {
                        // parseTable turns the body into rows of string cells, and populateList
                        // reads those cells by column index.
                        ArrayList<ArrayList<String>> result = AppUtils.parseTable((String) response.body());
                        // If the first row is FAILED with at least two cells, its second cell is
                        // shown as the error text. A table whose first row is not FAILED, an empty
                        // table included, goes to populateList.
                        if (!result.isEmpty() && result.get(0).size() > 1 && result.get(0).get(0).equals("FAILED")) {
                            AppUtils.showMessageDialog(getActivity(), R.string.dialogError, result.get(0).get(1), R.string.dialogOk);
                        } else if (!result.isEmpty() && result.get(0).size() == 1 && result.get(0).get(0).equals("FAILED")) {
                            // A failure row without its message shows the general error.
                            ((MainActivity) getActivity()).showErrorDialog();
                        } else {
                            populateList(result);
                        }
                    } else {
                        ((MainActivity) getActivity()).showErrorDialog();
                    }
                }
            }
        });
    }

    private void populateList(final ArrayList<ArrayList<String>> result) {
        if (getActivity() != null && !isStateSaved()) {
            int size = result.size();

            // Clearing first makes a reload replace the old rows instead of appending to them.
            items.clear();

            AppLogger.debugWithTag("size", String.valueOf(size));

            for (int i = 0; i < size; i++) {
                ArrayList<String> log = result.get(i);
                // Empty rows are skipped. Any other row needs at least eight cells, and columns 0
                // and 7 must parse as integers. A ninth cell, when present, gives the nickname.
                // For an eight-cell row, nickName stays null, and columns 1 and 2 are never read.
                if (!log.isEmpty()) {
                    CrossingUser entry = new CrossingUser();

                    entry.userId = Integer.parseInt(log.get(0));

                    if (log.size() > 8) {
                        entry.nickName = log.get(8).trim();
                    }

                    entry.userData = log.get(3);
                    entry.selfIntroduction = log.get(4).trim();
                    // Column 5 is formatted as relative-time text, using the activity as context.
                    entry.lastAccessText = AppUtils.formatRelativeTime(log.get(5), getActivity());
                    entry.thumbnailUrl = log.get(6);
                    entry.gender = Integer.parseInt(log.get(7));

                    items.add(entry);
                }
            }

            // Runs after the refill so the list redraws from the new items.
            adapter.notifyDataSetChanged();

            // The view is gone while this fragment waits on the back stack; the rows are shown
            // when it comes back.
            if (noDataText == null) {
                return;
            }

            // An empty result shows the no-data text; any entry hides it.
            if (!items.isEmpty()) {
                noDataText.setVisibility(View.GONE);
            } else {
                noDataText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields and listeners. items is kept, so the rows are reused when
        // the view is created again.
        unbinder.unbind();
    }

    /**
     * position indexes items directly, and items is the same list the adapter shows.
     */
    @OnItemClick
            (R.id.listView)
    public void clickList(int position) {
        // Opens the tapped user's profile in the container, passing userId and the origin
        // "CrossingLog". The transaction goes on the back stack, so Back returns here with items
        // intact.
        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        ProfileFragment fragment = new ProfileFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("userId", items.get(position).userId);
        bundle.putString("from", "CrossingLog");

        fragment.setArguments(bundle);
        transaction.replace(R.id.container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @OnClick
            ({R.id.btnFavorite, R.id.btnVisit})
    public void clickTab(View view) {
        FragmentTransaction transaction;
        // Both tabs replace the container and add to the back stack in the same way. A click with
        // any other id does nothing.
        switch (view.getId()) {
            case R.id.btnVisit:
                transaction = getParentFragmentManager().beginTransaction();
                transaction.replace(R.id.container, new VisitLogFragment());
                transaction.addToBackStack(null);
                transaction.commit();
                break;

            case R.id.btnFavorite:
                transaction = getParentFragmentManager().beginTransaction();
                transaction.replace(R.id.container, new FavoriteFragment());
                transaction.addToBackStack(null);
                transaction.commit();
                break;
        }
    }

    @OnClick
            (R.id.btnReload)
    public void clickBtnReload() {
        // Reloads every time, whereas onCreateView loads only when items is empty.
        loadCrossingLog();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.history_fragment, container, false);
        // Binding happens before the getActivity() check so unbinder is set even on the early return, which
        // onDestroyView() relies on.
        unbinder = ButterKnife.bind(this, view);

        // Without an activity, the bare view is returned and apiService, appContext and adapter
        // stay unset.
        if (getActivity() == null) {
            return view;
        }

        apiService = ((AppController) getActivity().getApplication()).getApiService();
        appContext = getActivity().getApplicationContext();

        ((MainActivity) getActivity()).updateNavIcons(R.id.btnNavHistory);

        // ヘッダータイトルをセット
        ((MainActivity) getActivity()).setHeaderTitle(getString(R.string.headerHistory));
        ((MainActivity) getActivity()).setBackButtonVisible(false);

        btnCrossing.setText(getText(R.string.textCrossingOn));

        // A new adapter wraps the same items each time the view is created, so rows loaded earlier
        // appear at once.
        adapter = new ListAdapter(getActivity(), R.layout.history_list_item, items);
        listView.setAdapter(adapter);

        if (items.isEmpty()) {
            loadCrossingLog();
        }

        return view;
    }
}
