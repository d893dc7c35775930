/*
 * Handles a long press on a downloaded-game row by showing that row's delete strip and wiring its
 * two buttons. Delete removes the APK file, drops the row through the owner's adapter and shows
 * the empty message once no rows remain. Cancel just hides the strip.
 */
package com.bridetra.platform.single.ui.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridetra.platform.single.gameplus.download.GPDownloadItemInput;
import com.bridetra.platform.single.gameplus.manager.DownloadItemManager;
import com.bridetra.platform.single.util.ResourceUtil;

import java.io.File;

class DeleteItemListener implements AdapterView.OnItemLongClickListener{
	
	final DownloadedGamesView owner;
	DeleteItemListener(DownloadedGamesView owner) {
		this.owner = owner;
	}
	
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, final long id) {
		// Keeps the item pressed at press time; its current index is looked up when delete is
		// tapped.
		final GPDownloadItemInput pressedItem = owner.downloadItems.get(position);
		final LinearLayout deleteLayout = (LinearLayout) view
				.findViewById(ResourceUtil
						.getViewId(owner.activity,
								"dk_id_item_flip_delete_linear"));
		TextView deleteButton = (TextView) view.findViewById(ResourceUtil
				.getViewId(owner.activity, "dk_id_item_flip_delete_tv"));
		TextView cancelButton = (TextView) view.findViewById(ResourceUtil
				.getViewId(owner.activity, "dk_id_item_flip_cancel_tv"));

		deleteLayout.setVisibility(View.VISIBLE);

		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				// indexOf returns -1 once the item has left the list, for example after the list
				// was reloaded, and then nothing is deleted.
				int i = owner.downloadItems.indexOf(pressedItem);
				if (i < 0)
				{
					return;
				}
				GPDownloadItemInput deletedItem = owner.downloadItems.get(i);
				String filePath = deletedItem.getFilePath();
				if (!TextUtils.isEmpty(filePath))
				{
					File file = new File(filePath);
					if (file.exists())
					{
						if (file.delete())
						{
							if (owner.adapter != null)
							{
								// The adapter holds owner.downloadItems itself, so removeItem
								// shrinks that list, and the size check right after sees the
								// deletion.
								owner.adapter.removeItem(i);

								if (owner.downloadItems.size() <= 0)
								{
									owner.showErrorMessage("空空如也,快去下载游戏!");
								}

							}
						}
					}
				}
				
				// This runs whether or not a file existed or was deleted, so the download record
				// for the game id is dropped even when the row stays.
				DownloadItemManager.getInstance().deleteDownload(owner.activity, deletedItem.getGameId());
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				deleteLayout.setVisibility(View.GONE);
			}
		});

		// Returning false leaves the long press unconsumed.
		return false;
	}

}
