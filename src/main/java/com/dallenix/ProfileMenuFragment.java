/*
 * Shows a fixed four-row profile menu inside the SettingActivity. Tapping a row replaces the
 * shared container with one of four profile screens and pushes the change onto the back stack.
 * onCreateView binds the views, sets the activity header, reads the stored open setting and then
 * attaches the adapter. The stored setting is shown as text on the third row. onDestroyView
 * releases the bindings.
 */
package com.dallenix;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindArray;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;
import butterknife.Unbinder;

public class ProfileMenuFragment extends Fragment {
  @BindView(R.id.listView) ListView listView;
  /**
   * The stored open setting is used as an index into this array, so that value must lie within the
   * array's bounds or rendering row 2 fails.
   */
  @BindArray(R.array.profileOpenCds) String[] profileOpenCds;

  private Unbinder unbinder;

  /**
   * Set on each onCreateView. Returning through the back stack recreates the view, so a changed
   * setting is re-read then.
   */
  private int profileOpenSetting;

  /**
   * Positions 0 to 3 match the rows that getView draws. Any other position leaves the transaction
   * null and does nothing.
   */
  @OnItemClick(R.id.listView)
  public void clickListItem(int position) {
    FragmentTransaction fragmentTransaction = null;
    Fragment toFragment = null;
    switch (position) {
      case 0 :
        fragmentTransaction = getParentFragmentManager().beginTransaction();
        toFragment = new BasicProfileFragment();
        break;
      case 1 :
        fragmentTransaction = getParentFragmentManager().beginTransaction();
        toFragment = new DetailedProfileFragment();
        break;
      case 2 :
        fragmentTransaction = getParentFragmentManager().beginTransaction();
        toFragment = new ProfileOpenSettingFragment();
        break;
      case 3 :
        fragmentTransaction = getParentFragmentManager().beginTransaction();
        toFragment = new MyProfileFragment();
        break;
    }
    if (fragmentTransaction != null) {
      // The parent fragment manager replaces R.id.container. addToBackStack(null) makes the back
      // button return to this menu.
      fragmentTransaction.replace(R.id.container, toFragment);
      fragmentTransaction.addToBackStack(null);
      fragmentTransaction.commit();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view =  inflater.inflate(R.layout.setting_fragment, container, false);
    unbinder = ButterKnife.bind(this, view);

    // When getActivity() returns null, the view is returned without an adapter, so the list shows no rows.
    if (getActivity() == null) {
      return view;
    }

    ((SettingActivity) getActivity()).setHeaderTitle(getString(R.string.headerMyProfile));
    ((SettingActivity) getActivity()).setBackButtonVisible(true);

    // Reads the "PROFILE_OPEN" int from the "PREFS" store; for example, 1 makes row 2 show
    // profileOpenCds[1].
    profileOpenSetting = AppUtils.getIntPreference(getActivity().getApplicationContext(), "PREFS", "PROFILE_OPEN");

    listView.setAdapter(new ListAdapter());

    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    unbinder.unbind();
  }

  /**
   * The class is inner (non-static) so it can read the fragment's profileOpenCds,
   * profileOpenSetting and layout inflater.
   */
  public class ListAdapter extends BaseAdapter {

    public class ViewHolder {
      @BindView(R.id.icon) ImageView icon;
      @BindView(R.id.title) TextView title;
      @BindView(R.id.content) TextView content;

      public ViewHolder(View view) {
        ButterKnife.bind(this, view);
      }
    }

    @Override
    public int getCount() { return 4; }

    @Override
    public Object getItem(int position) {
      return position;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
      ViewHolder holder;

      // A recycled row already carries its holder in the tag, so no new lookup is needed.
      if (convertView != null) {
        holder = (ViewHolder) convertView.getTag();
      } else {
        convertView = getLayoutInflater().inflate(R.layout.view_setting, parent, false);
        holder = new ViewHolder(convertView);
        convertView.setTag(holder);
      }

      // Icon and content are reset on every call because recycled rows keep the previous row's
      // values. Without the clear, row 2's setting text could appear on another row.
      holder.icon.setImageResource(R.drawable.ic_myprof);
      holder.content.setText("");

      switch (i) {
        case 0 : {
          holder.title.setText(R.string.menuListBasicProfile);
          break;
        }
        case 1 : {
          holder.title.setText(R.string.menuListDetailedProfile);
          break;
        }
        case 2 : {
          holder.title.setText(R.string.menuListProfileOpenSetting);
          holder.content.setText(profileOpenCds[profileOpenSetting]);
          break;
        }
        case 3 : {
          holder.title.setText(R.string.menuListViewProfile);
          break;
        }
      }
      return convertView;
    }
  }
}
