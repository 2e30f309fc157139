/*
 * Shows a grid of images loaded from the server, then runs a follow-up step chosen by the typeCd
 * extra. onCreate fetches the image list; when it is not empty, typeCd 1 goes straight to the
 * status dialog, while 2 and 3 request a list of apps and check which are installed. The first
 * missing app gets a dialog whose OK opens its page through targetUrl. If all are installed, the
 * status request is sent with executed set, and that dialog's OK closes the activity. The progress
 * dialog from onCreate stays up through this chain.
 */
package com.dallenix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserListActivity extends AppCompatActivity {
    @BindView(R.id.thumbnailGrid)
    GridView thumbnailGrid;
    private ApiService apiService;
    /**
     * Read from the intent in onCreate. 0 means the extra is missing, and only 1, 2 and 3 lead
     * anywhere other than the error dialog.
     */
    private int typeCd;
    /**
     * The same list the adapter is built over; rows are appended here and the adapter is then
     * notified.
     */
    private final ArrayList<UserListActivity.ThumbnailItem> items = new ArrayList<>();
    /**
     * Set just before the install dialog is shown, and read when its OK button is pressed.
     */
    private String targetUrl;
    private ThumbnailAdapter adapter;

    private void showErrorDialog() {
        AppUtils.dismissProgressDialog();
        AppUtils.showAlertDialog(this, R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
    }

    /**
     * Sends inspectNothing with 1 when executed is true and 0 otherwise. A reply of exactly two
     * fields starting with SUCCESS shows the second field in a non-cancelable dialog whose OK
     * finishes the activity; any other reply ends in the error dialog.
     */
    private void loadStatusDialog(boolean executed) {
        apiService.inspectNothing(executed ? 1 : 0).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable throwable) {
                AppLogger.debugWithTag("onFailure", " Throwable " + throwable);
                showErrorDialog();
            }


            private void onConfirm(DialogInterface dialog, int which) {
                finish();
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Dismisses the loading dialog left open by onCreate or reopened by
                // launchLinkedApp.
                AppUtils.dismissProgressDialog();
                if (response.isSuccessful()) {
                    String body = (String)response.body();
                    ArrayList<String> tab = AppUtils.parseTabList(body);
                    if (tab.size() == 2 && ((String)tab.get(0)).equals("SUCCESS")) {
                        new AlertDialog.Builder(UserListActivity.this)
                                .setMessage(tab.get(1))
                                .setCancelable(false)
                                .setPositiveButton(R.string.dialogOk, (dialog, which) -> onConfirm(dialog, which))
                                .show();
                        return;
                    }

                }
                showErrorDialog();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_list);
        ButterKnife.bind(this);
        // FLAG_SECURE: keep the screen out of screenshots
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        apiService = ((AppController)getApplication()).getApiService();
        this.typeCd = getIntent().getIntExtra("typeCd", 0);
        // Returns before the adapter is set, so the grid stays empty behind the error alert.
        if (this.typeCd == 0) {
            AppUtils.showAlertDialog(this, R.string.dialogError, R.string.dialogErrorMessage, R.string.dialogOk);
            return;
        }
        adapter = new ThumbnailAdapter(this, R.layout.search_thumbnail_item, this.items);
        thumbnailGrid.setAdapter(adapter);
        // inspectImageList's reply does not close this dialog; the follow-up request's reply does.
        AppUtils.showProgressDialog(this, getString(R.string.loadingMessage));
        apiService.inspectImageList().enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable throwable) {
                AppLogger.debugWithTag("onFailure", " Throwable " + throwable);
                showErrorDialog();
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    String body = (String)response.body();
                    // Each row's first cell is an image URL. Empty rows are skipped, and an empty
                    // table is treated as an error.
                    ArrayList<ArrayList<String>> tabList = AppUtils.parseTable(body);
                    if (tabList.size() == 0) {
                        showErrorDialog();
                        return;
                    }
                    // The follow-up request is enqueued first, and the grid is filled later in
                    // this same callback.
                    if (typeCd == 1) {
                        loadStatusDialog(false);
                    } else {
                        launchLinkedApp();
                    }
                    for (ArrayList<String> row : tabList) {
                        if (row.size() > 0) {
                            ThumbnailItem thumb = new ThumbnailItem();
                            thumb.imageUrl = (String)row.get(0);
                            items.add(thumb);
                        }
                    }
                    // Makes the grid query getCount and getView again so the appended items are
                    // drawn.
                    adapter.notifyDataSetChanged();
                    return;
                }

                showErrorDialog();
            }
        });
    }

    /**
     * Type 2 and type 3 pick different transition requests, and type 3 also sends the device id
     * and package name; any other type shows the error dialog. The reply lists one app per row:
     * package name first, an optional message second and an optional URL third.
     */
    private void launchLinkedApp() {
        Call<String> call;
        if (this.typeCd == 2) {
            call = apiService.inspectOtherTransition(1);
        } else if (this.typeCd == 3) {
            call = apiService.inspectSelfTransition(1, AppUtils.getAndroidId(this), getPackageName());
        } else {
            showErrorDialog();
            return;
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable throwable) {
                AppLogger.debugWithTag("onFailure", " Throwable " + throwable);
                showErrorDialog();
            }

            @Override
            public void onResponse(Call call, Response response) {
                AppUtils.dismissProgressDialog();
                if (response.isSuccessful()) {
                    String result = (String)response.body();
                    ArrayList<ArrayList<String>> table = AppUtils.parseTable(result);
                    if (table.size() > 0) {
                        PackageManager pm = getApplicationContext().getPackageManager();
                        boolean executed = false;
                        // Stop at the first listed app that is not installed and offer to open its page
                        for (ArrayList<String> row : table) {
                            try {
                                pm.getApplicationInfo(row.get(0), PackageManager.GET_META_DATA);
                                AppLogger.debug("app found");
                            } catch (PackageManager.NameNotFoundException exc) {
                                if (row.size() > 2 && !((String)row.get(1)).isEmpty()) {
                                    targetUrl = row.get(2);
                                } else {
                                    targetUrl = "market://details?id=" + row.get(0);
                                }
                                executed = true;
                            }
                            // executed turns true only in the not-installed branch. The dialog
                            // shows the row's second cell, or an empty message if the row has a
                            // single cell.
                            if (executed) {
                                new AlertDialog.Builder(UserListActivity.this)
                                        .setMessage(row.size() > 1 ? row.get(1) : "")
                                        .setCancelable(false)
                                        .setPositiveButton(R.string.dialogOk, (dialog, which) -> onConfirm(dialog, which))
                                        .show();
                                break;
                            }
                        }
                        // Every listed app is installed, so the loading dialog is reopened and
                        // executed is reported as true. An empty table skips the loop and this
                        // branch, leaving no dialog up.
                        if (!executed) {
                            AppUtils.showProgressDialog(UserListActivity.this, getString(R.string.loadingMessage));
                            loadStatusDialog(true);
                        }
                    }
                } else {
                    showErrorDialog();
                }
            }

            // Opens targetUrl with ACTION_VIEW through whichever app handles it; this activity
            // stays open.
            private void onConfirm(DialogInterface dialog, int which) {
                startActivity((new Intent("android.intent.action.VIEW")).setData(Uri.parse(targetUrl)));
            }
        });
    }

    /**
     * Data for one grid cell: the image URL taken from the first cell of a server row.
     */
    static class ThumbnailItem {
        public String imageUrl;
    }

    /**
     * Adapter over the activity's items list; Picasso fills each cell's ImageView from the item's
     * URL.
     */
    class ThumbnailAdapter extends ArrayAdapter {
        ThumbnailAdapter(Context context, int resource, List objects) {
            super(context, resource, objects);
        }

        @Override
        public int getCount() {
            // Reads the outer items list directly, which is the same list handed to the super
            // constructor.
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            UserListActivity.ThumbnailAdapter.ViewHolder holder;
            // A recycled cell carries its ViewHolder as the view tag, so its ImageView is not
            // looked up again.
            if (convertView != null) {
                holder = (UserListActivity.ThumbnailAdapter.ViewHolder)convertView.getTag();
            } else {
                convertView = getLayoutInflater().inflate(R.layout.search_thumbnail_item, parent, false);
                holder = new UserListActivity.ThumbnailAdapter.ViewHolder(convertView);
                convertView.setTag(holder);
            }

            UserListActivity.ThumbnailItem data = (UserListActivity.ThumbnailItem)getItem(position);
            if (data != null) {
                holder.thumbnail.setVisibility(View.VISIBLE);
                // Picasso loads the image asynchronously into this ImageView, replacing any
                // earlier request for the same recycled view.
                Picasso.get().load(data.imageUrl).into(holder.thumbnail);
            }

            return convertView;
        }

        /**
         * Holds the cell's ImageView, which ButterKnife binds in the constructor.
         */
        public class ViewHolder {
            @BindView(R.id.thumbnail)
            ImageView thumbnail;

            public ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }
}
