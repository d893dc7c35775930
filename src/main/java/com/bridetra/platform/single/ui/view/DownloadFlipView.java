/*
 * Shows the APKs that PackageStateManager reports as downloaded. It loads them on a background
 * thread, then binds them into a FlipListAdapter held in the inherited state field. downloadItems
 * is the shared list that the row binder, both long-click handlers and the delete action index by
 * position, so it must stay in step with the adapter's rows. initDisplayOptions starts the first
 * load and onRefresh repeats it. Long-pressing through the adapter opens the installer, while the
 * list view's long-press reveals that row's delete and cancel controls.
 */
package com.bridetra.platform.single.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridetra.platform.single.gameplus.manager.DownloadItemManager;
import com.bridetra.platform.single.gameplus.download.GPDownloadItemInput;
import com.bridetra.platform.single.launch2.PackageStateManager;
import com.bridetra.platform.single.util.DateUtils;
import com.bridetra.platform.single.util.ImageLoaderHolder;
import com.bridetra.platform.single.util.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理
 */
public class DownloadFlipView extends FlipListFragment {

    /**
     * Backing list for the rows. It is cleared and refilled on each load, and every position
     * handed to the binder or a long-click listener is looked up in it directly.
     */
    List<GPDownloadItemInput> downloadItems = new ArrayList<GPDownloadItemInput>();

    private DisplayImageOptions imageOptions;

    public DownloadFlipView(Activity activity) {
        super(activity);
    }

    /**
     * Queries PackageStateManager off the main thread and passes the result to showList in
     * onPostExecute, which runs on the main thread, so the adapter and list view are only touched
     * there. Calls made close together each start their own task, and whichever finishes last
     * decides the shown list.
     */
    private void loadDownloadList() {
        new AsyncTask<Void, Void, List>() {
            @Override
            protected List doInBackground(Void... params) {
                return loadList(params);
            }

            protected List loadList(Void... params) {
                return PackageStateManager.getInstance().listDownloadedApks();
            }

            @Override
            protected void onPostExecute(List result) {
                showList(result);
            }

            // A null result and an empty one both end in the same empty message. Only a non-empty
            // result replaces the rows and rebuilds the adapter.
            protected void showList(List list) {
                if (list != null) {
                    // An empty result clears the existing rows and shows the empty message; state
                    // is notified only while it still exists.
                    if (list.size() <= 0) {
                        downloadItems.clear();
                        if (state != null) {
                            state.notifyDataSetChanged();
                        }
                        showErrorMessage("空空如也,快去下载游戏!");
                    } else {
                        updateLoadingState(true);
                        // Clearing before addAll makes each load replace the rows instead of
                        // appending, so refreshing three files still shows three rows.
                        downloadItems.clear();
                        downloadItems.addAll(list);
                        setupAdapter();
                    }
                } else {
                    showErrorMessage("空空如也,快去下载游戏!");
                }
            }
        }.execute();
    }

    @Override
    public void onRefresh() {
        loadDownloadList();
    }

    private void setupAdapter() {
        // A fresh adapter is created and attached on every non-empty load, replacing the
        // placeholder from initDisplayOptions, and the binder and listeners are set on it each
        // time.
        state = new FlipListAdapter(getActivity());
        state.setItems(downloadItems);
        state.setBinder(new FlipListAdapter.ItemBinder() {
            @Override
            public void bindItem(int position, FlipListAdapter.ViewHolder viewHolder) {
                GPDownloadItemInput info = downloadItems.get(position);
                // Rows here have no upgrade or progress state, so both parts are hidden at every
                // position.
                viewHolder.upgradeLayout.setVisibility(View.GONE);
                viewHolder.progressBar.setVisibility(View.GONE);
                ImageLoader imageLoader = ImageLoaderHolder.getInstance().getImageLoader();
                if (imageLoader != null) {
                    imageLoader.displayImage(info.getIconUrl(),
                            viewHolder.iconView,
                            imageOptions, imageLoadingListener);
                }

                viewHolder.gameNameText.setText(info.getGameName());
                viewHolder.describeText1.setText(info.getDescription());
                viewHolder.describeText2.setText(DateUtils.formatDate(info.getDownloadTime()));

                viewHolder.downloadButton.setTextColor(Color.parseColor("#5bcd78"));
                viewHolder.downloadButton.setBackgroundResource(R.getDrawable(activity, "dk_btn_download_shape_green"));
                viewHolder.downloadButton.setText("安装");
            }
        });

        // Asks the system to open the item's file with the package-archive MIME type, which starts
        // the install flow for that APK.
        state.setLongClickListener(new FlipListAdapter.ItemLongClickListener() {
            @Override
            public boolean onItemLongClick(int position, FlipListAdapter.ViewHolder view) {

                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(
                        Uri.fromFile(new File(downloadItems.get(position).getFilePath())),
                        "application/vnd.android.package-archive");
                getActivity().startActivity(install);
                return false;
            }
        });
        listView.setAdapter(state);
        listView.onRefreshComplete();
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    final int position, long id) {
                
                // The pressed row's delete and cancel controls are revealed. The item is captured
                // as an object, so the delete tap can find its current position later.
                final LinearLayout layout = (LinearLayout) view.findViewById(R.getId(activity, "dk_id_item_flip_delete_linear"));
                TextView deleteText = (TextView) view.findViewById(R.getId(activity, "dk_id_item_flip_delete_tv"));
                TextView cancelText = (TextView) view.findViewById(R.getId(activity, "dk_id_item_flip_cancel_tv"));
                layout.setVisibility(View.VISIBLE);
                final GPDownloadItemInput maDownloadItemInput = downloadItems.get(position);

                deleteText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is looked up again because rows may have been removed or
                        // the list reloaded since the controls appeared. An item no longer in
                        // downloadItems gives -1, and the tap then does nothing.
                        int index = downloadItems.indexOf(maDownloadItemInput);
                        if (index < 0) {
                            return;
                        }
                        String path = maDownloadItemInput.getFilePath();

                        // The row is removed only when the path is non-empty, the file exists and
                        // File.delete returns true; otherwise the row stays.
                        if (!TextUtils.isEmpty(path)) {
                            File file = new File(path);
                            if (file.exists()) {
                                boolean deleted = file.delete();
                                if (deleted && state != null) {
                                    state.removeItem(index);
                                    if (downloadItems.size() <= 0) {
                                        showErrorMessage("空空如也,快去下载游戏!");
                                    }
                                }
                            }
                        }

                        // This runs for any item still in the list, whether or not a file was
                        // deleted. For example, an item with an empty path keeps its row but still
                        // has its game id passed to DownloadItemManager.
                        DownloadItemManager.getInstance().deleteDownload(activity,
                                maDownloadItemInput.getGameId());
                    }
                });

                cancelText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        layout.setVisibility(View.GONE);
                    }
                });

                return false;
            }
        });
    }

    /**
     * Creates a placeholder adapter so state is non-null while the first load runs, which lets an
     * empty first result call notifyDataSetChanged. It then starts that load and returns null
     * rather than a view.
     */
    @Override
    public View initDisplayOptions() {
        super.initDisplayOptions();
        state = new FlipListAdapter(getActivity());
        loadDownloadList();
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With state cleared, the null checks in showList and the delete handler skip adapter
        // calls once the view is gone.
        state = null;
    }

}
