/*
 * Shows the user's message list, filtered by three tabs, and lets the user open or delete a
 * conversation. onCreateView binds the views, wraps the shared messages list in ListAdapter and
 * starts loadMessages, whose callback turns the server's table into MessageItem rows in
 * showMessages. Positions coming from the ListView pass through toMessageIndex, because the
 * adapter counts only rows matching filterMode while messages holds them all. A long click stores
 * the real index in selectedPosition, and sendDeleteRequest reads it once the user confirms.
 * Server calls are asynchronous, so each callback checks for the activity and saved state before
 * showing results or dialogs.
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

import java.util.ArrayList;
import java.util.List;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeFragment extends Fragment {

    public static final String TAG = "HomeFragment";

    private Unbinder unbinder;

    @BindView(R.id.messageList) ListView messageList;
    @BindView(R.id.btnAll) TextView btnAll;
    @BindView(R.id.btnIndividual) TextView btnIndividual;
    @BindView(R.id.btnInformation) TextView btnInformation;
    @BindView(R.id.noDataText) TextView noDataText;

    private Context appContext;
    private ApiService messageApi;
    private ListAdapter listAdapter;

    /**
     * Holds every row of the last load in server order, unfiltered. It belongs to the fragment,
     * not its view, so a recreated view shows the previous rows until a new load replaces them.
     */
    private final List messages = new ArrayList();
    /**
     * This is an index into messages, not a list position, and points at the row last
     * long-clicked; sendDeleteRequest deletes that row.
     */
    private int selectedPosition = 0;
    private int filterMode = 0;       // 0=ALLModeWithMessage , 2=OnlyIndividualMode, 3=InformationMode

    // A user is displayed on the list

    static class MessageItem {
        /**
         * Filled from one table row in showMessages. userId stays 0 when its cell is empty, and
         * gender stays 0 when the row has no thirteenth cell.
         */
        long id = 0;
        int messageType ;
        int userId = 0;
        String nickName;
        String region;
        String age;
        String timeText;
        String messageText;
        String thumbnailUrl ;
        boolean isNew = false;
        boolean isUnread = false;
        boolean isPinned = false;
        int gender;
    };

    /**
     * Adapter over the fragment's messages list that shows only rows matching filterMode.
     * Positions it receives are filtered positions, mapped back with toMessageIndex before data is
     * read.
     */
    public class ListAdapter extends ArrayAdapter {

        public ListAdapter(Context context, int resource, List objects) {
            super(context, resource, objects);
        }

        @Override
        public int getCount() {
            int dataCount = messages.size();
            if (filterMode == 0) {      // ModeFilterOFF
                return dataCount;
            } else {                              // When mode is specified, the display is counted and masked when it does not match
                // Rows are counted by type. For types [1, 3, 2, 2], mode 2 gives 3 (every non-3
                // row) and mode 3 gives 1.
                int countAfterFilter = 0;
                for (int i = 0; i < dataCount; i++) {
                    if ( (filterMode == 2 && ((MessageItem)messages.get(i)).messageType != 3)
                            || (filterMode == 3 && ((MessageItem)messages.get(i)).messageType == 3 )) {
                        countAfterFilter++;
                    }
                }
                return countAfterFilter;
            }
        }

        @Override
        public long getItemId(int position) {
            // Ids are filtered positions, so a row's id changes whenever the filter or the data
            // changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A recycled row carries its ViewHolder as its tag, so the six view lookups happen
            // only when a row is first inflated.
            if (convertView != null) {
                holder = (ViewHolder)convertView.getTag();
            } else {
                convertView = getLayoutInflater().inflate(R.layout.message_list_item, parent, false);

                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }

            int messagePosition = toMessageIndex(position);
            // getItem needs the real index, since the adapter was given the messages list itself.
            MessageItem message = (MessageItem)getItem(messagePosition);

            // Leaves the recycled row content unchanged when getActivity() returns null.
            if (message != null && getActivity() != null) {

                //  Lazy load user thumbnails
                if (!message.thumbnailUrl.isEmpty()) {
                    // A non-empty URL is loaded from the network; otherwise type 3 rows get one
                    // bundled image and every other type gets another. All three get the same
                    // rounded transform, with a gray1 border of width 1 and a corner radius of
                    // 100, fitted to the view.
                    Picasso.get().load(message.thumbnailUrl)
                            .transform(new RoundedTransformationBuilder().borderWidth(1.0F).borderColor(ContextCompat.getColor(getActivity(), R.color.gray1)).cornerRadius(100.0F).oval(false).build())
                            .fit().into(holder.thumbnail);
                } else if(message.messageType != 3) {
                    Picasso.get().load(R.drawable.thumbnail_small)
                            .transform(new RoundedTransformationBuilder().borderWidth(1.0F).borderColor(ContextCompat.getColor(getActivity(), R.color.gray1)).cornerRadius(100.0F).oval(false).build())
                            .fit().into(holder.thumbnail);
                }else {
                    Picasso.get().load(R.drawable.thumbnail_kokuru)
                            .transform(new RoundedTransformationBuilder().borderWidth(1.0F).borderColor(ContextCompat.getColor(getActivity(), R.color.gray1)).cornerRadius(100.0F).oval(false).build())
                            .fit().into(holder.thumbnail);
                }

                holder.messageTime.setText(message.timeText);

                if (message.messageType == 3) {   // System information
                    holder.nickName.setVisibility(View.GONE);
                    holder.userData.setVisibility(View.GONE);
                } else {                                //  Message with partner
                    holder.nickName.setVisibility(View.VISIBLE);
                    holder.userData.setVisibility(View.VISIBLE);

                    // Gender 1 colours the name pink1; any other value, including the default 0,
                    // gives green1.
                    if (message.gender == 1)
                        holder.nickName.setTextColor(ContextCompat.getColor(getActivity(), R.color.pink1));
                    else
                        holder.nickName.setTextColor(ContextCompat.getColor(getActivity(), R.color.green1));

                    // Both sex-mark strings are removed wherever they occur in the name.
                    String newNickName = message.nickName.replace(getString(R.string.textSexMarkMale), "").replace(getString(R.string.textSexMarkFemale), "");
                    holder.nickName.setText(newNickName);

                    // An empty region is skipped so no leading space appears. Region "North" and
                    // age "30" give "North 30"; with an empty region the text is just "30".
                    ArrayList<String> list = new ArrayList<>();
                    if (!message.region.isEmpty()) list.add(message.region);
                    list.add(message.age);

                    String userData = String.join(" ", list);
                    holder.userData.setText(userData);
                }

                holder.message.setText(message.messageText);

                // INVISIBLE rather than GONE keeps the badge's space, so the row layout does not
                // shift between read and unread rows.
                if (message.isUnread) {
                    holder.unread.setVisibility(View.VISIBLE);
                }
                else
                    holder.unread.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        /**
         * Holds the row's child views; ButterKnife.bind fills these fields through the row binding
         * class.
         */
        public class ViewHolder {
            @BindView(R.id.thumbnail) ImageView thumbnail;
            @BindView(R.id.nickName) TextView nickName;
            @BindView(R.id.messageTime) TextView messageTime;
            @BindView(R.id.userData) TextView userData;
            @BindView(R.id.message) TextView message;
            @BindView(R.id.unread) TextView unread;

            public ViewHolder(View v) {
                ButterKnife.bind(this, v);
            }
        }

    }

    @OnClick
            (R.id.btnReload)
    public void clickBtnReload() {
        // The reload sends isNew as 1; the first load in onCreateView sends 0.
        loadMessages(true);
    }

    @OnClick
            ({R.id.btnAll, R.id.btnIndividual, R.id.btnInformation})
    public void clickTab(View v) {
        // Tapping the tab already chosen returns before any change, so the list is neither redrawn
        // nor scrolled. Otherwise the chosen tab gets its On label through getText, which keeps
        // any styling in that resource, and the other two get their plain labels.
        switch (v.getId()) {
            case R.id.btnAll: {
                if (filterMode == 0) return;
                filterMode = 0;
                btnAll.setText(getText(R.string.textHomeAllOn));
                btnIndividual.setText(getString(R.string.textHomeIndividual));
                btnInformation.setText(getString(R.string.textHomeInformation));
                break;
            }
            case R.id.btnIndividual: {
                if (filterMode == 2) return;
                filterMode = 2;
                btnAll.setText(getString(R.string.textHomeAll));
                btnIndividual.setText(getText(R.string.textHomeIndividualOn));
                btnInformation.setText(getString(R.string.textHomeInformation));
                break;
            }
            case R.id.btnInformation: {
                if (filterMode == 3) return;
                filterMode = 3;
                btnAll.setText(getString(R.string.textHomeAll));
                btnIndividual.setText(getString(R.string.textHomeIndividual));
                btnInformation.setText(getText(R.string.textHomeInformationOn));
                break;
            }
            default: break;
        }
        // The redraw makes getCount and getView apply the new filter. The list then jumps to the
        // first row, since the old positions no longer point at the same items.
        listAdapter.notifyDataSetChanged();
        messageList.setSelection(0);
    }

    @OnItemClick
            (R.id.messageList)
    public void clickMessageList(int position) {

        // Maps the filtered position to a messages index. In mode 3 with types [1, 3, 2, 3],
        // position 1 becomes index 3.
        position = toMessageIndex(position);

        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();

        Bundle args = new Bundle();

        Fragment fragment;
        // Type 3 rows open SystemChatFragment with only messageId. Other rows open ChatFragment,
        // which also gets userId and the type as messageTypeCd.
        if (((MessageItem)messages.get(position)).messageType == 3) {   // system information
            fragment = new SystemChatFragment();
        } else {
            fragment = new ChatFragment();
            args.putInt("userId", ((MessageItem)messages.get(position)).userId);
            args.putInt("messageTypeCd", ((MessageItem)messages.get(position)).messageType);
        }

        args.putLong("messageId", ((MessageItem)messages.get(position)).id);
        fragment.setArguments(args);
        transaction.replace(R.id.container, fragment);
        // The back-stack entry lets Back return to this list, which then builds its view again
        // through onCreateView.
        transaction.addToBackStack(null);

        transaction.commit();
    }

    @OnItemLongClick
            (R.id.messageList)
    public boolean longClickMessageList(int position) {

        position = toMessageIndex(position);
        // The real index is kept for sendDeleteRequest, which runs only after the user confirms.
        selectedPosition = position;

        AlertDialog.Builder builder;
        String confirmString;
        DialogInterface.OnClickListener okListener;

        // The two branches differ only in the prompt text and the handler, and both handlers call
        // sendDeleteRequest. Because the dialog is not cancelable, only Yes or No closes it.
        if (((MessageItem)messages.get(position)).messageType == 3) {   // Notices and information
            builder = new AlertDialog.Builder(getActivity())
                    .setCancelable(false)
                    .setMessage(getString(R.string.dialogConfirmDeleteInformation));
            confirmString = getString(R.string.dialogYes);
            okListener = (dialog, which) -> onConfirmDeleteInfo(dialog, which);
        } else {
            builder = new AlertDialog.Builder(getActivity())
                    .setCancelable(false)
                    .setMessage(getString(R.string.dialogConfirmDeleteMessage));
            confirmString = getString(R.string.dialogYes);
            okListener = (dialog, which) -> onConfirmDeleteMessage(dialog, which);
        }

        builder.setPositiveButton(confirmString, okListener)
                .setNegativeButton(getString(R.string.dialogNo), null)
                .show();

        //  following tap action supposed to be canceled : clickMessageList
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        AppLogger.debugWithTag(TAG,"onCreateView");

        View view = inflater.inflate(R.layout.home_fragment, container, false);
        // The Unbinder is kept so onDestroyView can clear the bound views and their listeners.
        unbinder = ButterKnife.bind(this, view);

        // Without an activity the bound view is returned with no adapter and no load.
        if (getActivity() == null) return view;

        // The API service and application context are stored for the callbacks in loadMessages and
        // sendDeleteRequest.
        messageApi = ((AppController)getActivity().getApplication()).getApiService();
        appContext = getActivity().getApplicationContext();

        ((MainActivity)getActivity()).updateNavIcons(R.id.btnNavChat);
        ((MainActivity)getActivity()).setHeaderTitle(getString(R.string.headerHome));
        ((MainActivity)getActivity()).setBackButtonVisible(false);

        // The new view shows the All tab as chosen, so the filter kept from before is reset to match.
        filterMode = 0;
        // The adapter is built over messages itself. Rows kept from an earlier view therefore
        // appear at once, and later changes to messages show after notifyDataSetChanged.
        listAdapter = new ListAdapter(getActivity(), R.layout.message_list_item, messages);
        messageList.setAdapter(listAdapter);

        ((MainActivity)getActivity()).refreshUnreadBadge();

        // Read list processing
        loadMessages(false);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clears the bound fields and detaches the listeners; the binding throws if unbind runs
        // twice.
        unbinder.unbind();
    }

    private void loadMessages( boolean isNew) {

        // The progress dialog opened here is closed in the callbacks below.
        AppUtils.showProgressDialog(getActivity(), getString(R.string.loadingMessage));

        // The request carries the stored one-time key and isNew as 1 or 0. It is queued, and
        // Retrofit reports the outcome through the callback.
        messageApi.getAllMessages(
                AppUtils.getStringPreference(appContext, "PREFS", "ONETIME_KEY"),
                isNew ? 1 : 0
        )
                .enqueue(new Callback<String>() {
                       @Override
                       public void onFailure(Call<String> call, Throwable throwable) {
                           AppLogger.debugWithTag("onFailure", " Throwable " + throwable);
                           AppUtils.dismissProgressDialog();
                           // Callbacks can arrive after the fragment has gone, so UI is touched
                           // only while getActivity() is present and isStateSaved() is false.
                           if (getActivity() != null && !isStateSaved()) {
                               ((MainActivity) getActivity()).showErrorDialog();
                           }

                       }
                       @Override
                       public void onResponse(Call<String> call, Response<String> response) {
                           if (getActivity() != null && !isStateSaved()) {
                               AppUtils.dismissProgressDialog();
                               // Only a successful HTTP status passes the body to
                               // AppUtils.parseTable and then to showMessages; any other status
                               // gets the general error dialog.
                               if (response.isSuccessful()) {
                                   showMessages(AppUtils.parseTable(response.body()));
                               } else {
                                   ((MainActivity) getActivity()).showErrorDialog();
                               }
                           }
                       }
                   }
                );
    }

    private void showMessages( ArrayList<ArrayList<String>> table) {

        // Uses the same guard as the callbacks, plus getView, because the list and noDataText
        // belong to the view.
        if (getActivity() == null || isStateSaved() || getView() == null)
            return;
        int count = table.size();

        // Clearing first makes the new table replace the old one entirely, so a FAILED row leaves
        // only the rows read before it.
        messages.clear();

        // Message update
        AppLogger.debugWithTag("size", String.valueOf(count));

        for (int k = 0; k < count; k++) {

            ArrayList<String> row = table.get(k);
            if (row.isEmpty()) continue;    // ignore blank rows

            // A first cell of "FAILED" stops the loop with the error dialog, before the list is
            // redrawn with the rows read ahead of it.
            if (row.get(0).equals("FAILED")) {
                ((MainActivity)getActivity()).showErrorDialog();
                break;
            }

            MessageItem message = new MessageItem();
            // Cells are read by position: 0 id, 1 type, 2 user id, 3 nickname, 4 region, 5 age, 6
            // time, 7 message text, 8 thumbnail URL, 9 to 11 flags, and an optional 12 gender. A
            // row with fewer than 12 cells, or a non-numeric id, type, user id or gender, throws.
            message.id = Long.parseLong(row.get(0));
            message.messageType = Integer.parseInt(row.get(1));
            if (!row.get(2).isEmpty()) message.userId = Integer.parseInt(row.get(2));
            message.nickName = row.get(3).trim();
            message.region = row.get(4);
            message.age = row.get(5);
            message.timeText = AppUtils.formatRelativeTime(row.get(6), getActivity());
            message.messageText = row.get(7).trim();
            message.thumbnailUrl = row.get(8);
            if (row.get(9).equals("1")) message.isNew = true;
            // This flag is inverted: "0" in cell 10 marks the row unread, and any other value
            // leaves it read.
            if (row.get(10).equals("0")) message.isUnread = true;
            // The pin test compares the raw type cell with the text "3", so type 3 rows are never
            // pinned.
            if (row.get(11).equals("1") && !row.get(1).equals(String.valueOf(3))) message.isPinned = true;     // informationは除外
            // A row of exactly 12 cells keeps gender 0, which getView draws in green1.
            if (row.size() > 12)
                message.gender = Integer.parseInt(row.get(12));

            messages.add(message);
        }

        listAdapter.notifyDataSetChanged();

        // noDataText shows only when no rows were kept, including when a FAILED first row stopped
        // the loop.
        if (!messages.isEmpty()) noDataText.setVisibility(View.GONE);
        else noDataText.setVisibility(View.VISIBLE);        //  message list is empty
    }

    //  Converts a position in the filtered list to the index in the messages list
    public int toMessageIndex ( int i)
    {
        if (filterMode == 0) return i;  // No filter: positions match directly

        int dataCount = messages.size();
        int countAfterFilter = 0;

        // Walks messages, counting rows that pass the filter, and returns the index of the i-th
        // one. In mode 2 with types [1, 3, 2, 3], position 0 gives 0 and position 1 gives 2. This
        // test must match getCount's, or positions and counts would disagree.
        for (int j = 0; j < dataCount; j++) {
            // Messages member index j
            if ( (filterMode == 2 && ((MessageItem)messages.get(j)).messageType != 3)
                    || (filterMode == 3 && ((MessageItem)messages.get(j)).messageType == 3 )) {
                if (countAfterFilter == i)
                    return j;
                countAfterFilter++;
            }
        }
        return countAfterFilter;    // Application of exception and errors
    }

    /**
     * Both confirm handlers ignore the dialog and button arguments and delete the row at
     * selectedPosition.
     */
    private void onConfirmDeleteMessage(DialogInterface dialog, int which) { sendDeleteRequest(); }

    private void onConfirmDeleteInfo(DialogInterface dialog, int which) { sendDeleteRequest(); }

    private void sendDeleteRequest() {

        AppUtils.showProgressDialog(getActivity(), getString(R.string.sendingMessage));

        // The id and type of the chosen row are read from selectedPosition when the request is
        // built and sent with the one-time key.
        messageApi.deleteMessages(
                AppUtils.getStringPreference(appContext, "PREFS", "ONETIME_KEY"),
                ((MessageItem) messages.get(selectedPosition)).id,
                ((MessageItem) messages.get(selectedPosition)).messageType
            )
                .enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable throwable) {
                        AppLogger.debugWithTag("onFailure", " Throwable " + throwable);
                        AppUtils.dismissProgressDialog();
                        if (getActivity() != null && !isStateSaved()) {
                            ((MainActivity) getActivity()).showErrorDialog();
                        }
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        if (getActivity() != null && !isStateSaved()) {
                            AppUtils.dismissProgressDialog();

                            if (response.isSuccessful()) {
                                ArrayList<String> results = AppUtils.parseTabList(response.body());
                                // A first cell of SUCCESS removes the row locally without a
                                // reload; removing through the adapter takes it out of messages
                                // and refreshes the list.
                                if (!results.isEmpty() && results.get(0).equals("SUCCESS")) {
                                    // Removable by specifying a member.
                                    listAdapter.remove(messages.get(selectedPosition));
                                    listAdapter.notifyDataSetChanged();
                                    return;
                                } else if (results.size() > 1 && results.get(0).equals("FAILED")) {
                                    AppUtils.showMessageDialog(getActivity(), R.string.dialogError, results.get(1), R.string.dialogOk);
                                    return;
                                }
                            }

                            ((MainActivity) getActivity()).showErrorDialog();
                        }
                    }
                }
        );
    }

}
