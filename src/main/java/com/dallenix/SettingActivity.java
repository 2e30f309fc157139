/*
 * Hosts the settings screens in R.id.container and gives its fragments a shared header with title,
 * back and close buttons, plus error and profile dialogs that they reach by casting their
 * activity. On first creation it shows BasicProfileFragment when the intent extra "mode" is
 * "regist" and SettingFragment otherwise. Back pops the fragment back stack, or when that stack is
 * empty returns to MainActivity, as the close button always does.
 */
package com.dallenix;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

public class SettingActivity extends AppCompatActivity {
    @BindView
            (R.id.btnBack)
    ImageView btnBack;
    @BindView
            (R.id.btnClose)
    ImageView btnClose;

    @BindView
            (R.id.headerTitle)
    TextView headerTitle;

    /**
     * Positive-button handler of the dialog from showMakeProfileDialog; the replace is not added
     * to the back stack.
     */
    private void openBasicProfile(DialogInterface dialogInterface, int id) {

        BasicProfileFragment basicProfileFragment = new BasicProfileFragment();

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.container, basicProfileFragment);
        fragmentTransaction.commit();
    }

    @OnClick
            (R.id.btnBack)
    public void clickBtnBack() {
        // With nothing left on the back stack, back leaves this activity for MainActivity instead
        // of popping.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            startActivity(new Intent(SettingActivity.this, MainActivity.class));
            SettingActivity.this.finish();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }
    @OnClick
            (R.id.btnClose)
    public void clickBtnClose() {
        startActivity(new Intent(SettingActivity.this, MainActivity.class));
        SettingActivity.this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        ButterKnife.bind(this);
        // FLAG_SECURE stops screenshots and hides the window's contents in the recent-apps view.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        String mode = this.getIntent().getStringExtra("mode");

        // Only on first creation: after recreation the fragment manager restores the container's
        // fragment, and replacing it here would discard the restored screen.
        if (savedInstanceState == null) {
            Fragment fragment = ((mode != null) && mode.equals("regist")) ? new BasicProfileFragment() : new SettingFragment() ;
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    /**
     * Resets the color to black1 each time, so a color set through setHeaderTitleWithColor does
     * not carry over.
     */
    public void setHeaderTitle(String title) {
        headerTitle.setTextColor(ContextCompat.getColor(this, R.color.black1));
        headerTitle.setText(title);
    }

    public void setHeaderTitleWithColor(String title, int colorResId) {
        headerTitle.setTextColor(colorResId);
        headerTitle.setText(title);
    }

    public void setBackButtonVisible(boolean visible) {
        btnBack.setVisibility((visible) ? View.VISIBLE : View.GONE);
    }

    public void showErrorDialog() {
        // Dismisses any progress dialog first so it is not left open over the error alert.
        AppUtils.dismissProgressDialog();
        AppUtils.showAlertDialog(SettingActivity.this, R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
    }

    public void showMakeProfileDialog() {
        // The negative button has no listener, so tapping it only closes the dialog.
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.dialogMessage21))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.dialogMakeProfile), (dialogInterface, i) -> this.openBasicProfile(dialogInterface, i))
                .setNegativeButton(getString(R.string.dialogCancel), null)
                .show();

    }
}
