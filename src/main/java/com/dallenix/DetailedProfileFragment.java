/*
 * Screen for editing a detailed profile: a self-introduction text box plus a list whose rows show
 * height, four choice parameters and an optional photo or video attachment, in the order given by
 * SettingKeys.bodyFieldArray. onCreateView loads the saved values from the "PREFS" preferences and
 * builds the choice tables. Tapping a row opens a dialog that updates the matching field and
 * redraws the list. The save button asks for confirmation, then submitProfile sends everything as
 * one multipart request. Values are written back to preferences only after the server answers
 * SUCCESS, so a failed save leaves the stored profile as it was.
 */
package com.dallenix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnItemClick;
import butterknife.OnTouch;
import butterknife.Unbinder;

import java.io.File;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.apache.commons.lang3.StringUtils;

public class DetailedProfileFragment extends Fragment {

    public static final String TAG = DetailedProfileFragment.class.getSimpleName();
    private Unbinder unbinder;
    /**
     * Taken from the application in onCreateView and used only by submitProfile.
     */
    private ApiService apiService;
    /**
     * Application context from onCreateView; every preference read and write goes through it,
     * including those in the network callback.
     */
    private Context context;
    private ListAdapter listAdapter;
    @BindView(R.id.editTextSelfIntroduction) EditText editTextSelfIntroduction;
    @BindView(R.id.listView) ListView listView;
    @BindView(R.id.btnRegist) TextView btnRegist;
    @BindArray(R.array.profileParamTitles) String[] profileParamTitles;
    /**
     * Starts as the saved value, or 130 when the stored value is 0, and changes only through
     * onHeightEntered.
     */
    private Integer height;
    /**
     * param1 to param4 are indexes into paramOptions[0] to paramOptions[3]. Each must stay inside
     * its option array, because the adapter reads paramOptions[i][paramN] without a bounds check.
     */
    private int param1 = 0;
    private int param2 = 0;
    private int param3 = 0;
    private int param4 = 0;
    /**
     * Entry i holds the choice labels for param i+1, loaded from the string-array resources chosen
     * by the saved sex code.
     */
    private String[][] paramOptions;
    /**
     * Scratch index shared by the four choice dialogs. Opening a dialog seeds it with the current
     * value, each tap overwrites it, and only OK copies it into the param, so Cancel leaves the
     * param unchanged.
     */
    private int pendingSelection = 0;
    /**
     * Position in R.array.selectAttachment: 0 means image, any other value video. It picks both
     * the picker's MIME types and the multipart part name.
     */
    private int attachmentType = 0;
    /**
     * Document returned by the picker; while null, no attachment is sent. It is cleared when the
     * attachment row is tapped and after a successful upload that used a cached copy.
     */
    private Uri attachmentUri = null;

    /**
     * Set before a request goes out and cleared in both callbacks, so a save cannot start while
     * another is still running.
     */
    private boolean submitting = false;

    /**
     * Registered in a field initializer so registration happens before the fragment starts, as the
     * Activity Result API requires. The chosen URI, or null if the picker is cancelled, goes to
     * setAttachment.
     */
    private final ActivityResultLauncher<String[]> mediaPicker =
            registerForActivityResult(new ActivityResultContracts.OpenDocument(), uri -> setAttachment(uri));

    /**
     * Shows a non-cancelable Yes/No dialog. Only Yes goes on to submitProfile; No just closes the
     * dialog.
     */
    @OnClick(R.id.btnRegist)
    public void clickBtnRegist() {
        new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setMessage(getString(R.string.dialogMessage38))
                .setPositiveButton(getString(R.string.dialogYes),
                        (dialog, which) -> onRegistConfirmed(dialog, which))
                .setNegativeButton(getString(R.string.dialogNo), null)
                .show();
    }

    private void onRegistConfirmed(DialogInterface dialog, int which) {
        submitProfile();
    }

