/*
 * Shows another user's profile, fetched in onCreateView as a tab-separated reply read by fixed
 * field index, and lets the viewer open the photo or video, set a limit, toggle a favorite, report
 * or block, and send a message with an optional image or video. Each request passes the
 * ONETIME_KEY preference, and each reply is split by AppUtils.parseTabList with field 0 holding
 * SUCCESS or FAILED. showProfile sets the flags and URLs that the click handlers read later.
 * loadThumbnailImage and loadVideoInfo store the counts that clickThumbnail and clickBtnVideo pass
 * to usePoint. Sending runs clickBtnSendMessage, a point lookup, then sendMessage, guarded by the
 * sending flag.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnTouch;
import butterknife.Unbinder;

import androidx.activity.result.contract.ActivityResultContracts;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.MultipartBody;

public class ProfileFragment extends Fragment {
  public static final String TAG = "ProfileFragment";
  /**
   * Row titles for the parameter loop in showProfile, read by the same index i as the key arrays,
   * so it needs at least SettingKeys.femaleParamPositions.length entries.
   */
  @BindArray(R.array.profileParamTitles) String[] profileParamTitles;

  @BindView(R.id.btnLimit) ImageView btnLimit;
  @BindView(R.id.btnFavorite) ImageView btnFavorite;
  @BindView(R.id.btnBlock) ImageView btnBlock;
  @BindView(R.id.btnVideo) RelativeLayout btnVideo;
  @BindView(R.id.thumbnailImage) ImageView thumbnailImage;
  @BindView(R.id.imageFilter) TextView imageFilter;
  @BindView(R.id.thumbnailVideo) ImageView thumbnailVideo;
  @BindView(R.id.selfIntroduction) TextView selfIntroduction;
  @BindView(R.id.profileList) ListView profileList;
  @BindView(R.id.inputForm) LinearLayout inputForm;
  @BindView(R.id.message) EditText message;
  @BindView(R.id.btnAttachment) ImageView btnAttachment;

  /**
   * Built on items, the same list object, so rows added to items show up after
   * notifyDataSetChanged.
   */
  private ListAdapter adapter;
  /**
   * ProfileItem rows in display order; stays null if onCreateView returns early, as when userId is
   * missing.
   */
  private List items;
  /**
   * Application context set in onCreateView and used for every ONETIME_KEY preference read.
   */
  private Context appContext;
  private Unbinder unbinder;
  /**
   * Target user from the userId argument; 0 means absent and stops setup after an error dialog.
   */
  private int userId;
  /**
   * From the messageSendCd argument, default 1. It is passed to getUserData and sent as needPoint.
   * A value of 0 skips the point lookup before a send, marks the user limited, and hides the input
   * form after a successful send.
   */
  private int sendCooldown;
  /**
   * Set from field 16, from a zero sendCooldown, or by applyLimit; once true, clickBtnLimit does
   * nothing.
   */
  private boolean limited = false;
  /**
   * Count from the action 14 point lookup, shown in the confirm dialog and then sent by
   * applyLimit.
   */
  private int limitCount = 0;
  /**
   * Chooses between addFavorite and removeFavorite; changed only after the server replies SUCCESS.
   */
  private boolean favorited = false;
  /**
   * Selects the unblock dialog in clickBtnBlock; set from field 17 or by a successful reportUser.
   */
  private boolean blocked = false;
  private ApiService apiClient;
  /**
   * Field 13, loaded into the view only after the action 6 point lookup succeeds.
   */
  private String thumbnailUrl = "";
  /**
   * Field 12, opened full size by clickThumbnail; while empty, a tap on the thumbnail does
   * nothing.
   */
  private String imageUrl = "";
  /**
   * Points from the action 6 lookup; above 0 it shows the imageFilter view and makes
   * clickThumbnail spend them first.
   */
  private int imageFilterCount = 0;
  /**
   * Field 14; while empty, clickBtnVideo does nothing.
   */
  private String videoUrl = "";
  /**
   * Field 24, read only when the reply has more than 24 fields.
   */
  private String videoThumbnailUrl = "";
  /**
   * Points from the action 7 lookup, spent by clickBtnVideo when above 0.
   */
  private int videoCount = 0;
  /**
   * Id returned in field 1 of the action 9 lookup and sent as pointId; stays 0 when a zero
   * sendCooldown skips the lookup.
   */
  private int messageId = 0;
  /**
   * True from an accepted send tap until the lookup fails or the send request completes, so taps
   * in between are ignored.
   */
  private boolean sending = false;
  /**
   * Index of the item selected in the report dialog: 0 means block, 1 means report.
   */
  private int reportChoice = 0;

  /**
   * Picked image or video; cleared when the attachment dialog opens and after a successful send
   * that used a cached copy.
   */
  private Uri attachmentUri = null;
  /**
   * 0 selects the image picker and the picture part, any other value the video picker and the
   * movie part; kept between dialogs as the preselected item.
   */
  private int attachmentType = 0;

  // Picks an image or video to attach to the message.
  private final ActivityResultLauncher imagePickerLauncher =
      registerForActivityResult(new ActivityResultContracts.OpenDocument(), uri -> setAttachmentUri((Uri) uri));

  @OnFocusChange(R.id.message)
  public void focusChange(View view, boolean b) {
    // Acts only on focus loss, and only while getActivity() is non-null.
    if (b) return;
    if (getActivity() == null) return;
    AppUtils.hideKeyboard(getActivity(),view);
  }

  @OnTouch(R.id.profileFragment)
  public boolean touchBackground(MotionEvent e) {
    // Clearing focus on ACTION_DOWN makes focusChange run with b false and hide the keyboard;
    // returning false leaves the touch unconsumed.
    if (e.getAction() == MotionEvent.ACTION_DOWN) message.clearFocus();
    return false;
  }

  /**
   * Inflates and binds the layout, reads the arguments, sets up the adapter, then requests the
   * profile with getUserData; the reply goes to showProfile or to one of the error dialogs.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    AppLogger.debugWithTag(TAG, "onCreateView");
    View v = inflater.inflate(R.layout.profile_fragment, container, false);
    // Views are bound before the early returns below, so onDestroyView() always has an unbinder to release.
    unbinder = ButterKnife.bind(this, v);
    // Without an Activity or arguments, the inflated view is returned as is and no request is
    // made.
    if (getActivity() == null || getArguments() == null) return v;
    apiClient = ((AppController) getActivity().getApplication()).getApiService();
    appContext = getActivity().getApplicationContext();
    userId = getArguments().getInt("userId",0);
    AppLogger.debugWithTag(TAG + ".userId", String.valueOf(userId));
    if (userId == 0) {
      AppUtils.showAlertDialog(getActivity(), R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
      return v;
    }
    sendCooldown = getArguments().getInt("messageSendCd", 1);
    // hideInputForm true hides the message form from the start, independent of sendCooldown.
    if (getArguments().getBoolean("hideInputForm", false)) inputForm.setVisibility(View.GONE);
    MainActivity a = (MainActivity) getActivity();
    a.setBackButtonVisible(true);
    items = new ArrayList<ProfileItem>();
    adapter = new ListAdapter(getActivity(), R.layout.profile_list_item, items);
    profileList.setAdapter(adapter);
    // Both callbacks dismiss this progress dialog first, before their lifecycle check.
    AppUtils.showProgressDialog(getActivity(), getString(R.string.loadingMessage));
    apiClient.getUserData(AppUtils.getStringPreference(appContext,"PREFS","ONETIME_KEY"), userId, sendCooldown, null).enqueue(new Callback() {
      @Override
      public void onFailure(Call call, Throwable t) {
        AppLogger.debugWithTag("onFailure"," Throwable " + t);
        AppUtils.dismissProgressDialog();
        // Skips any dialog when the fragment has no Activity or its state is already saved; the
        // same guard opens most callbacks below.
        if (getActivity() == null || isStateSaved()) return;
        ((MainActivity) getActivity()).showErrorDialog();
      }

      @Override
      public void onResponse(Call call, Response response) {
        AppUtils.dismissProgressDialog();
        if (getActivity() == null || isStateSaved()) return;
        if (response.isSuccessful()) {
          // Fields are read by index: 0 is the status, and on FAILED field 1 holds a message and
          // field 2 a code.
          ArrayList profile = AppUtils.parseTabList((String) response.body());
          // A SUCCESS reply with at least two fields goes to showProfile. FAILED with code GERROR
          // in field 2 shows the point error dialog with true, and code DUMMY shows field 1 as a
          // message. Every other reply, and any HTTP error, falls through to showErrorDialog.
          if (profile.size() > 1 && ((String) profile.get(0)).equals("SUCCESS")) {
            showProfile(profile);
            return;
          } else if (profile.size() > 2 && ((String) profile.get(0)).equals("FAILED") && ((String) profile.get(2)).equals("GERROR")) {
            ((MainActivity) getActivity()).showPointErrorDialog(true);
            return;
          } else if (profile.size() > 2 && ((String) profile.get(0)).equals("FAILED") && ((String) profile.get(2)).equals("DUMMY")) {
            AppUtils.showMessageDialog(getActivity(), R.string.dialogError, (String) profile.get(1), R.string.dialogOk);
            return;
          }
        }
        ((MainActivity) getActivity()).showErrorDialog();
      }
    });
    return v;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Releases the views bound in onCreateView.
    unbinder.unbind();
  }

  /**
   * Turns a SUCCESS profile reply into the header, list rows, self introduction and button state,
   * and starts the image and video lookups. Fields 2 to 18 are read without size checks, so the
   * reply must hold at least 19 fields plus those named by SettingKeys.femaleParamPositions;
   * fields 24 and 25 are read only if present.
   */
  private void showProfile(ArrayList profile) {
    if (getActivity() == null || isStateSaved()) return;
    // A non-empty field 13 starts the action 6 lookup that loads the thumbnail; otherwise a camera
    // placeholder is drawn with the same rounded gray border.
    if (!((String)profile.get(13)).isEmpty()) {
      thumbnailUrl = (String)profile.get(13);
      imageUrl = (String)profile.get(12);
      loadThumbnailImage();
    }
    else {
      Picasso.get()
          .load(R.drawable.ic_camera2)
          .transform(new RoundedTransformationBuilder().borderWidth(1.0F).borderColor(ContextCompat.getColor(getActivity(), R.color.gray1)).cornerRadius(100.0F).oval(false).build())
          .fit()
          .into(thumbnailImage);
    }
    // A video URL in field 14 starts loadVideoInfo, which is what reveals btnVideo.
    if (!((String)profile.get(14)).isEmpty()) {
      videoUrl = (String)profile.get(14);
      if (profile.size() > 24) {
        videoThumbnailUrl = (String) profile.get(24);
      }
      loadVideoInfo();
    }

    // Field 25 is the nickname. Field 2 equal to 1 tints the header pink, any other value green.
    // Without a nickname the header title is cleared and no nickname row is added.
    if (profile.size() > 25 && !((String)profile.get(25)).trim().isEmpty()) {
      String nickName = ((String)profile.get(25)).trim();
      if (((String)profile.get(2)).equals(String.valueOf(1)))
        ((MainActivity) getActivity()).setHeaderTitleWithColor(nickName, ContextCompat.getColor(getActivity(), R.color.pink1));
      else
        ((MainActivity) getActivity()).setHeaderTitleWithColor(nickName, ContextCompat.getColor(getActivity(), R.color.green1));
      ProfileItem item = new ProfileItem();
      item.title = getString(R.string.menuListNickName);
      item.value = nickName;
      items.add(item);
    } else {
      ((MainActivity) getActivity()).setHeaderTitle("");
    }
    // Rows are appended in this order: nickname, address (field 3), area (18), age (4), height
    // (6), then the parameter rows.
    if (!((String)profile.get(3)).isEmpty()) {
      ProfileItem item = new ProfileItem();
      item.title = getString(R.string.menuListAddress);
      item.value = (String)profile.get(3);
      items.add(item);
    }
    if (!((String)profile.get(18)).isEmpty()) {
      ProfileItem item = new ProfileItem();
      item.title = getString(R.string.menuListArea);
      // The unit is appended to the raw value, e.g. field 18 holding 12 shows as 12 followed by
      // the textKM string.
      item.value = (String)profile.get(18) + getString(R.string.textKM);
      items.add(item);
    }
    if (!((String)profile.get(4)).isEmpty()) {
      String age = "";
      // An unparsable field 4 is only logged and leaves age empty, so no age row is added.
      try {
        age = AppUtils.daysSince((String) profile.get(4));
      } catch (ParseException e) {
        e.printStackTrace();
      }
      if (!age.isEmpty()) {
        ProfileItem item = new ProfileItem();
        item.title = getString(R.string.menuListAge);
        item.value = age + getString(R.string.textAge);
        items.add(item);
      }
    }
    if (!((String)profile.get(6)).isEmpty()) {
      ProfileItem item = new ProfileItem();
      item.title = getString(R.string.menuListHeight);
      item.value = (String)profile.get(6) + getString(R.string.textCM);
      items.add(item);
    }
    // Field 2 must parse as an integer here or NumberFormatException is thrown; 1 picks the female
    // key array, any other number the male one.
    final int[] selectList = (Integer.parseInt((String) profile.get(2)) == 1) ? SettingKeys.femaleParamResourceKeys : SettingKeys.maleParamResourceKeys;
    // Each listed field holds an index into its string array resource.
    for (int i = 0; i < SettingKeys.femaleParamPositions.length; i++) {
      // Each chosen key array and profileParamTitles must be at least as long as
      // femaleParamPositions, and a non-empty field must parse to a valid index. Example: if the
      // field at femaleParamPositions[0] holds 3, the row shows entry 3 of the string array
      // selectList[0] under profileParamTitles[0].
      if (!((String)profile.get(SettingKeys.femaleParamPositions[i])).isEmpty()) {
        String[] paramList = getResources().getStringArray(selectList[i]);
        ProfileItem item = new ProfileItem();
        item.title = profileParamTitles[i];
        item.value = paramList[Integer.parseInt((String)profile.get(SettingKeys.femaleParamPositions[i]))];
        AppLogger.debugWithTag("profile.value", item.value);
        items.add(item);
      }
    }
    // setListViewHeightByChildren runs after notifyDataSetChanged so it measures the new rows;
    // with no rows both are skipped.
    if (!items.isEmpty()) {
      adapter.notifyDataSetChanged();
      AppUtils.setListViewHeightByChildren(profileList);
    }
    if (!((String)profile.get(5)).trim().isEmpty()) {
      selfIntroduction.setText(((String)profile.get(5)).trim());
    } else {
      selfIntroduction.setVisibility(View.GONE);
    }
    // A value of 1 turns on the limit (field 16), favorite (15) and blocked (17) states; a zero
    // sendCooldown also counts as limited.
    if (((String)profile.get(16)).equals("1") || sendCooldown == 0) {
      limited = true;
      btnLimit.setImageResource(R.drawable.action_ic_limit_on);
    }
    if (((String)profile.get(15)).equals("1")) {
      favorited = true;
      btnFavorite.setImageResource(R.drawable.action_ic_favorite_on);
    }
    if (((String)profile.get(17)).equals("1")) {
      blocked = true;
    }
  }

  /**
   * Asks for the action 6 point count for this user. Only a SUCCESS reply loads thumbnailUrl and
   * stores field 1, which must be an integer, as imageFilterCount. A failure is only logged, so
   * the thumbnail view gets no image.
   */
  private void loadThumbnailImage() {
    apiClient.getActionPointWithTarget(AppUtils.getStringPreference(appContext, "PREFS", "ONETIME_KEY"), 6, userId)
        .enqueue(new Callback() {
          @Override
          public void onFailure(Call call, Throwable t) {
            AppLogger.debugWithTag("onFailure", " Throwable " + t);
          }

          @Override
          public void onResponse(Call call, Response response) {
            if (getActivity() == null || isStateSaved()) return;
            if (response.isSuccessful()) {
              ArrayList result = AppUtils.parseTabList((String) response.body());
              if (result.size() > 1 && ((String) result.get(0)).equals("SUCCESS")) {
                Picasso.get()
                    .load(thumbnailUrl)
                    .transform(new RoundedTransformationBuilder().borderWidth(1.0F).borderColor(ContextCompat.getColor(getActivity(), R.color.gray1)).cornerRadius(100.0F).oval(false).build())
                    .fit()
                    .into(thumbnailImage);
                imageFilterCount = Integer.parseInt((String) result.get(1));
                if (imageFilterCount > 0) imageFilter.setVisibility(View.VISIBLE);
              }
            }
          }
        });
  }

  /**
   * Opens imageUrl in ImageViewActivity. When imageFilterCount is above 0, it first spends those
   * points through usePoint with action 6 and starts the activity only after a SUCCESS reply.
   */
  @OnClick(R.id.thumbnailImage)
  public void clickThumbnail() {
    if (imageUrl.isEmpty()) return;
    Intent intent = new Intent(getActivity(), ImageViewActivity.class);
    intent.putExtra("imageURL", imageUrl);
    if (imageFilterCount > 0) {
      AppUtils.showProgressDialog(getActivity(), getString(R.string.loadingMessage));
      apiClient.usePoint(AppUtils.getStringPreference(appContext, "PREFS", "ONETIME_KEY"), 6, imageFilterCount, userId)
          .enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
              AppLogger.debugWithTag("onFailure", " Throwable " + t);
              AppUtils.dismissProgressDialog();
              if (getActivity() == null || isStateSaved()) return;
              ((MainActivity) getActivity()).showErrorDialog();
            }

            @Override
            public void onResponse(Call call, Response response) {
              AppUtils.dismissProgressDialog();
              if (getActivity() == null || isStateSaved()) return;
              if (response.isSuccessful()) {
                ArrayList result = AppUtils.parseTabList((String) response.body());
                // SUCCESS starts the viewer, and FAILED with GERROR in field 2 shows the point
                // error dialog with false. A reply of fewer than two fields gets the generic
                // error. Any other reply, e.g. FAILED with a message making two fields, shows
                // field 1.
                if (!result.isEmpty() && ((String) result.get(0)).equals("SUCCESS")) {
                  startActivity(intent);
                } else if (result.size() > 2 && ((String) result.get(0)).equals("FAILED") && ((String) result.get(2)).equals("GERROR")) {
                  ((MainActivity) getActivity()).showPointErrorDialog(false);
                } else if (result.size() < 2) {
                  ((MainActivity) getActivity()).showErrorDialog();
                } else {
                  AppUtils.showMessageDialog(getActivity(), R.string.dialogError, (String) result.get(1), R.string.dialogOk);
                }
              } else
                ((MainActivity) getActivity()).showErrorDialog();
            }
          });
    } else
      startActivity(intent);
  }

  @OnClick(R.id.btnVideo)
  public void clickBtnVideo() {
    if (videoUrl.isEmpty()) return;
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_VIEW);
    intent.setDataAndType(Uri.parse(videoUrl), "video/*");
    if (videoCount > 0) {
      AppUtils.showProgressDialog(getActivity(), getString(R.string.loadingMessage));
      apiClient.usePoint(AppUtils.getStringPreference(appContext, "PREFS", "ONETIME_KEY"), 7, videoCount, userId)
          .enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
              AppLogger.debugWithTag("onFailure", " Throwable " + t);
              AppUtils.dismissProgressDialog();
              if (getActivity() == null) return;
              ((MainActivity) getActivity()).showErrorDialog();
            }

            @Override
            public void onResponse(Call call, Response response) {
              AppUtils.dismissProgressDialog();
              if (getActivity() == null || isStateSaved()) return;
              if (response.isSuccessful()) {
                ArrayList result = AppUtils.parseTabList((String) response.body());
                if (!result.isEmpty() && ((String) result.get(0)).equals("SUCCESS")) {
                  startActivity(intent);
                } else if (result.size() > 2 && ((String) result.get(0)).equals("FAILED") && ((String) result.get(2)).equals("GERROR")) {
                  ((MainActivity) getActivity()).showPointErrorDialog(false);
                } else if (result.size() < 2) {
                  ((MainActivity) getActivity()).showErrorDialog();
                } else {
                  AppUtils.showMessageDialog(getActivity(), R.string.dialogError, (String) result.get(1), R.string.dialogOk);
                }
              } else
                ((MainActivity) getActivity()).showErrorDialog();
            }
          });
    } else
      startActivity(intent);
  }

  /**
   * Looks up the action 14 point count, shows it in a yes/no dialog and calls applyLimit on yes;
   * does nothing once limited.
   */
  @OnClick(R.id.btnLimit)
  public void clickBtnLimit() {
    if (limited) return;
    apiClient.getActionPointWithTarget(AppUtils.getStringPreference(appContext, "PREFS", "ONETIME_KEY"), 14, userId)
        .enqueue(new Callback() {
          @Override
          public void onFailure(Call call, Throwable t) {
            AppLogger.debugWithTag("onFailure", " Throwable " + t);
            if (getActivity() == null || isStateSaved()) return;
            ((MainActivity) getActivity()).showErrorDialog();
          }

          @Override
          public void onResponse(Call call, Response response) {
            AppUtils.dismissProgressDialog();
            if (getActivity() == null || isStateSaved()) return;
            if (response.isSuccessful()) {
              ArrayList result = AppUtils.parseTabList((String) response.body());
              if (result.size() > 1 && ((String) result.get(0)).equals("SUCCESS")) {
                // Field 1 must be an integer; it is formatted into dialogMessage3 and later sent
                // by applyLimit.
                limitCount = Integer.parseInt((String) result.get(1));
                new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.dialogMessage3, limitCount))
                    .setPositiveButton(getString(R.string.dialogYes), (dialog, id) -> {
                      applyLimit();
                    }).setNegativeButton(getString(R.string.dialogNo), null).show();
              } else if (result.size() > 1 && ((String) result.get(0)).equals("FAILED")) {
                AppUtils.showMessageDialog(getActivity(), R.string.dialogError, (String) result.get(1), R.string.dialogOk);
              } else
                ((MainActivity) getActivity()).showErrorDialog();
            } else
              ((MainActivity) getActivity()).showErrorDialog();
          }
        });
  }

  /**
   * Sends the limit request with limitCount; on SUCCESS sets limited and switches the icon, so
   * further taps on btnLimit are ignored.
   */
  private void applyLimit() {
    AppUtils.showProgressDialog(getActivity(), getString(R.string.sendingMessage));
    apiClient.sendFreeUser(AppUtils.getStringPreference(appContext, "PREFS", "ONETIME_KEY"), limitCount, userId)
        .enqueue(new Callback() {
          @Override
          public void onFailure(Call call, Throwable t) {
            AppLogger.debugWithTag("onFailure", " Throwable " + t);
            AppUtils.dismissProgressDialog();
            if (getActivity() == null || isStateSaved()) return;
            ((MainActivity) getActivity()).showErrorDialog();
          }

          @Override
          public void onResponse(Call call, Response response) {
            AppUtils.dismissProgressDialog();
            if (getActivity() == null || isStateSaved()) return;
            if (response.isSuccessful()) {
              ArrayList result = AppUtils.parseTabList((String) response.body());
              if (!result.isEmpty() && ((String) result.get(0)).equals("SUCCESS")) {
                limited = true;
                btnLimit.setImageResource(R.drawable.action_ic_limit_on);
                AppUtils.showAlertDialog(getActivity(), 0, R.string.dialogMessage4, R.string.dialogOk);
              } else if (result.size() > 2 && ((String) result.get(0)).equals("FAILED") && ((String) result.get(2)).equals("GERROR")) {
                ((MainActivity) getActivity()).showPointErrorDialog(false);
              } else if (!result.isEmpty() && ((String) result.get(0)).equals("FAILED")) {
                AppUtils.showMessageDialog(getActivity(), R.string.dialogError, (String) result.get(1), R.string.dialogOk);
              } else
                ((MainActivity) getActivity()).showErrorDialog();
            } else
              ((MainActivity) getActivity()).showErrorDialog();
          }
        });
  }

  @OnClick(R.id.btnFavorite)
  public void clickBtnFavorite() {
    if (favorited) {
      removeFavorite();
    } else {
      addFavorite();
    }
  }

  /**
   * Registers userId as a favorite; on SUCCESS sets favorited, turns the icon on and confirms with
   * a dialog.
   */
  private void addFavorite() {
    AppUtils.showProgressDialog(getActivity(), getString(R.string.sendingMessage));
    apiClient.registFavorite(AppUtils.getStringPreference(appContext, "PREFS", "ONETIME_KEY"), userId)
        .enqueue(new Callback() {
          @Override
          public void onFailure(Call call, Throwable t) {
            AppLogger.debugWithTag("onFailure", " Throwable " + t);
            AppUtils.dismissProgressDialog();
            if (getActivity() == null || isStateSaved()) return;
            ((MainActivity) getActivity()).showErrorDialog();
          }

          @Override
          public void onResponse(Call call, Response response) {
            AppUtils.dismissProgressDialog();
            if (getActivity() == null || isStateSaved()) return;
            if (response.isSuccessful()) {
              ArrayList result = AppUtils.parseTabList((String) response.body());
              if (!result.isEmpty() && ((String) result.get(0)).equals("SUCCESS")) {
                favorited = true;
                btnFavorite.setImageResource(R.drawable.action_ic_favorite_on);
                AppUtils.showAlertDialog(getActivity(), 0, R.string.dialogAddFavoriteResult, R.string.dialogOk);
              } else if (!result.isEmpty() && ((String) result.get(0)).equals("FAILED")) {
                AppUtils.showMessageDialog(getActivity(), R.string.dialogError, (String) result.get(1), R.string.dialogOk);
              } else
                ((MainActivity) getActivity()).showErrorDialog();
            } else
              ((MainActivity) getActivity()).showErrorDialog();
          }
        });
  }

  /**
   * Same request pattern as addFavorite through removeFavorite, resetting the flag and icon
   * without a confirmation dialog.
   */
  private void removeFavorite() {
    AppUtils.showProgressDialog(getActivity(), getString(R.string.sendingMessage));
    apiClient.removeFavorite(AppUtils.getStringPreference(appContext, "PREFS", "ONETIME_KEY"), userId)
        .enqueue(new Callback() {
          @Override
          public void onFailure(Call call, Throwable t) {
            AppLogger.debugWithTag("onFailure", " Throwable " + t);
            AppUtils.dismissProgressDialog();
            if (getActivity() == null || isStateSaved()) return;
            ((MainActivity) getActivity()).showErrorDialog();
          }

          @Override
          public void onResponse(Call call, Response response) {
            AppUtils.dismissProgressDialog();
            if (getActivity() == null || isStateSaved()) return;
            if (response.isSuccessful()) {
              ArrayList result = AppUtils.parseTabList((String) response.body());
              if (!result.isEmpty() && ((String) result.get(0)).equals("SUCCESS")) {
                favorited = false;
                btnFavorite.setImageResource(R.drawable.action_ic_favorite);
              } else if (!result.isEmpty() && ((String) result.get(0)).equals("FAILED")) {
                AppUtils.showMessageDialog(getActivity(), R.string.dialogError, (String) result.get(1), R.string.dialogOk);
              } else
                ((MainActivity) getActivity()).showErrorDialog();
            } else
              ((MainActivity) getActivity()).showErrorDialog();
          }
        });
  }

  /**
   * When blocked, a confirm dialog leads to blockUser. Otherwise a choice dialog, reset to item 0
   * on each open, records the pick in reportChoice, and OK passes it to confirmReport. Both
   * dialogs are not cancelable, so they close only through a button.
   */
  @OnClick(R.id.btnBlock)
  public void clickBtnBlock() {
    if (blocked) {
      new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.dialogMessage39)).setCancelable(false)
          .setPositiveButton(getString(R.string.dialogYes), (dialog, id) -> {
            onUnblockYes(dialog, id);
          })
          .setNegativeButton(getString(R.string.dialogNo), null).show();
    } else {
      reportChoice = 0;
      new AlertDialog.Builder(getActivity()).setCancelable(false)
          .setSingleChoiceItems(R.array.reportItems, reportChoice, (dialog, which) -> {
            setReportChoice(dialog, which);
          })
          .setPositiveButton(getString(R.string.dialogOk), (dialog, id) -> {
            confirmReport(dialog, id);
          })
          .setNegativeButton(getString(R.string.dialogCancel), null).show();
    }
  }

  /**
   * Runs the same blockUser request as item 1 of the choice dialog.
   */
  private void onUnblockYes(DialogInterface dialog, int which) {
    blockUser();
  }

  /**
   * Asks a second confirmation for the recorded choice: 0 leads to reportUser, 1 to blockUser, and
   * any other index shows nothing.
   */
  private void confirmReport(DialogInterface dialog, int which) {
    switch(reportChoice) {
      case 0:
        new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.dialogMessage7)).setCancelable(false)
            .setPositiveButton(getString(R.string.dialogYes), (dl, id) -> {
              onReportYes(dl, id);
            })
            .setNegativeButton(getString(R.string.dialogNo), null).show();
        break;
      case 1:
        new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.dialogMessage39)).setCancelable(false)
            .setPositiveButton(getString(R.string.dialogYes), (dl, id) -> {
              onBlockYes(dl, id);
            })
            .setNegativeButton(getString(R.string.dialogNo), null).show();
        break;
    }
  }

  private void setReportChoice(DialogInterface dialog, int which) {
    reportChoice = which;
  }

  private void onReportYes(DialogInterface dialog, int which) {
    reportUser();
  }

  private void onBlockYes(DialogInterface dialog, int which) {
    blockUser();
  }

  /**
   * Calls apiClient.blockUser for userId. SUCCESS sets blocked and shows dialogMessage8, and
   * FAILED with at least two fields shows field 1.
   */
  private void reportUser() {
    AppUtils.showProgressDialog(getActivity(), getString(R.string.sendingMessage));
    apiClient.blockUser(AppUtils.getStringPreference(appContext, "PREFS", "ONETIME_KEY"), userId)
        .enqueue(new Callback() {
          @Override
          public void onFailure(Call call, Throwable t) {
            AppLogger.debugWithTag("onFailure", " Throwable " + t);
            AppUtils.dismissProgressDialog();
            if (getActivity() == null || isStateSaved()) return;
            ((MainActivity) getActivity()).showErrorDialog();
          }

          @Override
          public void onResponse(Call call, Response response) {
            AppUtils.dismissProgressDialog();
            if (getActivity() == null || isStateSaved()) return;
            if (response.isSuccessful()) {
              ArrayList result = AppUtils.parseTabList((String) response.body());
              if (!result.isEmpty() && ((String) result.get(0)).equals("SUCCESS")) {
                // After a block the block button takes the blocked branch.
                blocked = true;
                AppUtils.showAlertDialog(getActivity(), 0, R.string.dialogMessage8, R.string.dialogOk);
              } else if (result.size() > 1 && ((String) result.get(0)).equals("FAILED")) {
                AppUtils.showMessageDialog(getActivity(), R.string.dialogError, (String) result.get(1), R.string.dialogOk);
              } else
                ((MainActivity) getActivity()).showErrorDialog();
            } else
              ((MainActivity) getActivity()).showErrorDialog();
          }
        });
  }

  /**
   * Calls apiClient.sendWarning for userId; on SUCCESS a dialog must be confirmed before the
   * container is replaced with HomeFragment on the back stack.
   */
  private void blockUser() {
    AppUtils.showProgressDialog(getActivity(), getString(R.string.sendingMessage));
    apiClient.sendWarning(AppUtils.getStringPreference(appContext, "PREFS", "ONETIME_KEY"), userId)
        .enqueue(new Callback() {
          @Override
          public void onFailure(Call call, Throwable t) {
            AppLogger.debugWithTag("onFailure", " Throwable " + t);
            AppUtils.dismissProgressDialog();
            if (getActivity() == null || isStateSaved()) return;
            ((MainActivity) getActivity()).showErrorDialog();
          }

          @Override
          public void onResponse(Call call, Response response) {
            if (getActivity() == null || isStateSaved()) return;
            AppUtils.dismissProgressDialog();
            if (response.isSuccessful()) {
              ArrayList result = AppUtils.parseTabList((String) response.body());
              // HomeFragment is created only after the user confirms the dialog, and only while
              // getArguments() is non-null.
              if (!result.isEmpty() && ((String) result.get(0)).equals("SUCCESS") && getArguments() != null) {
                new AlertDialog.Builder(getActivity()).setMessage(R.string.dialogMessage40).setCancelable(false)
                    .setPositiveButton(R.string.dialogOk, (dialog, id) -> {
                      getParentFragmentManager().beginTransaction().replace(R.id.container, new HomeFragment()).addToBackStack("").commit();
                    }).show();
                // These returns leave only other statuses, short replies, HTTP errors and a
                // SUCCESS with null arguments to reach showErrorDialog.
                return;
              } else if (result.size() > 1 && ((String) result.get(0)).equals("FAILED")) {
                AppUtils.showMessageDialog(getActivity(), R.string.dialogError, (String) result.get(1), R.string.dialogOk);
                return;
              }
            }
            if (getActivity() == null) return;
            ((MainActivity) getActivity()).showErrorDialog();
          }
        });
  }

  /**
   * Drops any earlier pick before choosing, so a cancelled dialog or picker leaves no attachment;
   * the choice list opens on the previous attachmentType.
   */
  @OnClick(R.id.btnAttachment)
  public void clickBtnAttachment() {
    attachmentUri = null;
    new AlertDialog.Builder(getActivity())
        .setSingleChoiceItems(R.array.selectAttachment, attachmentType, (dialog, which) -> {
          setAttachmentChoice(dialog, which);
        })
        .setPositiveButton(getString(R.string.dialogOk), (dialog, id) -> {
          launchAttachmentPicker(dialog, id);
        })
        .setNegativeButton(getString(R.string.dialogCancel),null)
        .show();
  }

  private void setAttachmentChoice(DialogInterface dialog, int which) {
    attachmentType = which;
  }

  /**
   * Type 0 launches the picker with SettingKeys.imageMimeTypes, any other with videoMimeTypes; the
   * result arrives in setAttachmentUri.
   */
  private void launchAttachmentPicker(DialogInterface dialog, int which) {
    if (attachmentType == 0) imagePickerLauncher.launch(SettingKeys.imageMimeTypes);
    else imagePickerLauncher.launch(SettingKeys.videoMimeTypes);
  }

  /**
   * Keeps the picked URI only if the content resolver reports an image/ or video/ type. A null URI
   * from a cancelled picker, an unknown type or any other type leaves attachmentUri as cleared by
   * clickBtnAttachment.
   */
  private void setAttachmentUri(Uri input) {
    if (getContext() == null || input == null) return;
    String mimeType = getContext().getContentResolver().getType(input);
    if (mimeType == null) return;
    if (mimeType.startsWith("image/") || mimeType.startsWith("video/")) {
      attachmentUri = input;
    }
  }

  /**
   * Validates the tap and locks sending. With a zero sendCooldown it sends at once; otherwise it
   * first asks for the action 9 point id, which becomes messageId for sendMessage.
   */
  @OnClick(R.id.btnSendMessage)
  public void clickBtnSendMessage(View view) {
    if (getActivity() == null) return;
    if (sending) return;
    // An empty message is rejected even when an attachment is picked.
    if (message.getText().length() == 0) {
      AppUtils.showAlertDialog(getActivity(), R.string.dialogError, R.string.dialogMessage10, R.string.dialogOk);
      return;
    }
    AppUtils.hideKeyboard(getActivity(),view);
    // Set before any request so a second tap cannot start another send; the lookup's failure paths
    // and sendMessage's callbacks clear it.
    sending = true;
    if (sendCooldown == 0) {
      sendMessage();
      return;
    }
    AppUtils.showProgressDialog(getActivity(), getString(R.string.sendingMessage));
    apiClient.getActionPointWithTarget(AppUtils.getStringPreference(appContext, "PREFS", "ONETIME_KEY"), 9, userId)
        .enqueue(new Callback() {
          @Override
          public void onFailure(Call call, Throwable t) {
            AppLogger.debugWithTag("onFailure", " Throwable " + t);
            AppUtils.dismissProgressDialog();
            sending = false;
            if (getActivity() == null || isStateSaved()) return;
            ((MainActivity) getActivity()).showErrorDialog();
          }

          @Override
          public void onResponse(Call call, Response response) {
            // A reply that comes while the screen is stopped sends nothing, so the tap is undone
            // and a later tap can send.
            if (getActivity() == null || isStateSaved()) {
              sending = false;
              AppUtils.dismissProgressDialog();
              return;
            }
            if (response.isSuccessful()) {
              ArrayList result = AppUtils.parseTabList((String) response.body());
              // On SUCCESS the progress dialog stays up and sendMessage's callbacks dismiss it.
              if (result.size() > 1 && ((String) result.get(0)).equals("SUCCESS")) {
                messageId = Integer.parseInt((String) result.get(1));
                sendMessage();
                return;
              } else if (result.size() > 1 && ((String) result.get(0)).equals("FAILED")) {
                AppUtils.dismissProgressDialog();
                AppUtils.showMessageDialog(getActivity(), R.string.dialogError, (String) result.get(1), R.string.dialogOk);
                sending = false;
                return;
              }
            }
            ((MainActivity) getActivity()).showErrorDialog();
            sending = false;
          }
        });

  }

  /**
   * Builds the multipart request from plain-text parts: the key, userId, sendCooldown as
   * needPoint, messageId as pointId and the encoded text, plus a picture or movie file part when
   * an attachment was copied. threadId is always null.
   */
  private void sendMessage() {
    RequestBody accessKey = RequestBody.create(AppUtils.getStringPreference(appContext, "PREFS", "ONETIME_KEY"), MediaType.get("text/plain"));
    RequestBody targetUserId = RequestBody.create(String.valueOf(userId), MediaType.get("text/plain"));
    RequestBody needPoint = RequestBody.create(String.valueOf(sendCooldown), MediaType.get("text/plain"));
    RequestBody pointId = RequestBody.create(String.valueOf(messageId), MediaType.get("text/plain"));
    RequestBody threadId = null;
    // Uri.encode percent-encodes the text, e.g. a space becomes %20.
    RequestBody messageText = RequestBody.create(Uri.encode(message.getText().toString()), MediaType.get("text/plain"));
    String attachedPath = "";
    MultipartBody.Part attachedPicture = null;
    MultipartBody.Part attachedMovie = null;
    if (attachmentUri != null) {
      FileCopier copier = new FileCopier();
      // The picked content is copied into the cache so it can be sent as a File; if the copy
      // fails, the message goes out without the attachment.
      if (copier.copyUriToCache(requireContext(), attachmentUri)) {
        AppLogger.debugWithTag(TAG, "copyToCacheDir: " + copier.filePath);
        attachedPath = copier.filePath;
        File file = new File(attachedPath);
        if (attachmentType == 0) {
          // The file name is percent-encoded too. attachmentType, not the picked MIME type,
          // decides the part name and the media type.
          attachedPicture = MultipartBody.Part.createFormData("picture", Uri.encode(file.getName()), RequestBody.create(file, MediaType.get("image/*")));
        } else {
          attachedMovie = MultipartBody.Part.createFormData("movie", Uri.encode(file.getName()), RequestBody.create(file, MediaType.get("video/*")));
        }
      }
    }
    // Effectively final copy so the anonymous callback can read it.
    String finalAttachedPath = attachedPath;
    apiClient.sendMessage(accessKey, targetUserId, needPoint, pointId, threadId, messageText,
        attachedPicture, attachedMovie)
        .enqueue(new Callback() {
          @Override
          public void onFailure(Call call, Throwable t) {
            AppLogger.debugWithTag("onFailure", " Throwable " + t);
            AppUtils.dismissProgressDialog();
            sending = false;
            if (getActivity() == null) return;
            ((MainActivity) getActivity()).showErrorDialog();
          }

          @Override
          public void onResponse(Call call, Response response) {
            // Cleared before the lifecycle check so a later tap can send even when this reply is
            // otherwise ignored.
            sending = false;
            AppUtils.dismissProgressDialog();
            if (getActivity() == null || isStateSaved()) return;
            if (response.isSuccessful()) {
              ArrayList result = AppUtils.parseTabList((String) response.body());
              if (!result.isEmpty() && ((String) result.get(0)).equals("SUCCESS")) {
                message.getEditableText().clear();
                // Cleanup only happens for a copied attachment: the cache copy is deleted and
                // attachmentUri cleared. After a failed send both remain, so the next send copies
                // and attaches the same content again.
                if (!TextUtils.isEmpty(finalAttachedPath)) {
                  File target = new File(finalAttachedPath);
                  if (target.delete()) {
                    AppLogger.debugWithTag(TAG, "deleteFile: " + finalAttachedPath);
                  }
                  attachmentUri = null;
                }
                // A zero sendCooldown hides the form after the first successful send.
                if (sendCooldown == 0) inputForm.setVisibility(View.GONE);
                AppUtils.showAlertDialog(getActivity(), 0, R.string.dialogMessage11, R.string.dialogOk);
              } else if (result.size() > 2 && ((String) result.get(0)).equals("FAILED") && ((String) result.get(2)).equals("GERROR")) {
                ((MainActivity) getActivity()).showPointErrorDialog(false);
              } else if (result.size() > 1 && ((String) result.get(0)).equals("FAILED")) {
                AppUtils.showMessageDialog(getActivity(), R.string.dialogError, (String) result.get(1), R.string.dialogOk);
              } else
                ((MainActivity) getActivity()).showErrorDialog();
            } else
              ((MainActivity) getActivity()).showErrorDialog();
          }
        });
  }

  /**
   * Looks up the action 7 point count. Only SUCCESS stores field 1 in videoCount, makes btnVideo
   * visible and loads the field 24 thumbnail if present; failures are only logged.
   */
  private void loadVideoInfo() {
    apiClient.getActionPointWithTarget(AppUtils.getStringPreference(appContext, "PREFS", "ONETIME_KEY"), 7, userId)
        .enqueue(new Callback() {
          @Override
          public void onFailure(Call call, Throwable t) {
            AppLogger.debugWithTag("onFailure", " Throwable " + t);
          }

          @Override
          public void onResponse(Call call, Response response) {
            if (getActivity() == null || isStateSaved()) return;
            if (response.isSuccessful()) {
              ArrayList result = AppUtils.parseTabList((String) response.body());
              if (result.size() > 1 && ((String) result.get(0)).equals("SUCCESS")) {
                videoCount = Integer.parseInt((String) result.get(1));
                btnVideo.setVisibility(View.VISIBLE);
                if (!videoThumbnailUrl.isEmpty()) {
                  Picasso.get()
                      .load(videoThumbnailUrl)
                      .transform(new RoundedTransformationBuilder().cornerRadius(8.0F).oval(false).build())
                      .fit()
                      .into(thumbnailVideo);
                }
              }
            }
          }
        });
  }

  /**
   * One list row: a label and the text shown beside it.
   */
  static class ProfileItem {
    String title;
    String value;
  }

  /**
   * Renders items with profile_list_item rows, reusing the ViewHolder stored in each row's tag.
   */
  public class ListAdapter extends ArrayAdapter {

    public ListAdapter(Context context, int resource, List objects) {
      super(context, resource, objects);
    }

    /**
     * Reads the fragment's items, the same list object passed to the constructor, so the count
     * matches what getItem indexes.
     */
    @Override
    public int getCount() {
      return items.size();
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    /**
     * A recycled row already carries its ViewHolder tag, so only new rows are inflated and bound.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;

      if (convertView != null) {
        holder = (ViewHolder) convertView.getTag();
      } else {
        convertView = getLayoutInflater().inflate(R.layout.profile_list_item, parent, false);
        holder = new ViewHolder(convertView);
        convertView.setTag(holder);
      }

      ProfileItem item = (ProfileItem) getItem(position);
      if (item != null) {
        holder.profileTitle.setText(item.title);
        holder.profileValue.setText(item.value);
      }

      return convertView;
    }

    /**
     * Holds a row's two TextViews, filled in by ButterKnife.bind through
     * ProfileFragment$ListAdapter$ViewHolder_ViewBinding.
     */
    public class ViewHolder {

      @BindView(R.id.profileTitle) TextView profileTitle;
      @BindView(R.id.profileValue) TextView profileValue;

      public ViewHolder(View v) {
        ButterKnife.bind(this, v);
      }
    }
  }

}
