/*
 * Lists the APK files that GameUpdateManager finds on the device. The search runs on a background
 * thread; back on the UI thread the result is copied into downloadItems and setupList rebuilds the
 * adapter, or the empty message is shown. The adapter, the bind callbacks and DeleteItemListener
 * all work on that one list, and onLowMemory reloads it.
 */
package com.bridetra.platform.single.ui.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.View;

import com.bridetra.platform.single.ads.GameUpdateManager;
import com.bridetra.platform.single.gameplus.download.GPDownloadItemInput;
import com.bridetra.platform.single.util.DateUtils;
import com.bridetra.platform.single.util.ImageLoaderHolder;
import com.bridetra.platform.single.util.ResourceUtil;
import com.bridetra.sdk.download.utils.PackageUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadedGamesView extends FlipListFragment
{
    /**
     * Handed by reference to the adapter, so this class, the adapter and DeleteItemListener change
     * the same list.
     */
    List<GPDownloadItemInput> downloadItems = new ArrayList<GPDownloadItemInput>();

    private DisplayImageOptions imageOptions;

    /**
     * Set to a placeholder in initDisplayOptions, replaced by setupList after each non-empty load,
     * and nulled in onDestroyView. DeleteItemListener and the empty branch below check it for
     * null.
     */
    GameListAdapter adapter;

    public DownloadedGamesView(Activity activity)
    {
        super(activity);
    }

    private void loadDownloadedGames()
    {
        new AsyncTask<Void, Void, List>() {

            @Override
            protected List doInBackground(Void... params)
            {
                List list = GameUpdateManager.getInstance().findLocalApkFiles();

                return list;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void onPostExecute(List uFiles)
            {
                // A null result and an empty one both end in the empty message. Only the empty
                // case also clears the old rows and notifies the adapter so they disappear.
                if (uFiles != null)
                {
                    if (uFiles.size() > 0)
                    {
                        updateLoadingState(true);
                        // Clearing and refilling keeps the same list object, so the references
                        // held by the adapter and DeleteItemListener stay valid.
                        downloadItems.clear();
                        downloadItems.addAll(uFiles);
                        setupList();
                    } else
                    {
                        downloadItems.clear();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                        showErrorMessage("空空如也,快去下载游戏!");
                    }
                } else
                {
                    showErrorMessage("空空如也,快去下载游戏!");
                }

            }

        }.execute();
    }

    public void onLowMemory()
    {
        loadDownloadedGames();
    }

    private void setupList()
    {

        adapter = new GameListAdapter(getActivity());
        adapter.setItems(downloadItems);

        adapter.setOnItemBindListener(new GameListAdapter.OnItemBindListener() {

            @Override
            public void onBindItem(int position, GameListAdapter.ViewHolder holder)
            {

                GPDownloadItemInput game = downloadItems.get(position);

                // Downloaded files have no upgrade notes or running download, so those parts of
                // the row are hidden.
                holder.upgradeInfoLayout.setVisibility(View.GONE);
                holder.downloadProgressBar.setVisibility(View.GONE);

                ImageLoader imageLoader = ImageLoaderHolder.getInstance().getImageLoader();
                if (imageLoader != null)
                {
                    imageLoader.displayImage(game.getIconUrl(),
                            holder.gameIcon, imageOptions,
                            imageLoadingListener);
                }

                holder.gameNameText.setText(game.getGameName());

                holder.describe1Text.setText(game.getDescription());
                holder.describe2Text.setText(DateUtils.formatSize(game.getTotalSize()));

                holder.downloadButton.setTextColor(Color.parseColor("#5bcd78"));
                holder.downloadButton.setBackgroundResource(ResourceUtil
                        .getDrawableId(activity,
                                "dk_btn_download_shape_green"));
                holder.downloadButton.setText("安装");
            }
        });

        // The adapter calls this for throttled clicks on the row's download button, not for long
        // presses. Tapping "安装" therefore opens the system installer on the APK with the
        // package-archive MIME type; the adapter ignores the return value.
        adapter.setOnItemLongClickListener(new GameListAdapter.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(int position, GameListAdapter.ViewHolder holder)
            {
                Intent installIntent = new Intent(Intent.ACTION_VIEW);
                installIntent.setDataAndType(
                        PackageUtil.getUriFromFile(
                                new File(downloadItems.get(position).getFilePath()),
                                installIntent, getActivity()),
                        "application/vnd.android.package-archive");
                getActivity().startActivity(installIntent);

                return false;
            }
        });

        listView.setAdapter(adapter);

        listView.finishRefresh();
        // Row long presses go through the ListView itself, separately from the adapter's own
        // listeners.
        listView.setOnItemLongClickListener(new DeleteItemListener(this));
    }

    @Override
    public View initDisplayOptions()
    {
        super.initDisplayOptions();

        // A placeholder adapter exists before the load starts, so an empty result has something to
        // notify.
        adapter = new GameListAdapter(getActivity());

        loadDownloadedGames();

        return null;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // After this, empty loads and deletions skip adapter updates, while a non-empty load still
        // builds a fresh adapter in setupList.
        adapter = null;
    }
}
