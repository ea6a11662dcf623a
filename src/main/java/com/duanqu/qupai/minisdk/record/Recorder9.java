/*
 * Runs one recording session at a time. startRecord builds a RecorderTask through
 * RecorderTaskManager and attaches writers to it: a VideoWriter on the video source, a
 * PacketWriter in the MediaCodecRecorder when MediaCodec mode is on, and an AudioWriter on the
 * audio capture. It then starts every source on one shared start time. stopRecord stops the
 * sources, ends each writer's stream and records the clip length. Progress and limit events come
 * from the video source's progress listener, pass through a Handler and reach OnFeedbackListener
 * on that Handler's thread, while task completion and errors come back through the task manager.
 */
package com.duanqu.qupai.minisdk.record;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;

import com.duanqu.qupai.camera.MediaCodecRecorder;
import com.duanqu.qupai.camera.VideoSource;
import com.duanqu.qupai.media.AudioCapture;
import com.duanqu.qupai.media.ColorRange;
import com.duanqu.qupai.minisdk.RecorderInterface;
import com.duanqu.qupai.minisdk.util.DebugUtil;
import com.duanqu.qupai.quirks.Quirk;
import com.duanqu.qupai.quirks.QuirksStorage;
import com.duanqu.qupai.recorder.AudioWriter;
import com.duanqu.qupai.recorder.PacketWriter;
import com.duanqu.qupai.recorder.RecorderTask;
import com.duanqu.qupai.recorder.VideoWriter;
import com.duanqu.qupai.utils.ProgressIndicator;

import java.util.concurrent.TimeUnit;

public class Recorder9
{
	public static final String	TAG					=
		                                                    "Recorder9";

    /**
     * Used only when mIsMediaCodec is true; then it, not the video source, is started and stopped,
     * and it supplies the clip duration.
     */
    MediaCodecRecorder          mRecorder           = null;
    private boolean             mIsMediaCodec       = false;
    private boolean             mNeedRotation       = true;

	/**
	 * Message codes posted to _Handler and dispatched in _StateCallback.
	 */
	private static final int	WHAT_VIDEO_PROGRESS	=
		                                                    1;
	private static final int	WHAT_RECORDER_DURATION_LIMIT
		                                                =
		                                                    2;
	private static final int	WHAT_RECORDER_ERROR	=
		                                                    4;

	public enum State
	{
		IDLE, STARTED
	}

	public interface OnFeedbackListener
	{
		void OnRecorderTaskCompletion(Recorder9 recorder,
			RecorderTask task);

		void OnCompletion(Recorder9 recorder);

		void onError(Recorder9 recorder, Throwable error);

		void onProgress(Recorder9 recorder, long progress);

		void onLimitReached(Recorder9 recorder, long duration);
	}

	private VideoSource				_VideoSource;
	private AudioCapture			_AudioSource;

	private String					_OutputPath;
	/**
	 * Given to the video source in assemblePreviewRecorder; it only posts messages, so the
	 * listener is called on _Handler's thread rather than the source's; the duration travels in
	 * arg1 as an int.
	 */
	private ProgressIndicator.ProgressListener mRecordProgressListener			= new ProgressIndicator.ProgressListener()
	{

		@Override
		public void onProgress(long duration)
		{
			_Handler.obtainMessage(WHAT_VIDEO_PROGRESS,
				(int) duration, 0).sendToTarget();
		}

		@Override
		public void onLimitReached()
		{
			_Handler.obtainMessage(
				WHAT_RECORDER_DURATION_LIMIT)
				.sendToTarget();
		}
	};

	private OnFeedbackListener		_FeedbackListener;
	private State					_State				=
		                                                    State.IDLE;

	private int						_Rotation			= 0;

	private long					_DurationLimit;

	private long					_ClipDuration;

	public void setFeedbackListener(OnFeedbackListener
		onFeedbackListener)
	{
		_FeedbackListener = onFeedbackListener;
	}

	public void setVideoSource(VideoSource videoSource)
	{
		_VideoSource = videoSource;
	}

	public void setAudioSource(AudioCapture audioSource)
	{
		_AudioSource = audioSource;
	}

	/**
	 * Forwards task-manager events without a null check, so setFeedbackListener must be called
	 * before any task reports; task errors reach onError with a null Throwable and the error code
	 * is not passed on.
	 */
	private RecorderTaskManager.OnCompletionListener _RecorderTaskCompletionListener
		                                           =
		                                                   new RecorderTaskManager.OnCompletionListener()
		                                                   {

			                                               @Override
			                                               public void onCompletion(
				                                               RecorderTaskManager recorderTaskManager)
			                                               {
				                                               _FeedbackListener
					                                               .OnCompletion(Recorder9.this);
			                                               }

			                                               @Override
			                                               public void onRecorderTaskError(
				                                               RecorderTask task,
				                                               int errorcode)
			                                               {
				                                               _FeedbackListener
					                                               .onError(
						                                               Recorder9.this,
						                                               null);
			                                               }

			                                               @Override
			                                               public void onRecorderTaskCompletion(
				                                               RecorderTask task)
			                                               {
				                                               _FeedbackListener
					                                               .OnRecorderTaskCompletion(
						                                               Recorder9.this,
						                                               task);
			                                               }
		                                               };

