/*
 * Handles broadcasts from the push service by their intent action. Only bind feedback leads to
 * work: the receiver then registers push tags, made of a fixed tag plus the stored "mAppid"
 * preference when that value is not empty. Message and notification-click actions produce no
 * effect.
 */
package com.bridetra.platform.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushManager;
import com.bridetra.platform.util.PrefsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送消息 BroadcastReceiver
 *
 */
public class PushMessageReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.baidu.android.pushservice.action.MESSAGE")) {

			intent.getExtras().getString("message_string");

		} else if (intent.getAction().equals("com.baidu.android.pushservice.action.RECEIVE")) {
			
			String method = intent.getStringExtra("method");
			int errorCode = intent
					.getIntExtra("error_msg", 0);
			String content = "";
			if (intent.getByteArrayExtra("content") != null) {
				content = new String(
						intent.getByteArrayExtra("content"));

			}

			// Tags are registered on every bind feedback. For example, with "mAppid" stored as
			// "abc" the list sent is the fixed tag followed by "abc", and with an empty stored
			// value only the fixed tag is sent.
			if (method.equals("method_bind")) {// 调用bind之后的反馈

				List<String> tags = new ArrayList<String>();
						
				tags.add("1.2.0");
				
				String baiduTag = PrefsManager.getInstance(context).getString("mAppid");

				if(!"".equals(baiduTag))
					tags.add(baiduTag);


				PushManager.setTags(context,tags);
				
				
			}

		} else if (intent.getAction().equals(
				"com.baidu.android.pushservice.action.notification.CLICK")) {
			// 通知点击无需处理
		}
	}
}
