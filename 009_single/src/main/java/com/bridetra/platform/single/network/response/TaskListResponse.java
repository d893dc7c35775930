/*
 * Response that carries a list of RecommendMeta tasks on top of BaseResponse; the list stays null
 * until setTasks runs.
 */
package com.bridetra.platform.single.network.response;

import com.bridetra.platform.single.item.RecommendMeta;
import java.util.List;

public class TaskListResponse extends BaseResponse
{

	private List<RecommendMeta>	tasks;

	public List<RecommendMeta> getTasks() {
		return tasks;
	}

	public void setTasks(List<RecommendMeta> tasks) {
		this.tasks = tasks;
	}

   
}
