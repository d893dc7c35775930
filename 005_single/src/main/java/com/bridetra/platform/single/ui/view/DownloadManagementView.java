/*
 * Lists finished downloads read from DownloadRepository on a background task, and lets the user
 * install one by tapping it or delete one by long-pressing it. loadDownloadList runs from initView
 * and from every refresh. Its result replaces downloadItems, and setupList then builds a new
 * adapter over that list. The binder, the click handler and DeleteItemLongClickListener all look
 * items up in downloadItems by position.
 */
package com.bridetra.platform.single.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;

import com.bridetra.platform.single.data.DownloadRepository;
import com.bridetra.platform.single.gameplus.download.GPDownloadItemInput;
import com.bridetra.platform.single.util.DateUtil;
import com.bridetra.platform.single.util.ImageLoaderHolder;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.sdk.download.utils.PackageUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadManagementView extends PageView {
    List<GPDownloadItemInput> downloadItems = new ArrayList<GPDownloadItemInput>();
    private DisplayImageOptions imageOptions;

    public DownloadManagementView(Activity context) {
        super(context);
    }

    private void loadDownloadList() {
        // The repository query runs off the main thread. onPostExecute runs on the main thread, so
        // the list and adapter are only changed there.
        new AsyncTask<Void, Void, List>() {
            @Override
            protected List doInBackground(Void... params) {
                return DownloadRepository.getInstance().getDownloadedItems();
            }

            @Override
            protected void onPostExecute(List downloadList) {
                // A null result and an empty list both show the empty hint. Only the empty case
                // also clears the old items and notifies any existing adapter, so stale rows
                // vanish.
                if (downloadList != null) {
                    if (downloadList.size() <= 0) {
                        downloadItems.clear();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        showEmptyHint("空空如也,快去下载游戏!");
                    } else {
                        setListVisible(true);
                        downloadItems.clear();
                        downloadItems.addAll(downloadList);
                        // A new adapter is built on every non-empty load rather than updating the
                        // old one.
                        setupList();
                    }
                } else {
                    showEmptyHint("空空如也,快去下载游戏!");
                }

            }
        }.execute();
    }
    @Override
    public void refresh() {
        loadDownloadList();
    }
    /**
     * Attaches the fresh adapter to the base page's listView, marks loading complete and installs
     * the long-press delete listener again each time.
     */
    private void setupList() {
        adapter = new GameListAdapter(getActivity());
        adapter.setData(downloadItems);
        adapter.setItemBinder(new GameListAdapter.ItemBinder() {
            @Override
            public void bind(int position, GameListAdapter.ItemViewHolder holder) {
                final GPDownloadItemInput downloadItem = downloadItems.get(position);
                // Downloaded rows need no progress or status, so both are hidden and the action
                // button is restyled as an install button.
                holder.progressView.setVisibility(View.GONE);
                holder.statusView.setVisibility(View.GONE);
                ImageLoader imageLoader = ImageLoaderHolder.getInstance().getImageLoader();
                if(imageLoader != null){
                    imageLoader.displayImage(downloadItem.getIconUrl(),
                            holder.iconView, imageOptions, imageLoadingListener);
                }
            	holder.nameText.setText(downloadItem.getName());
            	holder.summaryText.setText(downloadItem.getSummary());
                holder.sizeText.setText(DateUtil.formatSize(downloadItem.getSize()));
                // 把下载按钮改成安装按钮
                holder.actionButton.setTextColor(Color.parseColor("#5bcd78"));
                holder.actionButton.setBackgroundResource(ResourceUtil.getDrawable(context,
                        "dk_btn_download_shape_green"));
                holder.actionButton.setText("安装");
            }
        });
        adapter.setItemClickListener(new GameListAdapter.ItemClickListener() {

            @Override
            public boolean onItemClick(int position, GameListAdapter.ItemViewHolder holder) {
                // Opens the system package installer on the stored file. PackageUtil builds the
                // Uri from the file and is also handed the intent, before the package-archive MIME
                // type is set.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                File file = new File(downloadItems.get(position).getFilePath());
                Uri fileUri = PackageUtil.getUriFromFile(file, intent, getActivity());
                intent.setDataAndType(fileUri,
                                   "application/vnd.android.package-archive");   
                getActivity().startActivity(intent);
                return false;
            }
        });
        listView.setAdapter(adapter);
        listView.onLoadComplete();

        listView.setOnItemLongClickListener(new DeleteItemLongClickListener(this));
    }

    @Override
    public View initView() {
        super.initView();
        // An adapter exists before the first load completes, so the empty branch has something to
        // notify. setupList replaces it once data arrives.
        adapter = new GameListAdapter(getActivity());
        loadDownloadList();
        return null;
    }

    @Override
    public void release() {
        super.release();
        // With the adapter gone, DeleteItemLongClickListener skips row removal after release.
        adapter = null;
    }

}