	public Recorder9()
	{
		// _RecorderTaskManager is already set here because the instance initializer runs before
		// the constructor body.
		_RecorderTaskManager
			.setOnCompletionListener(_RecorderTaskCompletionListener);
	}

	public void setRecorder(MediaCodecRecorder recorder)
    {
        mRecorder = recorder;
    }

    public void enableMediaCodec(boolean iscodec)
    {
        mIsMediaCodec = iscodec;
    }

    public void enableRotation(boolean rotate)
    {
        mNeedRotation = rotate;
    }

	public State getState()
	{
		return _State;
	}

	private void setState(State state)
	{
		this._State = state;
	}

	/**
	 * Returns false, so the Handler's own handleMessage also runs; the progress case widens arg1
	 * back to a long, and the limit case always reports a duration of 0.
	 */
	private final Handler.Callback		_StateCallback	=
		                                                    new Handler.Callback()
		                                                    {

			                                                    @Override
			                                                    public boolean handleMessage(
				                                                    Message msg)
			                                                    {
				                                                    switch (msg.what)
				                                                    {
				                                                    case WHAT_VIDEO_PROGRESS:

					                                                    long ms =
						                                                    msg.arg1;

					                                                    _FeedbackListener
						                                                    .onProgress(
							                                                    Recorder9.this,
							                                                    ms);

					                                                    break;

				                                                    case WHAT_RECORDER_DURATION_LIMIT:
					                                                    _FeedbackListener
						                                                    .onLimitReached(
							                                                    Recorder9.this,
							                                                    0L);

					                                                    break;
				                                                    }

				                                                    return false;
			                                                    }
		                                                    };
	/**
	 * Created without a Looper argument, so it binds to the Looper of the thread that constructs
	 * Recorder9 and every feedback callback runs there; it is declared after _StateCallback
	 * because field initialisation reads that callback in textual order.
	 */
	private final Handler				_Handler		=
		                                                    new Handler(
			                                                    _StateCallback);
	private RecorderTaskManager			_RecorderTaskManager;

	{
		_RecorderTaskManager = new RecorderTaskManager();
	}

	/**
	 * True once every task has reported a status and left the list, and also before any task was
	 * added.
	 */
	public boolean isPublishCompleted()
	{
		return _RecorderTaskManager.isCompleted();
	}

	public void setVideoRotation(int rotation)
	{
		this._Rotation = rotation;
	}

	public long getClipDuration()
	{
		return _ClipDuration;
	}




    /**
     * Returns ERROR_UNKNOWN without creating a task when isReady fails, otherwise SUCCESS; the int
     * parameters reach only configureVideo, so they have no effect without a video source.
     */
    public RecorderInterface.ReturnCode startRecord(int orientation, int crop_mode, int quality, int custombps, int video_enc_bitrate_mode)
    {
        if (!isReady())
        {
            return RecorderInterface.ReturnCode.ERROR_UNKNOWN;
        }

        // The task is registered first so its status callbacks can remove it and signal completion
        // to the listener.
        RecorderTask task = _RecorderTaskManager.addRecorderTask();
        task.setOutPut(_OutputPath, mFormat);
        if (_VideoSource != null)
        {
            assemblePreviewRecorder(task, orientation, crop_mode, quality, custombps, video_enc_bitrate_mode);

        }
        assembleAudioRecorder(task);

        // Microseconds, e.g. a nanoTime of 5_000_000_000 gives 5_000_000; the same value goes to
        // the recorder or video source and to the audio capture so both tracks share one time
        // base.
        long startRealtime  = System.nanoTime() / 1000;
        if (mIsMediaCodec)
        {
            if (mRecorder != null)
            {
                PacketWriter pw = new PacketWriter(task);
                mRecorder.start(pw, startRealtime);
            }
        }
        else
        {
            if (_VideoSource != null)
            {
                _VideoSource.start(startRealtime);
            }
        }
		// Not null-checked here because isReady has already required an audio source.
		_AudioSource.setStartTime(startRealtime);
		_AudioSource.start();
		// The task is started only after every source and writer is in place.
		task.start(null);
		setState(Recorder9.State.STARTED);
		DebugUtil.logE("dang", "dangstart finish");

        return RecorderInterface.ReturnCode.SUCCESS;

	}

