/*
 * Shows one message thread in a list and lets the user send text with an optional image or video,
 * and favorite, limit, block or report the partner. Opening the view starts a chain of server
 * calls: loadMessageCount, then loadPartnerId when no userId was passed, then loadChatInfo, then
 * loadMessages. loadChatInfo sets the header, the thumbnail and the flags, and loadMessages feeds
 * rows to appendMessages, which writes them into the messages list the adapter shares. Each call
 * sends the stored one-time key through the ApiService and reads a reply that AppUtils parses into
 * a list whose column 0 says SUCCESS or FAILED. The fields favorited, limited, blocked and sending
 * carry state between taps, while page and totalMessages drive the 50-per-page load-more row at
 * the top.
 */
package com.dallenix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnTouch;
import butterknife.Unbinder;

import androidx.activity.result.contract.ActivityResultContracts;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.MultipartBody;

public class ChatFragment extends Fragment {
    public static final String TAG = "ChatFragment";
    /**
     * Application context taken in onCreateView. It is used only to read stored preferences such
     * as the one-time key and REGIST_CD.
     */
    private Context appContext;
    /**
     * Set in onCreateView from AppController. Every server call here uses it, so each one depends
     * on onCreateView having run with both an activity and arguments.
     */
    private ApiService api;
    private Unbinder unbinder;
    private ListAdapter adapter;
    /**
     * Rows the list shows. Index 0 may hold a load-more marker. onCreateView replaces this list
     * and passes that same object to the adapter. Later code only clears or edits the list in
     * place, so the fragment and the adapter keep sharing one list.
     */
    private List messages = new ArrayList();
    /**
     * Partner thumbnail URL from chat info column 3. While it is empty, receiver rows load a
     * packaged drawable instead.
     */
    private String thumbnailUrl = "";
    /**
     * Set once any loaded row has "1" in column 7, and passed on to ProfileFragment. Nothing here
     * sets it back to false.
     */
    private boolean hideInputForm = false;
    /**
     * Taken from chat info column 2. A value of 1 colors the header title pink1, and any other
     * value colors it green1.
     */
    private int partnerType;
    /**
     * Point cost returned by the lookup in clickBtnLimit. It is shown in the confirm dialog and
     * then sent by limitUser.
     */
    private int limitPoints = 0;
    /**
     * Column 1 of the point lookup that runs before a send, passed to the server by sendMessage.
     * The messageType 1 path skips the lookup, so the field keeps whatever value it last had.
     */
    private int sentMessageId = 0;
    /**
     * Taken from the messageTypeCd argument. A value of 1 skips the point lookup before sending
     * and forces limited to true. loadChatInfo and clickBtnProfile both map 1 to 0 and every other
     * value to 1.
     */
    private int messageType;
    /**
     * 0 picks and uploads an image, and any other value a video. It is also the item checked when
     * the attachment dialog opens, so the last choice carries over to the next tap.
     */
    private int attachmentType = 0;
    /**
     * Set only by setAttachment. It is cleared on every tap of the attachment button, and after a
     * successful send that uploaded a copy of the file.
     */
    private Uri attachmentUri = null;
    /**
     * Stops a second send while one is in flight. Every failure and reply path of the send chain
     * sets it back to false.
     */
    private boolean sending = false;
    /**
     * favorited, limited and blocked are set from chat info columns 4, 5 and 6 and by the SUCCESS
     * replies of the actions. They decide what the favorite, limit and block buttons do on the
     * next tap.
     */
    private boolean favorited = false;
    private boolean limited = false;
    private boolean blocked = false;
    /**
     * Partner id from the arguments. A value of 0 makes loadMessageCount look it up with
     * loadPartnerId before it calls loadChatInfo.
     */
    private int userId = 0;
    /**
     * Thread id from the arguments. A value of 0 stops loading in onCreateView with an error
     * dialog.
     */
    private long messageId = 0;
    /**
     * Count from getMessageCount. appendMessages compares it with (page + 1) * 50 to decide
     * whether a load-more row goes on top.
     */
    private int totalMessages = 0;
    /**
     * Zero-based page sent to getMessage. It goes back to 0, with the list cleared, on reload and
     * after a send, and onNextClicked adds 1 to it.
     */
    private int page = 0;
    /**
     * Item chosen in the block dialog. showReportDialog maps 0 to the block question and 1 to the
     * report question. Any other value shows nothing.
     */
    private int reportType = 0;
    /**
     * These view fields are filled by ButterKnife.bind in onCreateView and set back to null by
     * unbind in onDestroyView. For that reason, callbacks that can run later check btnFavorite,
     * btnLimit, chatList and message for null.
     */
    @BindView
            (R.id.message)
    EditText message;
    @BindView
            (R.id.chatList)
    ListView chatList;
    @BindView
            (R.id.btnFavorite)
    ImageView btnFavorite;
    @BindView
            (R.id.btnLimit)
    ImageView btnLimit;
    @BindView
            (R.id.btnAttachment)
    ImageView btnAttachment;
    @BindView
            (R.id.inputForm)
    LinearLayout inputForm;

    /**
     * Registered in a field initializer, so registration happens while the fragment is being
     * created, as the Activity Result API requires. OpenDocument takes an array of MIME types and
     * returns null when the user cancels, and setAttachment ignores a null result.
     */
    private final ActivityResultLauncher pickMediaLauncher =
            registerForActivityResult(new ActivityResultContracts.OpenDocument(), (uri) -> {
                // Called when media is selected.
                setAttachment((Uri) uri);
            });

    /**
     * Listener of the single-choice list. which is the index of the tapped item, and
     * showReportDialog reads it when OK is tapped.
     */
    private void setReportType(DialogInterface dialog, int reportType) {
        this.reportType = reportType;
    }

    private void onBlockConfirmed(DialogInterface dialog, int which) {
        blockUser();
    }

    private void onReportConfirmed(DialogInterface dialog, int which) {
        reportUser();
    }

