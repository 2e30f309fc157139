/*
 * Shows a list of visit log entries fetched from the server and lets the user move on from it.
 * onCreateView binds the views, puts an adapter over the shared visitLogs list, and starts
 * loadVisitLogs only when that list is empty. The async callback parses the response body into a
 * table and passes it to showVisitLogs, which refills visitLogs in place and notifies the adapter.
 * Tapping a row opens a profile screen, and the two tab buttons swap in other screens. All of
 * these go on the back stack, so Back returns here.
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

import androidx.annotation.NonNull;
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

public class VisitLogFragment extends Fragment
{
    @BindView(R.id.btnVisit)
    TextView btnVisit;

    @BindView(R.id.listView)
    ListView listView;

    @BindView(R.id.noDataText)
    TextView noDataText;

    private ApiService apiClient;
    private Context appContext;

    /**
     * Holds the parsed rows on the fragment rather than its view, so it survives onDestroyView
     * while the fragment waits on the back stack. The adapter reads this same list object.
     */
    private final List visitLogs = new ArrayList();
    private ListAdapter listAdapter;

    private Unbinder unbinder;

    /**
     * position indexes visitLogs directly, which lines up with the adapter because getCount
     * returns visitLogs.size().
     */
    @OnItemClick(R.id.listView)
    public void clickList(int position)
    {
        FragmentTransaction tractions = getParentFragmentManager().beginTransaction();

        Fragment fragment = new ProfileFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("userId", ((VisitLogItem) visitLogs.get(position)).userId);
        bundle.putString("from", "VisitLog");

        fragment.setArguments(bundle);

        tractions.replace(R.id.container, fragment);

        // Putting the transaction on the back stack keeps this fragment instance and its
        // visitLogs, so Back restores the rows without a new request.
        tractions.addToBackStack(null);
        tractions.commit();
    }

    @OnClick({R.id.btnFavorite, R.id.btnCrossing})
    public void clickTab(View v)
    {
        int id = v.getId();

        FragmentTransaction tractions;
        Fragment fragment;

        // Both tab buttons share this handler and the clicked view's id picks the screen; any
        // other id returns before a transaction is begun.
        if (id == R.id.btnFavorite)
        {
            tractions = getParentFragmentManager().beginTransaction();
            fragment = new FavoriteFragment();
        }
        else if (id == R.id.btnCrossing)
        {
            tractions = getParentFragmentManager().beginTransaction();
            fragment = new CrossingLogFragment();
        }
        else
        {
            return;
        }

        tractions.replace(R.id.container, fragment);

        tractions.addToBackStack(null);
        tractions.commit();
    }

    @OnClick(R.id.btnReload)
    public void clickBtnReload()
    {
        loadVisitLogs();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.history_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Without an activity, apiClient and appContext stay unset, so the view is returned with
        // no adapter and no request.
        if (getActivity() == null)
        {
            return view;
        }

        // loadVisitLogs needs both of these, so they must be set before the load below can run.
        apiClient = ((AppController) getActivity().getApplication()).getApiService();
        appContext = getActivity().getApplicationContext();

        ((MainActivity) getActivity()).updateNavIcons(R.id.btnNavHistory);

        ((MainActivity) getActivity()).setHeaderTitle(getString(R.string.headerHistory));
        ((MainActivity) getActivity()).setBackButtonVisible(false);

        btnVisit.setText(getText(R.string.textVisitOn));

        // The adapter wraps visitLogs itself, so rows kept from an earlier view show at once.
        listAdapter = new ListAdapter(getActivity(), R.layout.history_list_item, visitLogs);
        listView.setAdapter(listAdapter);

        // Only an empty list sends a request; rows kept across the back stack are reused, and the
        // reload button is how a fresh request is forced.
        if (visitLogs.isEmpty())
        {
            loadVisitLogs();
        }

        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Unbinding nulls the bound view fields, so a response arriving later finds noDataText
        // null.
        unbinder.unbind();
    }

    private void loadVisitLogs()
    {
        // The progress dialog stays up until one of the callbacks below dismisses it.
        AppUtils.showProgressDialog(getActivity(), getString(R.string.loadingMessage));

        // The request carries the one-time key stored under "ONETIME_KEY" in the "PREFS"
        // preferences, and the body comes back as a raw string.
        Call<String> call = apiClient.getVisitLogs(AppUtils.getStringPreference(appContext, "PREFS", "ONETIME_KEY"));

        // On Android, Retrofit delivers these callbacks on the main thread, so they may touch
        // views directly.
        call.enqueue(new Callback<String>()
        {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response)
            {
                // When the fragment has lost its activity, the response is dropped before the
                // dialog is dismissed.
                if (getActivity() == null || isDetached())
                {
                    return;
                }

                AppUtils.dismissProgressDialog();

                if (response.isSuccessful())
                {
                    // parseTable yields a list of rows, each a list of string columns, as the
                    // casts below assume.
                    ArrayList table = AppUtils.parseTable(response.body());

                    // A first row starting with "FAILED" carries the server's error message
                    if (table.size() > 0 && ((ArrayList) table.get(0)).size() > 1 && ((ArrayList) table.get(0)).get(0).equals("FAILED"))
                    {
                        AppUtils.showMessageDialog(getActivity(),
                                R.string.dialogError,
                                (String) ((ArrayList) table.get(0)).get(1),
                                R.string.dialogOk);
                    }
                    else if (table.size() > 0 && ((ArrayList) table.get(0)).size() == 1 && ((ArrayList) table.get(0)).get(0).equals("FAILED"))
                    {
                        // A failure row without its message shows the general error.
                        ((MainActivity) getActivity()).showErrorDialog();
                    }
                    else
                    {
                        // Any table whose first row is not a failure row is treated as visit log
                        // data, including an empty table, which ends with the no-data text shown.
                        showVisitLogs(table);
                    }
                }
                else
                {
                    ((MainActivity) getActivity()).showErrorDialog();
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t)
            {
                AppLogger.debugWithTag("onFailure", " Throwable " + t);
                // Here the dialog is dismissed before the activity check, unlike in onResponse.
                AppUtils.dismissProgressDialog();

                if (getActivity() != null && !isDetached())
                {
                    ((MainActivity) getActivity()).showErrorDialog();
                }
            }
        });
    }

    private void showVisitLogs(ArrayList table)
    {
        if (getActivity() == null || isDetached())
        {
            return;
        }

        int numberOfRows = table.size();

        // The list is cleared and refilled in place rather than replaced, because the adapter
        // holds this same object.
        visitLogs.clear();

        for (int row = 0; row < numberOfRows; row++)
        {
            ArrayList columns = (ArrayList) table.get(row);

            // Rows with no columns are skipped. Any other row needs at least eight columns or the
            // reads of columns 3 to 7 throw, and columns 0 and 7 must parse as integers.
            if (columns.size() > 0)
            {
                VisitLogItem item = new VisitLogItem();

                item.userId = Integer.parseInt((String) columns.get(0));

                // Columns 8 and 10 are optional. A nine-column row, for example, gets a nick name
                // but keeps the empty age set by the constructor.
                if (columns.size() > 8)
                {
                    item.nickName = ((String) columns.get(8)).trim();
                }

                item.location = (String) columns.get(3);

                item.selfIntroduction = ((String) columns.get(4)).trim();
                // Column 5 becomes relative time text, using the activity for its resources.
                item.visitTime = AppUtils.formatRelativeTime((String) columns.get(5), getActivity());
                item.thumbnailUrl = (String) columns.get(6);

                item.gender = Integer.parseInt((String) columns.get(7));

                if (columns.size() > 10)
                {
                    item.age = ((String) columns.get(10)).trim();
                }

                visitLogs.add(item);
            }
        }

        // Notifying once, after the whole refill, redraws the list a single time.
        listAdapter.notifyDataSetChanged();

        // The view is gone while this fragment waits on the back stack; the rows are shown when
        // it comes back.
        if (noDataText == null)
        {
            return;
        }

        if (visitLogs.isEmpty())
        {
            noDataText.setVisibility(View.VISIBLE);
        }
        else
        {
            noDataText.setVisibility(View.GONE);
        }
    }

    /**
     * Renders visitLogs rows, reusing a holder for each row view.
     */
    public class ListAdapter extends ArrayAdapter
    {
        public ListAdapter(Context context, int layoutResourceId, List list)
        {
            super(context, layoutResourceId, list);
        }

        @Override
        public int getCount()
        {
            // The count comes from the fragment's list, the same object given to the super
            // constructor, so getCount and getItem agree.
            return visitLogs.size();
        }

        @Override
        public long getItemId(int position)
        {
            // A row's position doubles as its id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;

            // A recycled view already carries its holder in the tag, so view lookups run only when
            // a new row is inflated.
            if (convertView != null)
            {
                holder = (ViewHolder) convertView.getTag();
            }
            else
            {
                convertView = getLayoutInflater().inflate(R.layout.history_list_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }

            VisitLogItem item = (VisitLogItem) getItem(position);

            // Without an item or an activity the row is returned unfilled, so a recycled view
            // keeps its previous contents.
            if (item != null && getActivity() != null)
            {
                // An empty URL loads the bundled placeholder image. Both branches apply the same
                // rounded transform with a one-pixel gray border and a corner radius of 100, and
                // noFade skips the fade-in.
                if (item.thumbnailUrl.isEmpty())
                {
                    Picasso.get().load(R.drawable.no_thumbnail)
                            .transform(new RoundedTransformationBuilder()
                                    .borderWidth(1)
                                    .borderColor(ContextCompat.getColor(getActivity(), R.color.gray1))
                                    .cornerRadius(100)
                                    .oval(false)
                                    .build())
                            .noFade()
                            .into(holder.thumbnail);
                }
                else
                {
                    Picasso.get().load(item.thumbnailUrl)
                            .transform(new RoundedTransformationBuilder()
                                    .borderWidth(1)
                                    .borderColor(ContextCompat.getColor(getActivity(), R.color.gray1))
                                    .cornerRadius(100)
                                    .oval(false)
                                    .build())
                            .noFade()
                            .into(holder.thumbnail);
                }

                // A gender value of 1 colors the name pink; every other value, including 0, colors
                // it green.
                if (item.gender == 1)
                {
                    holder.nickName.setTextColor(ContextCompat.getColor(getActivity(), R.color.pink1));
                }
                else
                {
                    holder.nickName.setTextColor(ContextCompat.getColor(getActivity(), R.color.green1));
                }

                holder.nickName.setText(item.nickName);

                // The info line joins the age, when present, and the location with a space: age
                // "25" and location "Osaka" give "25 Osaka", and an empty age gives just "Osaka".
                ArrayList userDataTexts = new ArrayList();
                if (!item.age.isEmpty()) {
                    userDataTexts.add(item.age);
                }

                // Drop the country prefix from the location
                userDataTexts.add(item.location.replace("日本 ", ""));

                String userDataText = String.join(" ", userDataTexts);

                holder.userData.setText(userDataText);

                holder.selfIntroduction.setText(item.selfIntroduction);
            }

            return convertView;
        }

        /**
         * Holds one row's views; ButterKnife.bind fills them through the row binding class.
         */
        public class ViewHolder
        {
            @BindView(R.id.thumbnail)
            ImageView thumbnail;

            @BindView(R.id.nickName)
            TextView nickName;

            @BindView(R.id.userData)
            TextView userData;

            @BindView(R.id.selfIntroduction)
            TextView selfIntroduction;

            public ViewHolder(View view)
            {
                ButterKnife.bind(this, view);
            }
        }
    }

    /**
     * One parsed row of the visit log table.
     */
    static class VisitLogItem
    {
        int userId;
        String nickName;
        String location;
        String selfIntroduction;
        String visitTime;
        String thumbnailUrl;
        int gender;
        String age;

        /**
         * Both start empty because their columns are optional, and getView calls isEmpty on age.
         */
        public VisitLogItem()
        {
            nickName = "";
            age = "";
        }
    }
}
