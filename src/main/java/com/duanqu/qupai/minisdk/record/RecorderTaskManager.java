/*
 * Keeps the list of recorder tasks still running and turns each task's status changes into calls
 * on one OnCompletionListener. addRecorderTask registers a task together with its status callback.
 * A task leaves the list on any status change, and onCompletion fires whenever that leaves the
 * list empty.
 */
package com.duanqu.qupai.minisdk.record;

import com.duanqu.qupai.recorder.RecorderTask;

import java.util.ArrayList;

public class RecorderTaskManager
{
	public static final String		TAG	= "RecorderTaskManager";

	private ArrayList<RecorderTask>	_RecorderTaskList;

	private OnCompletionListener	_OnCompletionListener;

	{
		_RecorderTaskList = new ArrayList<RecorderTask>();
	}

	public interface OnCompletionListener
	{
		static final int	ERROR_NOMEM	= 1;

		void onRecorderTaskError(RecorderTask task, int errorCode);

		void onCompletion(RecorderTaskManager recorderTaskManager);

		void onRecorderTaskCompletion(RecorderTask task);
	}

	public void setOnCompletionListener(OnCompletionListener onCompletionListener)
	{
		this._OnCompletionListener = onCompletionListener;
	}

	public RecorderTask addRecorderTask()
	{
		RecorderTask task = new RecorderTask();
		// Every status removes the task; statuses other than 4 and -12 are not forwarded, yet can
		// still trigger onCompletion when the list becomes empty.
		task.setFeedbackListener(new RecorderTask.OnFeedbackListener()
		{

			@Override
			public void OnStatusChange(RecorderTask task, int status)
			{
				_RecorderTaskList.remove(task);
				// 4: task finished, -12: write error
				if(status == 4)
				{
					task.stop();
					task.dispose();
					_OnCompletionListener.onRecorderTaskCompletion(task);
				}else if(status == -12){
					_OnCompletionListener.onRecorderTaskError(task, OnCompletionListener.ERROR_NOMEM);
				}
				if(_RecorderTaskList.size() == 0)
				{
					_OnCompletionListener.onCompletion(RecorderTaskManager.this);
				}

			}

			@Override
			public void OnNetworkBandwidth(RecorderTask task, int bandwidth)
			{
			}
		});
		_RecorderTaskList.add(task);
		return task;
	}

	public RecorderTask getLastRecorderTask()
	{

		if(_RecorderTaskList.isEmpty())
		{
			return null;
		}
		else
		{
			return _RecorderTaskList.get(_RecorderTaskList.size() - 1);
		}

	}

	/**
	 * Returns early only when the list is empty; otherwise the given task is disposed whether or
	 * not it is in the list.
	 */
	public void removeRecorderTask(RecorderTask recorderTask)
	{
		int count = _RecorderTaskList.size();
		if(count == 0)
			return;
		recorderTask.dispose();
		_RecorderTaskList.remove(recorderTask);
	}

	public void removeLastRecorderTask()
	{
		int count = _RecorderTaskList.size();
		if(count == 0)
			return;
		RecorderTask task = _RecorderTaskList.get(count - 1);
		task.dispose();
		_RecorderTaskList.remove(task);
	}

	public boolean isCompleted()
	{
		return _RecorderTaskList.size() == 0;
	}

	public void join()
	{
		if(!_RecorderTaskList.isEmpty())
		{
			for(RecorderTask task : _RecorderTaskList)
			{
				task.stop();
			}
		}
	}

	/**
	 * Disposes each task but leaves it listed, so isCompleted stays false afterwards.
	 */
	public void release()
	{
		if(!_RecorderTaskList.isEmpty())
		{
			for(RecorderTask task : _RecorderTaskList)
			{
				task.dispose();
			}
		}
	}
}