    /**
     * Maps the tapped position to its key in SettingKeys.bodyFieldArray and opens the matching
     * editor dialog. It returns early when detached, because every dialog needs the activity. A
     * key with no case does nothing.
     */
    @OnItemClick(R.id.listView)
    public void clickListItem(int position) {
        if(getActivity() == null) {
            return;
        }
        View dialogView;

        // The keys in SettingKeys.bodyFieldArray decide both the list order and which dialog a row
        // opens. They must match the cases in the adapter.
        switch (SettingKeys.bodyFieldArray[position]) {
            case "height":
                // Prefills the field with the current height and puts the cursor at its end; for
                // example, height 165 gives the text "165" and selection 3.
                dialogView = getLayoutInflater()
                        .inflate(R.layout.dialog_input_height, getActivity().findViewById(R.id.dialogHeight));
                ((EditText) dialogView.findViewById(R.id.height)).setText(String.valueOf(height));
                ((EditText) dialogView.findViewById(R.id.height))
                        .setSelection(String.valueOf(height).length());

                // show() returns the dialog so its window can be told to open the keyboard
                // straight away; getWindow can return null, hence the check below.
                Window window = new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(getString(R.string.menuListHeight))
                        .setView(dialogView)
                        .setPositiveButton(getString(R.string.dialogOk),
                                (dialog, which) -> onHeightEntered(dialogView, dialog, which))
                        .setNegativeButton(getString(R.string.dialogCancel), null)
                        .show()
                        .getWindow();
                if(window != null) {
                    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
                break;
            case "param1":
                // Seeding with the current value means the dialog opens with that item checked,
                // and pressing OK without a tap keeps it.
                pendingSelection = param1;
                new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(profileParamTitles[0])
                        .setSingleChoiceItems(paramOptions[0], pendingSelection,
                                (dialog, which) -> onParam1Picked(dialog, which))
                        .setPositiveButton(getString(R.string.dialogOk),
                                (dialog, which) -> onParam1Confirmed(dialog, which))
                        .setNegativeButton(getString(R.string.dialogCancel), null)
                        .show();
                break;
            case "param2":
                pendingSelection = param2;
                new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(profileParamTitles[1])
                        .setSingleChoiceItems(paramOptions[1], pendingSelection,
                                (dialog, which) -> onParam2Picked(dialog, which))
                        .setPositiveButton(getString(R.string.dialogOk),
                                (dialog, which) -> onParam2Confirmed(dialog, which))
                        .setNegativeButton(getString(R.string.dialogCancel), null)
                        .show();
                break;
            case "param3":
                pendingSelection = param3;
                new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(profileParamTitles[2])
                        .setSingleChoiceItems(paramOptions[2], pendingSelection,
                                (dialog, which) -> onParam3Picked(dialog, which))
                        .setPositiveButton(getString(R.string.dialogOk),
                                (dialog, which) -> onParam3Confirmed(dialog, which))
                        .setNegativeButton(getString(R.string.dialogCancel), null)
                        .show();
                break;
            case "param4":
                pendingSelection = param4;
                new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setTitle(profileParamTitles[3])
                        .setSingleChoiceItems(paramOptions[3], pendingSelection,
                                (dialog, which) -> onParam4Picked(dialog, which))
                        .setPositiveButton(getString(R.string.dialogOk),
                                (dialog, which) -> onParam4Confirmed(dialog, which))
                        .setNegativeButton(getString(R.string.dialogCancel), null)
                        .show();
                break;
            case "attachment":
                // Tapping this row drops any current attachment at once and redraws the row blank,
                // before the user picks anything in the dialog.
                attachmentUri = null;
                listAdapter.notifyDataSetChanged();
                // This dialog can be cancelled. Because attachmentType is set on each tap rather
                // than on OK, a tap followed by Cancel still changes it.
                new AlertDialog.Builder(getActivity())
                        .setSingleChoiceItems(R.array.selectAttachment, attachmentType,
                                (dialog, which) -> onAttachmentPicked(dialog, which))
                        .setPositiveButton(getString(R.string.dialogOk),
                                (dialog, which) -> onAttachmentConfirmed(dialog, which))
                        .setNegativeButton(getString(R.string.dialogCancel), null)
                        .show();
                break;
        }
    }

    /**
     * Accepts the text only when StringUtils.isNumeric passes. That means digits only, so empty,
     * signed or decimal input is ignored and the old height kept, while "180" becomes 180. The
     * list is redrawn in either case.
     */
    private void onHeightEntered(View dialogView, DialogInterface dialog, int which) {
        String heightStr = ((EditText)dialogView.findViewById(R.id.height)).getText().toString();
        if (StringUtils.isNumeric(heightStr)) {
            height = Integer.valueOf(heightStr);
        }
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Records the tapped index only; param1 itself changes when OK is pressed.
     */
    private void onParam1Picked(DialogInterface dialog, int which) {
        pendingSelection = which;
    }

    /**
     * Commits the scratch index and redraws, so the row now shows paramOptions[0][param1].
     */
    private void onParam1Confirmed(DialogInterface dialog, int which) {
        param1 = pendingSelection;
        listAdapter.notifyDataSetChanged();
    }

    private void onParam2Picked(DialogInterface dialog, int which) {
        pendingSelection = which;
    }

    private void onParam2Confirmed(DialogInterface dialog, int which) {
        param2 = pendingSelection;
        listAdapter.notifyDataSetChanged();
    }

    private void onParam3Picked(DialogInterface dialog, int which) {
        pendingSelection = which;
    }

    private void onParam3Confirmed(DialogInterface dialog, int which) {
        param3 = pendingSelection;
        listAdapter.notifyDataSetChanged();
    }

    private void onParam4Picked(DialogInterface dialog, int which) {
        pendingSelection = which;
    }

    /**
     * The same pick-then-confirm pattern as param1, writing into param4 and row paramOptions[3].
     */
    private void onParam4Confirmed(DialogInterface dialog, int which) {
        param4 = pendingSelection;
        listAdapter.notifyDataSetChanged();
    }

    private void onAttachmentPicked(DialogInterface dialog, int which) {
        attachmentType = which;
    }

    /**
     * Launches the system document picker, filtered by the MIME type list for the chosen kind. The
     * result comes back later through mediaPicker to setAttachment.
     */
    private void onAttachmentConfirmed(DialogInterface dialog, int which) {
        if (attachmentType == 0) {
            // 写真
            mediaPicker.launch(SettingKeys.imageMimeTypes);
        } else {
            // 動画
            mediaPicker.launch(SettingKeys.videoMimeTypes);
        }
    }

    /**
     * Keeps the URI only when the content resolver reports an image/ or video/ type. A null URI, a
     * missing context or an unknown type leaves attachmentUri unchanged.
     */
    private void setAttachment(Uri uri) {
        if (getContext() == null || uri == null) {
            return;
        }
        String mimeType = getContext().getContentResolver().getType(uri);
        if (mimeType == null) {
            return;
        }
        if (mimeType.startsWith("image/") || mimeType.startsWith("video/")) {
            attachmentUri = uri;
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Hides the soft keyboard when the self-introduction box loses focus.
     */
    @OnFocusChange(R.id.editTextSelfIntroduction) public void focusChange(View view, boolean hasFocus) {
        if(!hasFocus) {
            if(getActivity() == null){
                return;
            }
            AppUtils.hideKeyboard(getActivity(), view);
        }
    }

    /**
     * Clearing focus on the first touch of the list triggers focusChange, which hides the
     * keyboard. Returning false lets the list still handle the touch for scrolling and item
     * clicks.
     */
    @OnTouch(R.id.listView) public boolean touchList(MotionEvent motionEvent) {
        if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
            editTextSelfIntroduction.clearFocus();
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.detailed_profile_fragment, container, false);

        unbinder = ButterKnife.bind(this, view);
        if(getActivity() == null){
            return view;
        }
        // The casts here and below assume the host application is AppController and the activity
        // is SettingActivity; any other host throws ClassCastException.
        apiService = ((AppController) getActivity().getApplication()).getApiService();
        this.context = getActivity().getApplicationContext();

        ((SettingActivity) getActivity()).setHeaderTitle(getString(R.string.headerDetailedProfile));
        ((SettingActivity) getActivity()).setBackButtonVisible(true);
        btnRegist.setText(getString(R.string.buttonSaveSetting));
        btnRegist.setVisibility(View.VISIBLE);

        editTextSelfIntroduction.setText(AppUtils.getStringPreference(context, "PREFS", "PROFILE_INTRODUCTION"));
        // A stored 0 counts as no value and is replaced by 130.
        height = AppUtils.getIntPreference(context, "PREFS", "PROFILE_HEIGHT_INT");
        if (height == 0) {
            height = 130;
        }
        // Saved indexes are used as they are and must fit the option arrays loaded below.
        param1 = AppUtils.getIntPreference(context, "PREFS", "PROFILE_PARAM1");
        param2 = AppUtils.getIntPreference(context, "PREFS", "PROFILE_PARAM2");
        param3 = AppUtils.getIntPreference(context, "PREFS", "PROFILE_PARAM3");
        param4 = AppUtils.getIntPreference(context, "PREFS", "PROFILE_PARAM4");

        int[] paramResIds;
        // A sex code of 1 selects the female option resources, and any other value the male ones,
        // so the same saved indexes can show different labels.
        if(AppUtils.getIntPreference(context, "PREFS", "PROFILE_SEX_CD") == 1) {
            paramResIds = SettingKeys.femaleParamResourceKeys;
        } else {
            paramResIds = SettingKeys.maleParamResourceKeys;
        }
        // One string array per resource id, so paramOptions[i] lines up with param i+1 and
        // profileParamTitles[i].
        paramOptions = new String[paramResIds.length][];
        for (int i = 0; i < paramResIds.length; i++) {
            paramOptions[i] = getResources().getStringArray(paramResIds[i]);
        }
        // Created last because getView reads height, the params and paramOptions, which are all
        // ready by now.
        listAdapter = new ListAdapter();
        listView.setAdapter(listAdapter);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound fields and detaches the listeners; the next onCreateView binds a fresh
        // view.
        unbinder.unbind();
    }

    /**
     * One row per entry in SettingKeys.bodyFieldArray. Rows are recycled, with their ViewHolder kept
     * in the view tag.
     */
    public class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return SettingKeys.bodyFieldArray.length;
        }

        @Override
        public Object getItem(int position) {
            // Items are just their positions; getView reads the fragment's fields directly.
            return position;
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        /**
         * Reuses convertView and its tagged ViewHolder when one is given, otherwise inflates a row
         * and tags a new holder. Each listed key sets both title and content, so a recycled row
         * keeps no stale text from its previous position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            ViewHolder holder;

            if(row != null) {
                holder = (ViewHolder) row.getTag();
            } else {
                row = getLayoutInflater()
                        .inflate(R.layout.view_my_profile, parent, false);
                holder = new ViewHolder(row);
                row.setTag(holder);
            }

            switch (SettingKeys.bodyFieldArray[position]) {
                case "height":
                    holder.title.setText(R.string.menuListHeight);
                    // textHeight is a format string that takes the height as its argument.
                    holder.content.setText(getString(R.string.textHeight, height));
                    break;
                case "param1":
                    holder.title.setText(profileParamTitles[0]);
                    // An index outside the array throws here, so param1 must be a valid position
                    // in paramOptions[0].
                    holder.content.setText(paramOptions[0][param1]);
                    break;
                case "param2":
                    holder.title.setText(profileParamTitles[1]);
                    holder.content.setText(paramOptions[1][param2]);
                    break;
                case "param3":
                    holder.title.setText(profileParamTitles[2]);
                    holder.content.setText(paramOptions[2][param3]);
                    break;
                case "param4":
                    holder.title.setText(profileParamTitles[3]);
                    holder.content.setText(paramOptions[3][param4]);
                    break;
                case "attachment":
                    holder.title.setText(R.string.menuListAttachment);
                    // Shows only a "selected" marker, not the file name, and is blank when nothing
                    // is attached.
                    if (attachmentUri != null) {
                        holder.content.setText(R.string.menuListSelected);
                    } else {
                        holder.content.setText("");
                    }
                    break;
            }

            return row;
        }

        public class ViewHolder {
            @BindView(R.id.icon) ImageView icon;
            @BindView(R.id.title) TextView title;
            @BindView(R.id.content) TextView content;
            @BindView(R.id.arrow) ImageView arrow;

            /**
             * ButterKnife binds through
             * DetailedProfileFragment$ListAdapter$ViewHolder_ViewBinding; the Unbinder it returns
             * is not kept.
             */
            public ViewHolder(View v) {
                ButterKnife.bind(this, v);
            }
        }
    }

    /**
     * Sends the profile as a multipart request. Repeat calls return at once until a callback
     * clears submitting. An attachment is first copied to a cache file because the request body is
     * built from a File. If copying fails, the profile is sent without the attachment.
     */
    private void submitProfile() {
        if (submitting) {
            return;
        }
        submitting = true;

        // The progress dialog stays up until one of the two callbacks dismisses it.
        AppUtils.showProgressDialog(getActivity(), getString(R.string.sendingMessage));

        FileCopier fileCopier;
        String filePath = "";
        MultipartBody.Part picture = null;
        MultipartBody.Part movie = null;
        if (attachmentUri != null) {
            fileCopier = new FileCopier();
            // copyUriToCache reports success as a boolean and exposes the copy's location in
            // filePath.
            if (fileCopier.copyUriToCache(requireContext(), attachmentUri)) {
                AppLogger.debugWithTag(TAG, "copyToCacheDir: " + fileCopier.filePath);

                filePath = fileCopier.filePath;
                File imageFile = new File(filePath);
                if (attachmentType == 0) {
                    picture = MultipartBody.Part.createFormData(
                            "picture",
                            Uri.encode(imageFile.getName()),
                            RequestBody.create(imageFile, MediaType.parse("image/*")));
                } else {
                    movie = MultipartBody.Part.createFormData(
                            "movie",
                            Uri.encode(imageFile.getName()),
                            RequestBody.create(imageFile, MediaType.parse("video/*")));
                }
            }
        }

        // Captured for the callback. It stays empty when no copy was made, so nothing is deleted
        // afterwards.
        final String filePathToDelete = filePath;
        RequestBody oneTimeKey = RequestBody.create(AppUtils.getStringPreference(context, "PREFS", "ONETIME_KEY"), MediaType.parse("text/plain"));
        // Only the self-introduction is URI-encoded before sending; the key and the numeric fields
        // go as plain text.
        RequestBody selfIntroduction = RequestBody.create(Uri.encode(editTextSelfIntroduction.getText().toString()), MediaType.parse("text/plain"));
        RequestBody heightBody = RequestBody.create(String.valueOf(height), MediaType.parse("text/plain"));
        RequestBody paramOneBody = RequestBody.create(String.valueOf(param1), MediaType.parse("text/plain"));
        RequestBody paramTwoBody = RequestBody.create(String.valueOf(param2), MediaType.parse("text/plain"));
        RequestBody paramThreeBody = RequestBody.create(String.valueOf(param3), MediaType.parse("text/plain"));
        RequestBody paramFourBody = RequestBody.create(String.valueOf(param4), MediaType.parse("text/plain"));
        // Retrofit leaves null parts out of the request, so these two fields, and any attachment
        // that was not built, are not sent.
        RequestBody bloodTypeBody = null;
        RequestBody smokeBody = null;

        Call<String> call = apiService.registProfile(
                oneTimeKey,
                selfIntroduction,
                heightBody,
                paramOneBody,
                paramTwoBody,
                paramThreeBody,
                paramFourBody,
                bloodTypeBody,
                smokeBody,
                picture,
                movie);
        // The request runs asynchronously, and its callbacks can arrive after the fragment has
        // been detached. Each callback therefore resets submitting and dismisses the progress
        // dialog first, then checks getActivity before doing any UI work.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                submitting = false;
                AppUtils.dismissProgressDialog();

                if (getActivity() == null) {
                    return;
                }
                // A non-successful HTTP status, an empty list, an unknown status, or FAILED with
                // no message all fall through to the host's generic error dialog.
                if(response.isSuccessful()) {
                    // parseTabList turns the body into entries: the first is the status, and for
                    // FAILED the second is the message shown to the user.
                    ArrayList options = AppUtils.parseTabList(response.body());
                    if(!options.isEmpty() && options.get(0).equals("SUCCESS")){

                        // The cached copy is deleted and attachmentUri cleared only on success, so
                        // the same file is not sent again on the next save.
                        if (!TextUtils.isEmpty(filePathToDelete)) {
                            File fileToDelete = new File(filePathToDelete);
                            if (fileToDelete.delete()) {
                                AppLogger.debugWithTag(TAG, "deleteFile: " + filePathToDelete);
                            }
                            attachmentUri = null;
                        }

                        AppUtils.showAlertDialog(getActivity(), 0, R.string.dialogMessage24, R.string.dialogOk);

                        // Preferences are updated only here, with the values just sent, so the
                        // next onCreateView starts from what the server accepted.
                        AppUtils.putStringPreference(context, "PREFS", "PROFILE_INTRODUCTION", editTextSelfIntroduction.getText().toString());
                        AppUtils.putIntPreference(context, "PREFS", "PROFILE_HEIGHT_INT", height);
                        AppUtils.putIntPreference(context, "PREFS", "PROFILE_PARAM1", param1);
                        AppUtils.putIntPreference(context, "PREFS", "PROFILE_PARAM2", param2);
                        AppUtils.putIntPreference(context, "PREFS", "PROFILE_PARAM3", param3);
                        AppUtils.putIntPreference(context, "PREFS", "PROFILE_PARAM4", param4);

                        return;
                    } else if(options.size() > 1 && options.get(0).equals("FAILED")) {
                        AppUtils.showMessageDialog(getActivity(), R.string.dialogError, (String) options.get(1), R.string.dialogOk);
                        return;
                    }
                }
                ((SettingActivity) getActivity()).showErrorDialog();
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                AppLogger.debugWithTag("onFailure", " Throwable " + t);
                submitting = false;
                AppUtils.dismissProgressDialog();
                if (getActivity() == null) {
                    return;
                }
                ((SettingActivity) getActivity()).showErrorDialog();
            }
        });
    }
}
