package com.dallenix;

import androidx.fragment.app.Fragment;

public class BasicProfileFragment extends Fragment {
}
