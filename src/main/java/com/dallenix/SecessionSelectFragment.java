/*
 * Loads the withdrawal reasons from the API, shows one radio button per reason, and on confirm
 * hands the chosen reason id to a SecessionFragment that replaces this fragment in R.id.container.
 * Radio button ids also serve as positions: addReasonOptions gives each button the index of its
 * reason in reasonIds, the checked-change listener copies that id into selectedIndex, and
 * clickBtnSecession reads reasonIds at that index. A reply whose first row starts with "FAILED"
 * shows that row's second field as an error message instead of options.
 */
package com.dallenix;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SecessionSelectFragment extends Fragment {
    private Unbinder unbinder;

    @BindView
            (R.id.radioGroup)
    RadioGroup radioGroup;

    /**
     * Starts at 0, which matches the radioGroup.check(0) issued after the options load.
     */
    private int selectedIndex = 0;
    /**
     * Holds the reason ids parsed from the first column, in button order, so position i belongs to
     * the button whose id is i.
     */
    private final List reasonIds = new ArrayList<>();

    /**
     * index is the checked button's id, which addReasonOptions sets to its position in reasonIds.
     */
    private void onReasonChanged(RadioGroup group, int index) {
        this.selectedIndex = index;
    }

    private void addReasonOptions(ArrayList secessionReasons) {
        if (getActivity() == null) {
            return;
        }

        // Each row gives the numeric reason id in column 0 and the label in column 1; empty rows
        // are skipped and take no index, which keeps the button ids contiguous.
        int length = secessionReasons.size();
        for (int i = 0; i < length; ++i) {
            ArrayList secessionReason = (ArrayList) secessionReasons.get(i);
            if (secessionReason.isEmpty()) {
                continue;
            }

            this.reasonIds.add(Integer.valueOf((String) secessionReason.get(0)));
            RadioButton button = new RadioButton(getActivity());
            // Example: rows [["3","A"], [], ["7","B"]] give reasonIds [3, 7] and buttons with ids
            // 0 and 1.
            button.setId(this.reasonIds.size() - 1);
            button.setText((CharSequence) secessionReason.get(1));
            button.setTextColor(ContextCompat.getColor(getActivity(), R.color.black1));
            this.radioGroup.addView(button);
        }

        // Checking id 0 selects the first button and fires the listener, which sets selectedIndex
        // to 0.
        this.radioGroup.check(0);
    }

    @OnClick
            (R.id.btnSecession)
    public void clickBtnSecession() {
        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
        Fragment fragment = new SecessionFragment();

        Bundle bundle = new Bundle();
        // Until reasons have loaded there is no reason to send, and the tap does nothing.
        if (this.reasonIds.isEmpty()) {
            return;
        }
        // Example: with reasonIds [3, 7] and the second button checked, selectedIndex is 1 and 7
        // is passed as "reasonId".
        int reasonId = (Integer) this.reasonIds.get(this.selectedIndex);
        bundle.putInt("reasonId", reasonId);
        fragment.setArguments(bundle);

        // The replace is not added to the back stack here.
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.secession_select_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);
        if (getActivity() == null) {
            return view;
        }

        ApiService apiService = ((AppController) getActivity().getApplication()).getApiService();

        ((SettingActivity) getActivity()).setHeaderTitle(getString(R.string.headerSecession));
        ((SettingActivity) getActivity()).setBackButtonVisible(true);

        // The listener is attached before the request is sent, so the check(0) made after a reply
        // is recorded in selectedIndex.
        this.radioGroup.setOnCheckedChangeListener((group, index) -> this.onReasonChanged(group, index));

        AppUtils.showProgressDialog(getActivity(), getString(R.string.loadingMessage));

        // The request carries the stored one-time key, and its reply is handled asynchronously in
        // the callback below.
        Call apiCall = apiService.getSecessionOptions(AppUtils.getStringPreference(getActivity().getApplicationContext(), "PREFS", "ONETIME_KEY"));
        apiCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                AppLogger.debugWithTag("onFailure", " Throwable " + t);
                AppUtils.dismissProgressDialog();
                if (getActivity() == null) {
                    return;
                }
                ((SettingActivity) getActivity()).showErrorDialog();
            }

            @Override
            public void onResponse(Call call, Response response) {
                AppUtils.dismissProgressDialog();

                if (getActivity() == null) {
                    return;
                }

                if (response.isSuccessful()) {
                    ArrayList strResponse = AppUtils.parseTable((String) response.body());
                    // Options are built unless the first field of the first row is "FAILED"; an
                    // empty reply or an empty first row also goes to addReasonOptions, which adds
                    // no button for such rows.
                    if (strResponse.isEmpty() || ((ArrayList) strResponse.get(0)).isEmpty() || !((String) ((ArrayList) strResponse.get(0)).get(0)).equals("FAILED")) {
                        addReasonOptions(strResponse);
                    } else {
                        AppUtils.showMessageDialog(getActivity(), R.string.dialogError, (String) ((ArrayList) strResponse.get(0)).get(1), R.string.dialogOk);
                    }
                } else {
                    ((SettingActivity) getActivity()).showErrorDialog();
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }
}
