package com.dallenix;

import androidx.fragment.app.Fragment;

public class ArticleFragment extends Fragment {
}
