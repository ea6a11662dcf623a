/*
 * Lists local videos, with each row showing the duration as minutes:seconds, the size in megabytes
 * and a thumbnail. loadThumbnail builds the thumbnail on an RxJava io thread and sets it on the
 * main thread, but only if the row still shows the same video. createThumbnail also saves the
 * thumbnail into a folder on external storage and records that file path in the Video through
 * setVideopng. The constructor creates the folder if it is missing.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bds.gzs.app.R;

import imagelib.ImageCompressor;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

import rx.functions.Action1;
import rx.functions.Func1;
import videoutils.Video;

/**
 * 视频管理
 */
public class VideoAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List<Video> videos;
    /**
     * Folder, under the external storage root, where createThumbnail saves thumbnails.
     */
    private File thumbnailDir;

    public VideoAdapter(Context context, List<Video> videos) {
        this.context = context;
        this.videos = videos;
        inflater = LayoutInflater.from(this.context);
        // To save the thumbnail
        thumbnailDir = new File(Environment.getExternalStorageDirectory(),
                "/bendishuo/videoPng/");
        // If mkdirs fails, the constructor only logs and returns. The fields are already assigned
        // by then, so the adapter can still be used.
        if (!thumbnailDir.exists()) {
            if (!thumbnailDir.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
                return;
            }
        }
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoViewHolder holder = null;
        // A new row is inflated and tagged with its holder only when there is no convertView to
        // reuse.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_video, null);
            holder = new VideoViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (VideoViewHolder) convertView.getTag();
        }

        Video video = videos.get(position);
        // The duration is in milliseconds; for example, 125000 gives 2 minutes and 5 seconds,
        // shown as "2:5". Seconds are not zero-padded.
        long minutes = video.getDuration() / 1000 / 60;
        long seconds = video.getDuration() / 1000 % 60;
        holder.timeText.setText(minutes + ":" + seconds);//时间
        DecimalFormat df = new DecimalFormat("0.00");//格式化小数，不足的补0
        // Converts bytes to megabytes; for example, 3145728 / 1024 / 1024 = 3.0, which the
        // two-decimal format shows as "3.00M".
        double size = Double.parseDouble(String.valueOf(video.getSize())) / 1024 / 1024;//以Mb 为单位
        String filesize = df.format(size);//返回的是String类型的
        holder.sizeText.setText(filesize + "M");

        // The path tag lets the asynchronous result check that the view still belongs to this
        // video. The background resource serves as a placeholder until the bitmap arrives.
        holder.thumbnailView.setTag(video.getPath());
        holder.thumbnailView
                .setBackgroundResource(R.drawable.img_pinbg);
        loadThumbnail(holder.thumbnailView, video.getPath(), video);
        return convertView;
    }

    private void loadThumbnail(final ImageView thumbnailView,
                               final String path, final Video video) {

        // Each getView call starts a new background task, and nothing cancels it when the view is
        // reused; the tag check alone decides whether its bitmap is shown.
        rx.Observable.just(path)
                .map(new Func1<String, Bitmap>() {
                    @Override
                    public Bitmap call(String path) {
                        // Runs on an io thread. createThumbnail is synchronized, so concurrent
                        // rows of this adapter build thumbnails one at a time.
                        return createThumbnail(video);
                    }
                }).subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object output) {
                        Bitmap bitmap = (Bitmap) output;
                        showBitmap(bitmap);
                    }

                    public void showBitmap(Bitmap bitmap) {

                        // Compares the view's current tag with the path this task was started for,
                        // so a view recycled for another video ignores the stale bitmap.
                        if (thumbnailView.getTag().equals(path)) {
                            thumbnailView.setImageBitmap(bitmap);
                        }

                    }
                });
    }

    /**
     * 获取视频缩略图
     *
     * The grid makes it in the background; a video chosen before that is done gets it here.
     *
     * @param video
     * @return
     */
    public synchronized Bitmap createThumbnail(Video video) {
        //输出bitMap ，ThumbnailUtils.createVideoThumbnail(文件路径url,显示模式)
        Bitmap bitMap = ThumbnailUtils.createVideoThumbnail(video.getPath(),
                MediaStore.Video.Thumbnails.MINI_KIND);
        //输出一个按比例调整后的位图
        bitMap = ThumbnailUtils.extractThumbnail(bitMap, 120, 120, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        // save the thumbnail
        ImageCompressor.saveBitmap(bitMap, video.getTitle(), thumbnailDir);
        // The recorded path is the folder, then "/", then the video title, then ".jpg". The
        // returned bitmap is the 120 by 120 center-scaled thumbnail, and the intermediate bitmap
        // was recycled by extractThumbnail.
        video.setVideopng(thumbnailDir + "/" + video.getTitle() + ".jpg");
        return bitMap;
    }

    class VideoViewHolder {
        ImageView thumbnailView;
        TextView timeText;
        TextView sizeText;
        RelativeLayout itemLayout;

        /**
         * Caches the row's views once per inflation.
         */
        public VideoViewHolder(View view) {
            thumbnailView = (ImageView) view.findViewById(R.id.item_img);
            timeText = (TextView) view.findViewById(R.id.item_time);
            sizeText = (TextView) view.findViewById(R.id.item_size);
            itemLayout = (RelativeLayout) view.findViewById(R.id.item_relative);
        }
    }
}
