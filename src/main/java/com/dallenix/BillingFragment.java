package com.dallenix;

import androidx.fragment.app.Fragment;

public class BillingFragment extends Fragment {
    void loadPoints() {
    }

    void loadItems() {
    }
}