	/**
	 * Clears pending progress and limit messages and returns the state to IDLE even when no source
	 * was running.
	 */
	public void stopRecord()
	{

        if (mIsMediaCodec)
        {
            // Without a prior start the recorder has no packet writer to end.
            if(mRecorder != null && mRecorder.getPacketWriter() != null)
            {
                mRecorder.stop();
                mRecorder.getPacketWriter().writeEOS();
                _ClipDuration = mRecorder.getDuration();
            }
        }
        else
        {
            if (_VideoSource != null)
            {
                _VideoSource.stop();
                VideoWriter videoWriter = _VideoSource.getVideoWriter();
                // The writer is detached before writeEOS so the source no longer feeds it; a
                // second stop finds it already detached.
                _VideoSource.setVideoWriter(null);
                if (videoWriter != null)
                {
                    videoWriter.writeEOS();
                }
                // _ClipDuration changes only on the branches that stop a source; otherwise it
                // keeps the previous clip's value.
                _ClipDuration = _VideoSource.getDuration();
            }
        }

        if (_AudioSource != null)
        {
            _AudioSource.stop();
            AudioWriter audioWriter = _AudioSource.getAudioWriter();
            if(audioWriter != null)
            {
                audioWriter.writeEOS();
            }
            _AudioSource.setAudioWriter(null);
            // Audio supplies the clip length only when there is neither a recorder nor a video
            // source; a second stop keeps the length the first one took.
            if(mRecorder == null && _VideoSource == null && audioWriter != null)
            {
                _ClipDuration = audioWriter.getDurationMilli();
            }
        }
        // Messages posted before stop but not yet handled would otherwise reach the listener after
        // the state turns IDLE.
        _Handler.removeMessages(WHAT_VIDEO_PROGRESS);
        _Handler.removeMessages(WHAT_RECORDER_DURATION_LIMIT);
		setState(Recorder9.State.IDLE);

    }

	/**
	 * The output size is the source's data crop, with width and height swapped for 90 and 270
	 * degrees: a 640x480 crop at 90 gives outW 480, outH 640, while the offset stays rect.left,
	 * rect.top. The colour range comes from the device quirks table and is read without a null
	 * check.
	 */
	private void configureVideo(VideoWriter writer, int orientation, int crop_mode, int quality, int custombps, int video_enc_bitrate_mode)
	{
		int srcW = _VideoSource.getWidth();
		int srcH = _VideoSource.getHeight();

		ColorRange colorRange = (ColorRange) QuirksStorage.get(Quirk.CAMERA_COLOR_RANGE);

		Rect rect = _VideoSource.getDataCrop();

		int outW, outH;
		if(orientation == 90 || orientation == 270)
		{
			outW = rect.height();
			outH = rect.width();
		}
		else
		{
			outW = rect.width();
			outH = rect.height();
		}
        writer.miniConfigure(srcW, srcH, rect.left, rect.top, outW, outH,
            -100, orientation, crop_mode, colorRange.value, quality, custombps, video_enc_bitrate_mode);
	}


	/**
	 * Runs before any source starts, so the limit, progress listener and writer are all in place
	 * when frames begin.
	 */
	private void assemblePreviewRecorder(RecorderTask task, int orientation, int crop_mode, int quality, int custombps, int video_enc_bitrate_mode)
	{
		VideoWriter videoWriter = new VideoWriter(task);
		_VideoSource.setDurationLimit(_DurationLimit);
		_VideoSource.setProgressListener(mRecordProgressListener);
		configureVideo(videoWriter, orientation, crop_mode, quality, custombps, video_enc_bitrate_mode);
		_VideoSource.setVideoWriter(videoWriter);
	}

	private void assembleAudioRecorder(RecorderTask task)
	{
		// _DurationLimit is applied here too, so it must be set before startRecord; sample rate
		// and channel count are read from the capture as currently configured.
		AudioWriter audioWriter = new AudioWriter(task, true);
		audioWriter.setDurationLimit(_DurationLimit);
		audioWriter.configure(_AudioSource.getSampleRate(),
			_AudioSource.getChannelCount());
		_AudioSource.setAudioWriter(audioWriter);
	}

	/**
	 * The audio source is required; the video source is optional but, when set, must report ready.
	 */
	private boolean isReady()
	{
		boolean ret = _AudioSource != null;
		if(_VideoSource != null)
		{
			ret &= _VideoSource.isReady();
		}
		return ret;

	}

	/**
	 * Disposes each task still in the manager's list.
	 */
	public void onDestroy()
	{
		_RecorderTaskManager.release();
	}

	/**
	 * Calls stop on each task still in the manager's list.
	 */
	public void join()
	{
		_RecorderTaskManager.join();
	}

	private String mFormat;

	/**
	 * Path and format are read only in startRecord, so a change takes effect on the next clip.
	 */
	public void setOutputPath(String path, String format)
	{
		this._OutputPath = path;
		mFormat = format;
	}

	/**
	 * Stores the value as given; setDurationLimitNano stores milliseconds in the same field.
	 */
	@Deprecated
	public void setDurationLimit(long DurationLimit)
	{
		_DurationLimit = DurationLimit;
	}

	/**
	 * Truncates to whole milliseconds: 15_500_999 ns becomes 15 ms and 15_000_000_000 ns becomes
	 * 15000 ms.
	 */
	public void setDurationLimitNano(long DurationLimit_Nano)
	{
		_DurationLimit = TimeUnit.NANOSECONDS.toMillis(
			DurationLimit_Nano);
	}
}
