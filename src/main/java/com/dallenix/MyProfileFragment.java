/*
 * Shows the signed-in user's profile inside a SettingActivity. onCreateView binds the views, puts
 * an empty row list behind the ListView, shows a progress dialog and asks the API for the login
 * user's data using a stored one-time key. The tab-separated reply is split into a positional
 * list: a leading SUCCESS hands it to showProfile, which fills the thumbnail, video button, header
 * title, rows and point text, while FAILED or anything else shows an error dialog. Rows are
 * ProfileRow pairs drawn through ListAdapter and its ViewHolder, and the video button later opens
 * the URL that showProfile saved.
 */
package com.dallenix;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyProfileFragment extends Fragment {
    @BindView(R.id.btnVideo) RelativeLayout btnVideo;
    @BindView(R.id.pointText) TextView pointText;
    @BindView(R.id.profileList) ListView profileList;
    @BindView(R.id.selfIntroduction) TextView selfIntroduction;
    @BindView(R.id.thumbnailImage) ImageView thumbnailImage;

    /**
     * Titles for the parameter rows built in showProfile's loop. They are read with the same index
     * j as the resource-id arrays, so this array must be at least
     * SettingKeys.maleParamPositions.length long.
     */
    @BindArray(R.array.profileParamTitles) String[] profileParamTitles;

    private Unbinder unbinder;

    /**
     * Rows shown in profileList. The list starts empty in onCreateView, only showProfile appends
     * to it, and ListAdapter.getCount reads it.
     */
    private List items;
    private ListAdapter adapter;

    /**
     * Set by showProfile at the same moment the video button is made visible.
     */
    private String videoUrl = "";

    @OnClick(R.id.btnVideo)
    public void clickBtnVideo() {
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(videoUrl), "video/*");
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.my_profile_fragment, container, false);
        // Binding must come before anything touches the @BindView fields; the returned Unbinder is
        // kept for onDestroyView.
        unbinder = ButterKnife.bind(this, rootView);

        // With no host activity the view is returned unfilled and no request is sent.
        if (getActivity() == null) {return rootView;}

        ApiService api = ((AppController) getActivity().getApplication()).getApiService();
        // The cast assumes the host is a SettingActivity. The header stays blank until showProfile
        // sets the nickname.
        SettingActivity activity = (SettingActivity) getActivity();

        activity.setHeaderTitle("");
        activity.setBackButtonVisible(true);

        // Initialize the list properties
        this.items = new ArrayList();
        // The adapter is given the same list that the callback fills later, so showProfile only
        // has to add rows and notify.
        this.adapter = new ListAdapter(getActivity(), R.layout.profile_list_item, this.items);
        profileList.setAdapter(adapter);

        AppUtils.showProgressDialog(getActivity(), getString(R.string.loadingMessage));

        // The one-time key saved in the PREFS preferences goes with the request. enqueue runs it
        // asynchronously, so the callbacks may arrive after the fragment has been detached.
        Call call = api.getLoginUserData(AppUtils.getStringPreference(getActivity().getApplicationContext(), "PREFS", "ONETIME_KEY"), 1);

        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // Dismissed first, so every exit path below clears the dialog, including the one
                // taken after detachment.
                AppUtils.dismissProgressDialog();

                // The fragment may have been detached while the request was waiting; in that case
                // nothing is touched.
                if (getActivity() == null) {return;}

                if (response.isSuccessful()) {
                    String parseStr = (String) response.body();
                    ArrayList tempList = AppUtils.parseTabList(parseStr);
                    // A FAILED reply needs a second field for its message, which is why the size
                    // is checked before index 1 is read. For example, [FAILED, msg] shows msg,
                    // while a lone [FAILED] falls through to the generic error dialog.
                    if (tempList.size() > 1) {
                        if (tempList.get(0).equals("FAILED")) {
                            AppUtils.showMessageDialog(getActivity(), R.string.dialogError, (String) tempList.get(1), R.string.dialogOk);
                            return;
                        }
                    }
                    if (!tempList.isEmpty()) {
                        if (tempList.get(0).equals("SUCCESS")) {
                            showProfile(tempList);
                            return;
                        }
                    }
                }
                ((SettingActivity) getActivity()).showErrorDialog();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                AppLogger.debugWithTag("onFailure", " Throwable " + t);
                AppUtils.dismissProgressDialog();
                if (getActivity() == null) {return;}
                ((SettingActivity) getActivity()).showErrorDialog();
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings made in onCreateView; after this the @BindView fields
        // are null.
        unbinder.unbind();
    }

    /**
     * Reads the reply by fixed positions: 1 nickname, 2 an integer where 1 selects pink and the
     * female parameter arrays, 3 address, 6 a date passed to AppUtils.daysSince, 9 self
     * introduction, 10 height, 15 thumbnail URL, 16 video URL, 17 points, plus the positions in
     * SettingKeys.maleParamPositions. A reply shorter than these positions throws
     * IndexOutOfBoundsException.
     */
    private void showProfile(ArrayList tempList) {
        if (getActivity() == null) {return;}

        RequestCreator requestCreator;
        // An empty URL loads the bundled no_image drawable instead. Both branches apply the same
        // gray-bordered transform with corner radius 100 and fit the result into thumbnailImage.
        if(!((String) tempList.get(15)).isEmpty()) {
            requestCreator = Picasso.get()
                    .load((String) tempList.get(15));
            requestCreator.transform(new RoundedTransformationBuilder().borderWidth(1.0F)
                    .borderColor(ContextCompat.getColor(getActivity(), R.color.gray1))
                    .cornerRadius(100.0F)
                    .oval(false)
                    .build())
                    .fit()
                    .into(thumbnailImage);
        } else {
            requestCreator = Picasso.get()
                    .load(R.drawable.no_image);
            requestCreator.transform(new RoundedTransformationBuilder().borderWidth(1.0F)
                    .borderColor(ContextCompat.getColor(getActivity(), R.color.gray1))
                    .cornerRadius(100.0F)
                    .oval(false)
                    .build())
                    .fit()
                    .into(thumbnailImage);
        }

        // Only a non-empty video field records the URL and shows the button; otherwise the button
        // keeps its layout visibility.
        if (!((String) tempList.get(16)).isEmpty()) {
            this.videoUrl = ((String) tempList.get(16));
            this.btnVideo.setVisibility(View.VISIBLE);
        }

        // A blank nickname adds no row and leaves the header empty, as set in onCreateView. Index
        // 2 equal to 1 colors the title pink1 and any other integer gives green1; a non-numeric
        // value throws NumberFormatException.
        if (!((String)tempList.get(1)).trim().isEmpty()) {
            String nickName = ((String)tempList.get(1)).trim();
            if (Integer.parseInt((String) tempList.get(2)) == 1) {
                ((SettingActivity)getActivity()).setHeaderTitleWithColor(nickName, ContextCompat.getColor(getActivity(), R.color.pink1));
            } else {
                ((SettingActivity)getActivity()).setHeaderTitleWithColor(nickName, ContextCompat.getColor(getActivity(), R.color.green1));
            }
            ProfileRow row1 = new ProfileRow();
            row1.title = getString(R.string.menuListNickName);
            row1.value = nickName;
            items.add(row1);
        }

        if (!((String)tempList.get(3)).isEmpty()) {
            ProfileRow row1 = new ProfileRow();
            row1.title = getString(R.string.menuListAddress);
            row1.value = (String)tempList.get(3);
            items.add(row1);
        }

        // The text returned by daysSince becomes the age, with textAge appended. A ParseException
        // leaves age empty, so the row is skipped.
        if (!((String)tempList.get(6)).isEmpty()) {
            String age = "";
            try {
                age = AppUtils.daysSince((String) tempList.get(6));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (!age.isEmpty()) {
                ProfileRow row1 = new ProfileRow();
                row1.title = getString(R.string.menuListAge);
                row1.value = age + getString(R.string.textAge);
                items.add(row1);
            }
        }

        int[] _profileParamResIds;

        // The height row is always added. When index 10 is empty it shows only the textCM suffix.
        ProfileRow row1 = new ProfileRow();
        row1.title = getString(R.string.menuListHeight);
        row1.value = (String)tempList.get(10) + getString(R.string.textCM);
        items.add(row1);

        // Only the value arrays depend on index 2. The reply positions come from
        // maleParamPositions in both cases.
        if (Integer.parseInt((String) tempList.get(2)) == 1) {
            _profileParamResIds = SettingKeys.femaleParamResourceKeys;
        } else {
            _profileParamResIds = SettingKeys.maleParamResourceKeys;
        }
        // Each j loads the string array named by _profileParamResIds[j] and uses the number at
        // reply position maleParamPositions[j] as an index into it. For example, a field of "2"
        // shows the array's third entry; a value outside the array throws.
        for (int j = 0; j < SettingKeys.maleParamPositions.length; j++) {
            String[] profileParam = getResources().getStringArray(_profileParamResIds[j]);

            row1 = new ProfileRow();
            row1.title  =  profileParamTitles[j];
            row1.value = profileParam[Integer.parseInt((String) tempList.get(SettingKeys.maleParamPositions[j]))];
            items.add(row1);
        }

        row1 = new ProfileRow();
        row1.title = getString(R.string.textUserId);
        // The user id row comes from the stored UID preference, not from the reply.
        row1.value =  AppUtils.getStringPreference(getActivity().getApplicationContext(), "PREFS", "UID");
        items.add(row1);

        adapter.notifyDataSetChanged();
        // Called after notifyDataSetChanged so the height helper sees the newly added rows.
        AppUtils.setListViewHeightByChildren(profileList);

        // A field of exactly one space hides the self introduction. Any other value, including an
        // empty string, is shown trimmed.
        if (!((String) tempList.get(9)).equals(" ")) {
            selfIntroduction.setText(((String) tempList.get(9)).trim());
        } else {
            selfIntroduction.setVisibility(View.GONE);
        }

        // Index 17 is the format argument of textMyPoint.
        pointText.setText(getString(R.string.textMyPoint, (String) tempList.get(17)));
    }

    /**
     * One row of the profile list; both strings are already formatted for display.
     */
    static class ProfileRow {
        String title;
        String value;
    }

    /**
     * Declared as an inner class so it can read the fragment's items and getLayoutInflater. Rows
     * are inflated from profile_list_item and reused through the ViewHolder tag.
     */
    public class ListAdapter extends ArrayAdapter {

        public ListAdapter(Context context, int textViewResourceId, List items) {
            super(context, textViewResourceId, items);
        }

        @Override
        public int getCount() {
            // Counts the fragment's items field, which is the list handed to the constructor.
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids follow the row order.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled view already carries its ViewHolder as its tag. A new view is inflated
            // and tagged so later reuse skips the id lookups.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = getLayoutInflater().inflate(R.layout.profile_list_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }

            ProfileRow item = (ProfileRow) getItem(position);
            if (item != null) {
                holder.profileTitle.setText(item.title);
                holder.profileValue.setText(item.value);
            }

            return convertView;
        }

        /**
         * ButterKnife.bind fills both text views from the row view it is given.
         */
        public class ViewHolder {
            @BindView(R.id.profileTitle) TextView profileTitle;
            @BindView(R.id.profileValue) TextView profileValue;

            public ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }
}