    /**
     * OK handler of the block dialog; it branches on the item chosen there. Each branch asks again
     * with Yes and No, and only Yes reaches the server. For example, tapping the second item sets
     * reportType to 1, so Yes then calls reportUser.
     */
    private void showReportDialog(DialogInterface dialog, int which) {
        switch (reportType) {
            case 0:
                new AlertDialog.Builder(getActivity())
                        .setMessage(getString(R.string.dialogMessage7))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.dialogYes), (dialog1, which1) -> onBlockConfirmed(dialog1, which1))
                        .setNegativeButton(getString(R.string.dialogNo), null)
                        .show();
                break;
            case 1:
                new AlertDialog.Builder(getActivity())
                        .setMessage(getString(R.string.dialogMessage39))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.dialogYes), (dialog1, which1) -> onReportConfirmed(dialog1, which1))
                        .setNegativeButton(getString(R.string.dialogNo), null)
                        .show();
                break;
        }
    }

    /**
     * Records the item checked in the attachment dialog. launchAttachmentPicker reads it when OK
     * is tapped.
     */
    private void setAttachmentType(DialogInterface dialog, int attachmentType) {
        this.attachmentType = attachmentType;
    }

    /**
     * Opens the system document picker limited to the MIME types for the chosen kind. The result
     * returns through pickMediaLauncher to setAttachment.
     */
    private void launchAttachmentPicker(DialogInterface dialog, int which) {
        if (attachmentType == 0) {
            // 画像ファイルを選択
            pickMediaLauncher.launch(SettingKeys.imageMimeTypes);
        } else {
            // 動画ファイルを選択
            pickMediaLauncher.launch(SettingKeys.videoMimeTypes);
        }
    }

    /**
     * Keeps the picked URI only when the content resolver reports an image or video MIME type.
     * Otherwise attachmentUri stays null, as clickBtnAttachment left it, and the next send goes
     * out as text only.
     */
    private void setAttachment(Uri uri) {
        if (getContext() != null && uri != null) {
            String mimeType = getContext().getContentResolver().getType(uri);
            if (mimeType != null) {
                if (mimeType.startsWith("image/") || mimeType.startsWith("video/")) {
                    attachmentUri = uri;
                }
            }
        }
    }

    /**
     * Yes handler used when the partner is already blocked. In that state only a report is
     * offered.
     */
    private void onReportBlockedConfirmed(DialogInterface dialog, int which) {
        reportUser();
    }

    /**
     * Turns the rows of a getMessage reply into ChatMessage entries placed above what is already
     * listed. The columns used are: 2 receiver flag, 3 text, 4 date and time, 5 image URL, 6 video
     * URL, 7 hide-input flag, 8 link flag and 9 video thumbnail. Rows with no columns are skipped.
     */
    private void appendMessages(ArrayList list) {
        // The view is gone while this screen waits on the back stack. onCreateView loads the
        // messages again when it comes back.
        if (getView() == null) {
            return;
        }
        ArrayList temp;
        int size = list.size();
        AppLogger.debugWithTag("size", String.valueOf(size));
        // On later pages, index 0 holds the load-more row that the previous call added, so it is
        // removed before the older rows go above. On page 0 the list was always cleared just
        // before loading.
        if (page > 0) {
            messages.remove(0);
        }
        // Each row is inserted at index 0, which reverses the reply's order. Rows A, B and C end
        // up as C, B, A, with A nearest the bottom.
        for (int i = 0; i < size; ++i) {
            temp = (ArrayList) list.get(i);
            if (!temp.isEmpty()) {
                String[] arrayDatetime;
                String[] arrayDate;
                String[] arrayTime;
                ChatMessage message = new ChatMessage();
                if (((String) temp.get(2)).equals("1")) {
                    message.isReceiver = true;
                }
                message.text = ((String) temp.get(3)).trim();
                // Column 4 is split at the space, the date part on "/" and the time part on ":".
                // When each part has three pieces, Integer.valueOf turns the second and third date
                // pieces and the hour into numbers, dropping leading zeros, while the minute stays
                // text. For example, date pieces "x", "07", "05" with time "09:03:00" pass 7, 5, 9
                // and "03" to textMessageDate.
                arrayDatetime = ((String) temp.get(4)).split(" ");
                arrayDate = arrayDatetime[0].split("/");
                arrayTime = arrayDatetime[1].split(":");
                if (arrayDate.length == 3 && arrayTime.length == 3) {
                    message.dateTime = getString(R.string.textMessageDate, Integer.valueOf(arrayDate[1]), Integer.valueOf(arrayDate[2]), Integer.valueOf(arrayTime[0]), arrayTime[1]);
                } else {
                    // Otherwise the label is characters 5 through 15 of the raw column.
                    message.dateTime = ((String) temp.get(4)).substring(5, 16);
                }
                message.imageUrl = (String) temp.get(5);
                message.videoUrl = (String) temp.get(6);
                // Column 9 is optional. With 9 or fewer columns, videoThumbUrl stays empty.
                message.videoThumbUrl = "";
                if (temp.size() > 9) {
                    message.videoThumbUrl = (String) temp.get(9);
                }
                // One flagged row is enough to hide the input form, and nothing in this class
                // shows it again.
                if (((String) temp.get(7)).equals("1")) {
                    inputForm.setVisibility(View.GONE);
                    hideInputForm = true;
                }
                if (((String) temp.get(8)).equals("1")) {
                    message.hasLink = true;
                }
                messages.add(0, message);
            }
        }
        // Example with totalMessages 120: page 0 gives 120 > 50 and page 1 gives 120 > 100, so
        // both add the row. Page 2 gives 120 > 150, so it adds no row.
        if (totalMessages > (page + 1) * 50) {
            ChatMessage message = new ChatMessage();
            message.isLoadMore = true;
            messages.add(0, message);
        }
        adapter.notifyDataSetChanged();
        // chatList can be null once the views are unbound. Page 0 scrolls to the last row, and
        // later pages jump to the top, where the rows just added now sit.
        if (chatList != null) {
            if (!messages.isEmpty()) {
                if (page > 0) {
                    chatList.setSelection(0);
                } else {
                    chatList.setSelection(messages.size() - 1);
                }
            }
        }
    }

    /**
     * Removes the partner from favorites. On SUCCESS it clears favorited and restores the plain
     * icon. Any other reply only shows a dialog and leaves the flag unchanged.
     */
    private void unfavorite() {
        AppUtils.showProgressDialog(getActivity(), getString(R.string.sendingMessage));
        api.removeFavorite(AppUtils.getStringPreference(appContext, "PREFS", "ONETIME_KEY"), userId).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable throwable) {
                AppLogger.debugWithTag("onFailure", " Throwable " + throwable);
                AppUtils.dismissProgressDialog();
                if (getActivity() != null && !isStateSaved()) {
                    ((MainActivity) getActivity()).showErrorDialog();
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (getActivity() != null && !isStateSaved()) {
                    AppUtils.dismissProgressDialog();
                    if (response.isSuccessful()) {
                        ArrayList list = AppUtils.parseTabList((String) response.body());
                        // Reply convention shared by these calls: [0] is "SUCCESS" or "FAILED",
                        // and a FAILED reply carries a message at [1]. Any other reply, or a
                        // response failing response.isSuccessful(), ends in the generic error dialog.
                        if (!list.isEmpty() && ((String) list.get(0)).equals("SUCCESS")) {
                            favorited = false;
                            if (btnFavorite != null) {
                                btnFavorite.setImageResource(R.drawable.action_ic_favorite);
                            }
                            return;
                        } else if (list.size() > 1 && ((String) list.get(0)).equals("FAILED")) {
                            AppUtils.showMessageDialog(getActivity(), R.string.dialogError, (String) list.get(1), R.string.dialogOk);
                            return;
                        }
                    }
                    ((MainActivity) getActivity()).showErrorDialog();
                }
            }
        });
    }

    /**
     * Sends a warning about the partner. On SUCCESS, OK in a non-cancelable dialog replaces this
     * screen with HomeFragment and adds it to the back stack. Other replies follow the same
     * SUCCESS and FAILED convention as unfavorite.
     */
    private void reportUser() {
        AppUtils.showProgressDialog(getActivity(), getString(R.string.sendingMessage));
        api.sendWarning(AppUtils.getStringPreference(appContext, "PREFS", "ONETIME_KEY"), userId).enqueue(new Callback() {
            private void goHome(DialogInterface dialog, int which) {
                getParentFragmentManager().beginTransaction().replace(R.id.container, new HomeFragment()).addToBackStack("").commit();
            }

            @Override
            public void onFailure(Call call, Throwable throwable) {
                AppLogger.debugWithTag("onFailure", " Throwable " + throwable);
                AppUtils.dismissProgressDialog();
                if (getActivity() != null && !isStateSaved()) {
                    ((MainActivity) getActivity()).showErrorDialog();
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (getActivity() != null && !isStateSaved()) {
                    AppUtils.dismissProgressDialog();
                    if (response.isSuccessful()) {
                        ArrayList list = AppUtils.parseTabList((String) response.body());
                        if (list.isEmpty() || !((String) list.get(0)).equals("SUCCESS")) {
                            if (list.size() > 1 && ((String) list.get(0)).equals("FAILED")) {
                                AppUtils.showMessageDialog(getActivity(), R.string.dialogError, (String) list.get(1), R.string.dialogOk);
                                return;
                            } else if (getActivity() == null) {
                                return;
                            }
                        } else {
                            new AlertDialog.Builder(getActivity())
                                    .setMessage(R.string.dialogMessage40)
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.dialogOk, (dialog, which) -> goHome(dialog, which))
                                    .show();
                            return;
                        }
                    }
                    ((MainActivity) getActivity()).showErrorDialog();
                }
            }
        });
    }

    /**
     * Clears any earlier pick first, so cancelling the picker or choosing an unsupported type
     * leaves no attachment. Picking takes two steps: the dialog records the kind, and OK opens the
     * picker.
     */
    @OnClick
            (R.id.btnAttachment)
    public void clickBtnAttachment() {
        attachmentUri = null;
        new AlertDialog.Builder(getActivity())
                .setSingleChoiceItems(R.array.selectAttachment, attachmentType, (dialog, which) -> setAttachmentType(dialog, which))
                .setPositiveButton(getString(R.string.dialogOk), (dialog, which) -> launchAttachmentPicker(dialog, which))
                .setNegativeButton(getString(R.string.dialogCancel), null)
                .show();
    }

    /**
     * Adds the partner to favorites. On SUCCESS it sets favorited, shows the filled icon and shows
     * a result alert.
     */
    private void favorite() {
        AppUtils.showProgressDialog(getActivity(), getString(R.string.sendingMessage));
        api.registFavorite(AppUtils.getStringPreference(appContext, "PREFS", "ONETIME_KEY"), userId).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable throwable) {
                AppLogger.debugWithTag("onFailure", " Throwable " + throwable);
                AppUtils.dismissProgressDialog();
                if (getActivity() != null && !isStateSaved()) {
                    ((MainActivity) getActivity()).showErrorDialog();
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (getActivity() != null && !isStateSaved()) {
                    AppUtils.dismissProgressDialog();
                    if (response.isSuccessful()) {
                        ArrayList list = AppUtils.parseTabList((String) response.body());
                        if (!list.isEmpty() && ((String) list.get(0)).equals("SUCCESS")) {
                            favorited = true;
                            if (btnFavorite != null) {
                                btnFavorite.setImageResource(R.drawable.action_ic_favorite_on);
                            }
                            AppUtils.showAlertDialog(getActivity(), 0, R.string.dialogAddFavoriteResult, R.string.dialogOk);
                            return;
                        } else if (list.size() > 1 && ((String) list.get(0)).equals("FAILED")) {
                            AppUtils.showMessageDialog(getActivity(), R.string.dialogError, (String) list.get(1), R.string.dialogOk);
                            return;
                        }
                    }
                    ((MainActivity) getActivity()).showErrorDialog();
                }
            }
        });
    }

    /**
     * Sends limitPoints from the last lookup together with userId. A FAILED reply whose column 2
     * is "GERROR" opens the point error dialog instead of showing the server's text. That case is
     * tested before the plain FAILED case because both start with FAILED.
     */
    private void limitUser() {
        AppUtils.showProgressDialog(getActivity(), getString(R.string.sendingMessage));
        api.sendFreeUser(AppUtils.getStringPreference(appContext, "PREFS", "ONETIME_KEY"), limitPoints, userId).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable throwable) {
                AppLogger.debugWithTag("onFailure", " Throwable " + throwable);
                AppUtils.dismissProgressDialog();
                if (getActivity() != null && !isStateSaved()) {
                    ((MainActivity) getActivity()).showErrorDialog();
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (getActivity() != null && !isStateSaved()) {
                    AppUtils.dismissProgressDialog();
                    if (response.isSuccessful()) {
                        ArrayList list = AppUtils.parseTabList((String) response.body());
                        if (!list.isEmpty() && ((String) list.get(0)).equals("SUCCESS")) {
                            limited = true;
                            if (btnLimit != null) {
                                btnLimit.setImageResource(R.drawable.action_ic_limit_on);
                            }
                            AppUtils.showAlertDialog(getActivity(), 0, R.string.dialogMessage4, R.string.dialogOk);
                            return;
                        } else if (list.size() > 2 && ((String) list.get(0)).equals("FAILED") && ((String) list.get(2)).equals("GERROR")) {
                            ((MainActivity) getActivity()).showPointErrorDialog(false);
                            return;
                        } else if (list.size() > 1 && ((String) list.get(0)).equals("FAILED")) {
                            AppUtils.showMessageDialog(getActivity(), R.string.dialogError, (String) list.get(1), R.string.dialogOk);
                            return;
                        }
                    }
                    ((MainActivity) getActivity()).showErrorDialog();
                }
            }
        });
    }

    /**
     * Both branches build a dialog, and they share one negative-button call. When the partner is
     * already blocked, only the report question appears. Otherwise reportType is reset to 0 first,
     * so the list opens on its first item, and OK without a tap leads to the block confirmation.
     */
    @OnClick
            (R.id.btnBlock)
    public void clickBtnBlock() {
        AlertDialog.Builder builder;
        int negativeText;
        if (blocked) {
            builder = (new AlertDialog.Builder(getActivity()))
                    .setMessage(getString(R.string.dialogMessage39))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.dialogYes), (dialog, which) -> onReportBlockedConfirmed(dialog, which));
            negativeText = R.string.dialogNo;
        } else {
            reportType = 0;
            builder = (new AlertDialog.Builder(getActivity()))
                    .setCancelable(false)
                    .setSingleChoiceItems(R.array.reportItems, reportType, (dialog, which) -> setReportType(dialog, which))
                    .setPositiveButton(getString(R.string.dialogOk), (dialog, which) -> showReportDialog(dialog, which));
            negativeText = R.string.dialogCancel;
        }
        builder.setNegativeButton(getString(negativeText), null).show();
    }

    /**
     * Chooses the action from the stored flag. The flag changes only when the server replies
     * SUCCESS.
     */
    @OnClick
            (R.id.btnFavorite)
    public void clickBtnFavorite() {
        if (favorited) {
            unfavorite();
        } else {
            favorite();
        }
    }

    /**
     * Limiting goes one way only: once limited is set, which is always the case when messageType
     * is 1, the tap does nothing. Otherwise the server is first asked for the cost, and the user
     * must confirm it before limitUser runs.
     */
    @OnClick
            (R.id.btnLimit)
    public void clickBtnLimit() {
        if (limited) {
            return;
        }
        api.getActionPointWithTarget(AppUtils.getStringPreference(appContext, "PREFS", "ONETIME_KEY"), 14, userId).enqueue(new Callback() {
            private void confirmLimit(DialogInterface dialog, int which) {
                limitUser();
            }

            @Override
            public void onFailure(Call call, Throwable throwable) {
                AppLogger.debugWithTag("onFailure", " Throwable " + throwable);
                if (getActivity() != null && !isStateSaved()) {
                    ((MainActivity) getActivity()).showErrorDialog();
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (getActivity() != null && !isStateSaved()) {
                    AppUtils.dismissProgressDialog();
                    if (response.isSuccessful()) {
                        ArrayList list = AppUtils.parseTabList((String) response.body());
                        // Column 1 is parsed as the point cost and shown in the question. Only Yes
                        // goes on to limitUser.
                        if (list.size() > 1 && ((String) list.get(0)).equals("SUCCESS")) {
                            limitPoints = Integer.parseInt((String) list.get(1));
                            new AlertDialog.Builder(getActivity())
                                    .setMessage(getString(R.string.dialogMessage3, limitPoints))
                                    .setPositiveButton(getString(R.string.dialogYes), (dialog, which) -> confirmLimit(dialog, which))
                                    .setNegativeButton(getString(R.string.dialogNo), null)
                                    .show();
                            return;
                        } else if (list.size() > 1 && ((String) list.get(0)).equals("FAILED")) {
                            AppUtils.showMessageDialog(getActivity(), R.string.dialogError, (String) list.get(1), R.string.dialogOk);
                            return;
                        }
                    }
                    ((MainActivity) getActivity()).showErrorDialog();
                }
            }
        });
    }

    /**
     * A REGIST_CD preference of 1 sends the user to profile creation instead. Otherwise
     * ProfileFragment replaces this screen on the back stack. It receives the partner id,
     * hideInputForm, messageSendCd mapped from messageType as in loadChatInfo, and "Chat" as its
     * origin.
     */
    @OnClick
            (R.id.btnProfile)
    public void clickBtnProfile() {
        if (getActivity() == null) {
            return;
        }
        if (AppUtils.getIntPreference(appContext, "PREFS", "REGIST_CD") == 1) {
            ((MainActivity) getActivity()).showMakeProfileDialog();
        } else {
            FragmentManager fragmentManager = getParentFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Fragment fragment = new ProfileFragment();
            Bundle args = new Bundle();
            args.putInt("userId", userId);
            args.putBoolean("hideInputForm", hideInputForm);
            args.putInt("messageSendCd", messageType == 1 ? 0 : 1);
            args.putString("from", "Chat");
            fragment.setArguments(args);
            fragmentTransaction.replace(R.id.container, fragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    /**
     * Reloads from scratch through the whole chain (count, chat info, then page 0), so the header
     * and flags are refreshed as well.
     */
    @OnClick
            (R.id.btnReload)
    public void clickBtnReload() {
        page = 0;
        messages.clear();
        loadMessageCount();
    }

    /**
     * The text must be non-empty even when an attachment is set. messageType 1 sends at once with
     * code 0. Other types first call getActionPointWithTarget, and only its SUCCESS reply leads to
     * sendMessage(1), with column 1 stored as sentMessageId. The progress dialog stays open across
     * both calls.
     */
    @OnClick
            (R.id.btnSendMessage)
    public void clickBtnSendMessage(View view) {
        if (getActivity() == null) {
            return;
        }
        AppUtils.hideKeyboard(getActivity(), view);
        if (!sending) {
            if (message.getText().length() == 0) {
                AppUtils.showAlertDialog(getActivity(), R.string.dialogError, R.string.dialogMessage10, R.string.dialogOk);
            } else {
                sending = true;
                AppUtils.showProgressDialog(getActivity(), getString(R.string.sendingMessage));
                if (messageType == 1) {
                    sendMessage(0);
                } else {
                    api.getActionPointWithTarget(AppUtils.getStringPreference(appContext, "PREFS", "ONETIME_KEY"), 9, userId).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, Throwable throwable) {
                            AppLogger.debugWithTag("onFailure", " Throwable " + throwable);
                            AppUtils.dismissProgressDialog();
                            sending = false;
                            if (getActivity() != null && !isStateSaved()) {
                                ((MainActivity) getActivity()).showErrorDialog();
                            }
                        }

                        @Override
                        public void onResponse(Call call, Response response) {
                            // A reply that comes while the screen is stopped sends nothing, so the
                            // tap is undone and a later tap can send.
                            if (getActivity() == null || isStateSaved()) {
                                sending = false;
                                AppUtils.dismissProgressDialog();
                            }
                            if (getActivity() != null && !isStateSaved()) {
                                if (response.isSuccessful()) {
                                    ArrayList list = AppUtils.parseTabList((String) response.body());
                                    if (list.size() > 1 && ((String) list.get(0)).equals("SUCCESS")) {
                                        sentMessageId = Integer.parseInt((String) list.get(1));
                                        sendMessage(1);
                                        return;
                                    } else if (list.size() > 1 && ((String) list.get(0)).equals("FAILED")) {
                                        sending = false;
                                        AppUtils.dismissProgressDialog();
                                        AppUtils.showMessageDialog(getActivity(), R.string.dialogError, (String) list.get(1), R.string.dialogOk);
                                        return;
                                    }
                                }
                                sending = false;
                                ((MainActivity) getActivity()).showErrorDialog();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Hides the keyboard whenever the text field loses focus.
     */
    @OnFocusChange
            (R.id.message)
    public void focusChange(View view, boolean hasFocus) {
        if (!hasFocus && getActivity() != null) {
            AppUtils.hideKeyboard(getActivity(), view);
        }
    }

    /**
     * Action 0 is MotionEvent.ACTION_DOWN. Touching the list takes focus away from the text field,
     * and focusChange then hides the keyboard. Both paths return false, which leaves the touch to
     * the list so it still scrolls.
     */
    @OnTouch
            (R.id.chatList)
    public boolean touchChatList(MotionEvent event) {
        if (event.getAction() == 0) {
            message.clearFocus();
            return false;
        }
        return false;
    }

    /**
     * Binds the views before anything else, because loading code and callbacks use them. Without
     * an activity or arguments, the layout is returned and nothing loads. Otherwise each new view
     * gets a fresh list and adapter, and loading starts at page 0.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);
        if (getActivity() != null && getArguments() != null) {
            api = ((AppController) getActivity().getApplication()).getApiService();
            appContext = getActivity().getApplicationContext();
            ((MainActivity) getActivity()).updateNavIcons(R.id.btnNavChat);
            ((MainActivity) getActivity()).setBackButtonVisible(true);
            messageId = getArguments().getLong("messageId", 0);
            if (messageId == 0) {
                ((MainActivity) getActivity()).showErrorDialog();
            } else {
                messageType = getArguments().getInt("messageTypeCd", 0);
                userId = getArguments().getInt("userId", 0);
                AppLogger.debugWithTag(TAG + ".messageId", String.valueOf(messageId));
                messages = new ArrayList<>();
                adapter = new ListAdapter(getActivity(), R.layout.chat_list_item, messages);
                chatList.setAdapter(adapter);
                page = 0;
                messages.clear();
                loadMessageCount();
            }
        }
        return view;
    }

    /**
     * Releases the bound views. Requests still in flight may answer after this, which is why
     * appendMessages checks getView and the callbacks check the views for null.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Builds the multipart request. imageAttached is sent as the message type code: 0 from the
     * direct path and 1 after the point lookup. The text is percent-encoded with Uri.encode before
     * upload, and the fifth argument is passed as null.
     */
    private void sendMessage(int imageAttached) {
        RequestBody paramOnetimeKey = RequestBody.create(AppUtils.getStringPreference(appContext, "PREFS", "ONETIME_KEY"), MediaType.get("text/plain"));
        RequestBody paramUserId = RequestBody.create(String.valueOf(userId), MediaType.get("text/plain"));
        RequestBody paramMessageTypeCd = RequestBody.create(String.valueOf(imageAttached), MediaType.get("text/plain"));
        RequestBody paramSentMessageId = RequestBody.create(String.valueOf(sentMessageId), MediaType.get("text/plain"));
        RequestBody paramMessageText = RequestBody.create(Uri.encode(message.getText().toString()), MediaType.get("text/plain"));

        String filePath = "";
        MultipartBody.Part paramPicture = null;
        MultipartBody.Part paramMovie = null;
        if (attachmentUri != null) {
            final FileCopier fileCopier = new FileCopier();
            if (fileCopier.copyUriToCache(requireContext(), attachmentUri)) {
                // 添付ファイルをキャッシュディレクトリにコピーした
                AppLogger.debugWithTag(TAG, "copyToCacheDir: " + fileCopier.filePath);
                filePath = fileCopier.filePath;
                File file = new File(filePath);
                if (attachmentType == 0) {
                    paramPicture = MultipartBody.Part.createFormData("picture", Uri.encode(file.getName()),
                            RequestBody.create(file, MediaType.get("image/*")));
                } else {
                    paramMovie = MultipartBody.Part.createFormData("movie", Uri.encode(file.getName()),
                            RequestBody.create(file, MediaType.get("video/*")));
                }
            }
        }
        // Captured so the callback can delete the cache copy after a successful send.
        final String finalFilePath = filePath;
        api.sendMessage(paramOnetimeKey, paramUserId, paramMessageTypeCd, paramSentMessageId, null, paramMessageText,
                paramPicture, paramMovie).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable throwable) {
                AppLogger.debugWithTag("onFailure", " Throwable " + throwable);
                AppUtils.dismissProgressDialog();
                sending = false;
                if (getActivity() != null && !isStateSaved()) {
                    ((MainActivity) getActivity()).showErrorDialog();
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Reset before the activity check, so a reply that arrives while the screen is
                // stopped still frees the send button.
                sending = false;
                if (getActivity() != null && !isStateSaved()) {
                    AppUtils.dismissProgressDialog();
                    if (response.isSuccessful()) {
                        ArrayList list = AppUtils.parseTabList((String) response.body());
                        if (!list.isEmpty() && ((String) list.get(0)).equals("SUCCESS")) {
                            // 添付ファイルを削除する
                            if (!TextUtils.isEmpty(finalFilePath)) {
                                File deleteFile = new File(finalFilePath);
                                if (deleteFile.delete()) {
                                    AppLogger.debugWithTag(TAG, "deleteFile: " + finalFilePath);
                                }
                                attachmentUri = null;
                            }
                            // Only page 0 is reloaded, with no new count, so totalMessages keeps
                            // its earlier value.
                            if (message != null) message.getEditableText().clear();
                            page = 0;
                            messages.clear();
                            loadMessages();
                            AppUtils.showAlertDialog(getActivity(), 0, R.string.dialogMessage11, R.string.dialogOk);
                            return;
                        } else if (list.size() > 2 && ((String) list.get(0)).equals("FAILED") && ((String) list.get(2)).equals("GERROR")) {
                            ((MainActivity) getActivity()).showPointErrorDialog(false);
                            return;
                        } else if (list.size() > 1 && ((String) list.get(0)).equals("FAILED")) {
                            AppUtils.showMessageDialog(getActivity(), R.string.dialogError, (String) list.get(1), R.string.dialogOk);
                            return;
                        }
                    }
                    ((MainActivity) getActivity()).showErrorDialog();
                }
            }
        });
    }

    /**
     * On SUCCESS it marks blocked, so the next tap on the block button offers only a report.
     */
    private void blockUser() {
        AppUtils.showProgressDialog(getActivity(), getString(R.string.sendingMessage));
        api.blockUser(AppUtils.getStringPreference(appContext, "PREFS", "ONETIME_KEY"), userId).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable throwable) {
                AppLogger.debugWithTag("onFailure", " Throwable " + throwable);
                AppUtils.dismissProgressDialog();
                if (getActivity() != null && !isStateSaved()) {
                    ((MainActivity) getActivity()).showErrorDialog();
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (getActivity() != null && !isStateSaved()) {
                    AppUtils.dismissProgressDialog();
                    if (response.isSuccessful()) {
                        ArrayList list = AppUtils.parseTabList((String) response.body());
                        if (!list.isEmpty() && ((String) list.get(0)).equals("SUCCESS")) {
                            blocked = true;
                            AppUtils.showAlertDialog(getActivity(), 0, R.string.dialogMessage8, R.string.dialogOk);
                            return;
                        } else if (list.size() > 1 && ((String) list.get(0)).equals("FAILED")) {
                            AppUtils.showMessageDialog(getActivity(), R.string.dialogError, (String) list.get(1), R.string.dialogOk);
                            return;
                        }
                    }
                    ((MainActivity) getActivity()).showErrorDialog();
                }
            }
        });
    }

    /**
     * Fetches page number page of the thread and parses it with parseTable into a list of rows.
     * Only the first row is checked for FAILED; anything else goes to appendMessages. This
     * callback closes the progress dialog that the count and chat-info steps left open.
     */
    private void loadMessages() {
        api.getMessage(AppUtils.getStringPreference(appContext, "PREFS", "ONETIME_KEY"), messageId, messageType, page).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable throwable) {
                AppLogger.debugWithTag("onFailure", " Throwable " + throwable);
                AppUtils.dismissProgressDialog();
                if (getActivity() != null && !isStateSaved()) {
                    ((MainActivity) getActivity()).showErrorDialog();
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (getActivity() != null && !isStateSaved()) {
                    AppUtils.dismissProgressDialog();
                    if (response.isSuccessful()) {
                        ArrayList list = AppUtils.parseTable((String) response.body());
                        if (((ArrayList) list.get(0)).size() > 1 && ((String) ((ArrayList) list.get(0)).get(0)).equals("FAILED")) {
                            AppUtils.showMessageDialog(getActivity(), R.string.dialogError, (String) ((ArrayList) list.get(0)).get(1), R.string.dialogOk);
                        } else {
                            appendMessages(list);
                        }
                    } else {
                        ((MainActivity) getActivity()).showErrorDialog();
                    }
                }
            }
        });
    }

    /**
     * First step of loading; it opens the progress dialog that loadMessages later closes. On
     * SUCCESS it stores totalMessages and goes on to the next step even when the count is 0, after
     * showing the error dialog.
     */
    private void loadMessageCount() {
        AppUtils.showProgressDialog(getActivity(), getString(R.string.loadingMessage));
        api.getMessageCount(AppUtils.getStringPreference(appContext, "PREFS", "ONETIME_KEY"), messageId, messageType)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, Throwable throwable) {
                        AppLogger.debugWithTag("onFailure", " Throwable " + throwable);
                        AppUtils.dismissProgressDialog();
                        if (getActivity() == null) {
                            return;
                        }
                        ((MainActivity) getActivity()).showErrorDialog();
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        if (getActivity() != null && !isStateSaved()) {
                            if (response.isSuccessful()) {
                                ArrayList list = AppUtils.parseTabList((String) response.body());
                                if (list.size() > 1 && ((String) list.get(0)).equals("SUCCESS")) {
                                    totalMessages = Integer.parseInt((String) list.get(1));
                                    if (totalMessages == 0) {
                                        ((MainActivity) getActivity()).showErrorDialog();
                                    }
                                    // A userId of 0 means the arguments named no partner, so the
                                    // partner is first looked up from the thread.
                                    if (userId == 0) {
                                        loadPartnerId();
                                    } else {
                                        loadChatInfo();
                                    }
                                    return;
                                } else if (list.size() > 1 && ((String) list.get(0)).equals("FAILED")) {
                                    AppUtils.dismissProgressDialog();
                                    AppUtils.showMessageDialog(getActivity(), R.string.dialogError, (String) list.get(1), R.string.dialogOk);
                                    return;
                                }
                            }
                            ((MainActivity) getActivity()).showErrorDialog();
                        }
                    }
                });
    }

    /**
     * Columns of a SUCCESS reply are: 1 title, 2 partner type, 3 thumbnail URL, then the favorite,
     * limit and block flags in 4, 5 and 6, each "1" when set. loadMessages is started before the
     * flags are read. The flags are only ever set to true here, never cleared.
     */
    private void loadChatInfo() {
        api.getChatInfo(AppUtils.getStringPreference(appContext, "PREFS", "ONETIME_KEY"), userId, messageType == 1 ? 0 : 1)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, Throwable throwable) {
                        AppLogger.debugWithTag("onFailure", " Throwable " + throwable);
                        AppUtils.dismissProgressDialog();
                        if (getActivity() == null) {
                            return;
                        }
                        ((MainActivity) getActivity()).showErrorDialog();
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        if (getActivity() != null && !isStateSaved()) {
                            if (response.isSuccessful()) {
                                ArrayList list = AppUtils.parseTabList((String) response.body());
                                if (list.size() > 1 && ((String) list.get(0)).equals("SUCCESS")) {
                                    partnerType = Integer.parseInt((String) list.get(2));
                                    if (!TextUtils.isEmpty((CharSequence) list.get(1))) {
                                        String title = ((String) list.get(1)).trim();
                                        if (partnerType == 1) {
                                            ((MainActivity) getActivity()).setHeaderTitleWithColor(title, ContextCompat.getColor(getActivity(), R.color.pink1));
                                        } else {
                                            ((MainActivity) getActivity()).setHeaderTitleWithColor(title, ContextCompat.getColor(getActivity(), R.color.green1));
                                        }
                                    }
                                    thumbnailUrl = (String) list.get(3);
                                    loadMessages();
                                    if (((String) list.get(4)).equals("1")) {
                                        favorited = true;
                                        if (btnFavorite != null) {
                                            btnFavorite.setImageResource(R.drawable.action_ic_favorite_on);
                                        }
                                    }
                                    // messageType 1 always counts as limited, so the limit button
                                    // ignores taps in those threads.
                                    if (((String) list.get(5)).equals("1") || messageType == 1) {
                                        limited = true;
                                        if (btnLimit != null) {
                                            btnLimit.setImageResource(R.drawable.action_ic_limit_on);
                                        }
                                    }
                                    if (((String) list.get(6)).equals("1")) {
                                        blocked = true;
                                    }
                                    return;
                                } else if (list.size() > 1 && ((String) list.get(0)).equals("FAILED")) {
                                    AppUtils.dismissProgressDialog();
                                    AppUtils.showMessageDialog(getActivity(), R.string.dialogError, (String) list.get(1), R.string.dialogOk);
                                    return;
                                }
                            }
                            ((MainActivity) getActivity()).showErrorDialog();
                        }
                    }
                });
    }

    /**
     * Looks up the partner id from messageId, then continues with loadChatInfo. The progress
     * dialog stays open for that step.
     */
    private void loadPartnerId() {
        api.getMessageUserId(AppUtils.getStringPreference(appContext, "PREFS", "ONETIME_KEY"), messageId, messageType).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable throwable) {
                AppLogger.debugWithTag("onFailure", " Throwable " + throwable);
                AppUtils.dismissProgressDialog();
                if (getActivity() != null && !isStateSaved()) {
                    ((MainActivity) getActivity()).showErrorDialog();
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (getActivity() != null && !isStateSaved()) {
                    if (response.isSuccessful()) {
                        ArrayList list = AppUtils.parseTabList((String) response.body());
                        if (list.size() > 1 && ((String) list.get(0)).equals("SUCCESS")) {
                            userId = Integer.parseInt((String) list.get(1));
                            loadChatInfo();
                            return;
                        } else if (list.size() > 1 && ((String) list.get(0)).equals("FAILED")) {
                            AppUtils.dismissProgressDialog();
                            AppUtils.showMessageDialog(getActivity(), R.string.dialogError, (String) list.get(1), R.string.dialogOk);
                            return;
                        }
                    }
                    ((MainActivity) getActivity()).showErrorDialog();
                }
            }
        });
    }

    /**
     * Adapter over the fragment's messages list. getCount reads that list directly, and isEnabled
     * returns false so rows cannot be selected. Only the buttons and text inside a row react to
     * taps.
     */
    public class ListAdapter extends ArrayAdapter {
        public ListAdapter(Context context, int simpleListItem1, List items) {
            super(context, simpleListItem1, items);
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        /**
         * The position serves as the id. Positions shift when an older page is placed above.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Takes the holder from the tag of a recycled row, or inflates a new row and tags it with
         * a new holder. Each row takes one of three shapes: the load-more button alone, a receiver
         * bubble or a sender bubble. Each shape sets the visibility of the parts it hides, because
         * a recycled row may come from another shape.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = getLayoutInflater().inflate(R.layout.chat_list_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }

            ChatMessage message = (ChatMessage) getItem(position);
            if (message != null && getActivity() != null) {
                if (message.isLoadMore) {
                    holder.senderLayout.setVisibility(View.GONE);
                    holder.receiverLayout.setVisibility(View.GONE);
                    holder.btnNext.setVisibility(View.VISIBLE);
                    holder.btnNext.setOnClickListener(v -> onNextClicked(v));
                } else {
                    if (message.isReceiver) {
                        holder.senderLayout.setVisibility(View.GONE);
                        holder.receiverLayout.setVisibility(View.VISIBLE);
                        // Round partner thumbnail with a gray border. Without a URL, a packaged
                        // drawable is loaded by its resource id.
                        if (!thumbnailUrl.isEmpty()) {
                            Picasso.get().load(thumbnailUrl).transform(new RoundedTransformationBuilder().borderWidth(1.0F).borderColor(ContextCompat.getColor(getActivity(), R.color.gray1)).cornerRadius(100.0F).oval(false).build()).fit().into(holder.receiverThumbnail);
                        } else {
                            Picasso.get().load(2131230885).transform(new RoundedTransformationBuilder().borderWidth(1.0F).borderColor(ContextCompat.getColor(getActivity(), R.color.gray1)).cornerRadius(100.0F).oval(false).build()).fit().into(holder.receiverThumbnail);
                        }
                        holder.receiverDatetime.setText(message.dateTime);
                        holder.receiverMessage.setText(message.text);
                        // A recycled row may still carry the listener of a link message.
                        holder.receiverMessage.setOnClickListener(null);
                        holder.receiverMessage.setClickable(false);
                        // setOnClickListener makes the view clickable again, so only link rows
                        // respond to taps.
                        if (message.hasLink) {
                            holder.receiverMessage.setOnClickListener(v -> openMessageLink(v));
                        }
                        if (!message.imageUrl.isEmpty()) {
                            holder.btnReceiverImage.setVisibility(View.VISIBLE);
                            Picasso.get().load(message.imageUrl).transform(new RoundedTransformationBuilder().cornerRadius(8.0F).oval(false).build()).fit().into(holder.receiverImage);
                            // The listeners capture position and read messages when tapped, so
                            // they act on whatever row holds that position at that moment.
                            holder.btnReceiverImage.setOnClickListener(v -> openReceiverImage(position, v));
                        } else {
                            holder.btnReceiverImage.setVisibility(View.GONE);
                        }
                        if (message.videoUrl.isEmpty()) {
                            holder.btnReceiverVideo.setVisibility(View.GONE);
                        } else {
                            holder.btnReceiverVideo.setVisibility(View.VISIBLE);
                            // With no thumbnail URL, nothing new is loaded into the video image.
                            if (!message.videoThumbUrl.isEmpty()) {
                                Picasso.get().load(message.videoThumbUrl).transform(new RoundedTransformationBuilder().cornerRadius(8.0F).oval(false).build()).fit().into(holder.receiverVideo);
                            }
                            holder.btnReceiverVideo.setOnClickListener(v -> playReceiverVideo(position, v));
                        }
                    } else {
                        holder.senderLayout.setVisibility(View.VISIBLE);
                        holder.receiverLayout.setVisibility(View.GONE);
                        holder.senderDatetime.setText(message.dateTime);
                        holder.senderMessage.setText(message.text);
                        if (!message.imageUrl.isEmpty()) {
                            holder.btnSenderImage.setVisibility(View.VISIBLE);
                            Picasso.get().load(message.imageUrl).transform(new RoundedTransformationBuilder().cornerRadius(8.0F).oval(false).build()).fit().into(holder.senderImage);
                            holder.btnSenderImage.setOnClickListener(v -> openSenderImage(position, v));
                        } else {
                            holder.btnSenderImage.setVisibility(View.GONE);
                        }
                        if (message.videoUrl.isEmpty()) {
                            holder.btnSenderVideo.setVisibility(View.GONE);
                        } else {
                            holder.btnSenderVideo.setVisibility(View.VISIBLE);
                            if (!message.videoThumbUrl.isEmpty()) {
                                Picasso.get().load(message.videoThumbUrl).transform(new RoundedTransformationBuilder().cornerRadius(8.0F).oval(false).build()).fit().into(holder.senderVideo);
                            }
                            holder.btnSenderVideo.setOnClickListener(v -> playSenderVideo(position, v));
                        }
                    }
                    // The load-more button shows only on the marker row.
                    holder.btnNext.setVisibility(View.GONE);
                }
            }

            return convertView;
        }

        /**
         * Requests the next page. appendMessages then replaces the load-more row with the new rows
         * and jumps to the top.
         */
        private void onNextClicked(View view) {
            AppUtils.showProgressDialog(getActivity(), getString(R.string.loadingMessage));
            page += 1;
            loadMessages();
        }

        /**
         * Tapping a link message opens the billing screen rather than any URL.
         */
        private void openMessageLink(View view) {
            ((MainActivity) getActivity()).openBillingScreen();
        }

        private void openReceiverImage(int position, View view) {
            Intent intent = new Intent(getActivity(), ImageViewActivity.class);
            intent.putExtra("imageURL", ((ChatMessage) messages.get(position)).imageUrl);
            startActivity(intent);
        }

        private void playReceiverVideo(int position, View view) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            final String videoUrl = ((ChatMessage) messages.get(position)).videoUrl;
            intent.setDataAndType(Uri.parse(videoUrl), "video/*");
            startActivity(intent);
        }

        /**
         * Works like openReceiverImage, taking the URL from the row at that position.
         */
        private void openSenderImage(int position, View view) {
            Intent intent = new Intent(getActivity(), ImageViewActivity.class);
            intent.putExtra("imageURL", ((ChatMessage) messages.get(position)).imageUrl);
            startActivity(intent);
        }

        /**
         * Works like playReceiverVideo for the user's own messages.
         */
        private void playSenderVideo(int position, View view) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            final String videoUrl = ((ChatMessage) messages.get(position)).videoUrl;
            intent.setDataAndType(Uri.parse(videoUrl), "video/*");
            startActivity(intent);
        }

        /**
         * Holds the views of one chat row. ButterKnife.bind in the constructor fills the fields
         * through the ViewHolder_ViewBinding class, which looks up every id.
         */
        public class ViewHolder {
            @BindView
                    (R.id.senderLayout)
            LinearLayout senderLayout;
            @BindView
                    (R.id.senderMessage)
            TextView senderMessage;
            @BindView
                    (R.id.btnSenderImage)
            FrameLayout btnSenderImage;
            @BindView
                    (R.id.senderImage)
            ImageView senderImage;
            @BindView
                    (R.id.btnSenderVideo)
            FrameLayout btnSenderVideo;
            @BindView
                    (R.id.senderVideo)
            ImageView senderVideo;
            @BindView
                    (R.id.senderDatetime)
            TextView senderDatetime;
            @BindView
                    (R.id.receiverLayout)
            LinearLayout receiverLayout;
            @BindView
                    (R.id.receiverThumbnail)
            ImageView receiverThumbnail;
            @BindView
                    (R.id.receiverMessage)
            TextView receiverMessage;
            @BindView
                    (R.id.btnReceiverImage)
            FrameLayout btnReceiverImage;
            @BindView
                    (R.id.receiverImage)
            ImageView receiverImage;
            @BindView
                    (R.id.btnReceiverVideo)
            FrameLayout btnReceiverVideo;
            @BindView
                    (R.id.receiverVideo)
            ImageView receiverVideo;
            @BindView
                    (R.id.receiverDatetime)
            TextView receiverDatetime;
            @BindView
                    (R.id.btnNext)
            TextView btnNext;

            public ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }

    /**
     * One list row. appendMessages fills every string. A load-more row sets only isLoadMore, and
     * its strings stay null, which getView never reads for such rows.
     */
    static class ChatMessage {
        String text;
        String dateTime;
        String imageUrl;
        String videoUrl;
        String videoThumbUrl;
        boolean isReceiver = false;
        boolean hasLink = false;
        boolean isLoadMore = false;
    }
}
