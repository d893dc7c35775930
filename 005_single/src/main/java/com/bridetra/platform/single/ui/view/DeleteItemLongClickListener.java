/*
 * Long-pressing a row in the downloads list reveals that row's delete and cancel strip. Delete
 * removes the downloaded file, the row and the download task; Cancel hides the strip again.
 * Everything is reached through the DownloadManagementView the listener was built with.
 */
package com.bridetra.platform.single.ui.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridetra.platform.single.gameplus.task.DownloadTaskManager;
import com.bridetra.platform.single.gameplus.download.GPDownloadItemInput;
import com.bridetra.platform.single.util.ResourceUtil;

import java.io.File;

class DeleteItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final DownloadManagementView outer;

    DeleteItemLongClickListener(DownloadManagementView dManagementview) {
        super();
        outer = dManagementview;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
            final int position, long arg3) {
        // The three views are looked up inside the pressed row, so each row carries its own strip
        // and its button listeners are rebound on every long press.
        final LinearLayout deletelayout = (LinearLayout) arg1
                .findViewById(ResourceUtil.getId(outer.context,
                        "dk_id_item_flip_delete_linear"));
        TextView delete = (TextView) arg1.findViewById(ResourceUtil.getId(
                outer.context, "dk_id_item_flip_delete_tv"));
        TextView cancel = (TextView) arg1.findViewById(ResourceUtil.getId(
                outer.context, "dk_id_item_flip_cancel_tv"));

        deletelayout.setVisibility(View.VISIBLE);
        delete.setOnClickListener(new View.OnClickListener() {
            final int itemPosition;
            final GPDownloadItemInput itemInput;

            {
                itemPosition = position;
                // The item is captured at long-press time instead of relying on the position
                // later. Rows can be removed before Delete is tapped, and the old position would
                // then point at another item.
                itemInput = outer.downloadItems.get(position);
            }

            @Override
            public void onClick(View v) {

                // Looking the item up again gives its current index. A result of -1 means it was
                // already removed, and the click then does nothing.
                int currentPosition = outer.downloadItems.indexOf(itemInput);
                if (currentPosition < 0) {
                    return;
                }
                String apkPath = itemInput.getFilePath();
                if (!TextUtils.isEmpty(apkPath)) {
                    File file = new File(apkPath);
                    if (file.exists()) {
                        // The row disappears only when the file existed and was deleted. The
                        // download task below is removed either way.
                        if (file.delete()) {
                            if (outer.adapter != null) {
                                outer.adapter.removeItem(currentPosition);
                                if (outer.downloadItems.size() <= 0) {
                                    // When the last row goes, the empty hint replaces the list.
                                    outer.showEmptyHint(
                                            "空空如也,快去下载游戏!");
                                }
                            }
                        }
                    }
                }
                DownloadTaskManager.getInstance().removeTask(
                        outer.context,
                        itemInput.getDownloadId());

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
        	final  LinearLayout deletelayoutCopy;
            {
            	deletelayoutCopy=deletelayout;
            }

            @Override
            public void onClick(View v) {
                deletelayoutCopy.setVisibility(View.GONE);
            }
        });

        return false;
    }
}
