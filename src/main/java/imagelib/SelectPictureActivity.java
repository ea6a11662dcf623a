/*
 * Lets the user pick images from the media store, grouped by folder, or take a new photo, and then
 * either crops the first chosen image or hands on the whole list. onCreate reads the intent
 * extras, sets up the shared image loader, and calls initViews, which builds the grid and the
 * folder dropdown and fills them through loadImages. The crop and picture flags pick the outcome.
 * Crop without picture asks for a square avatar crop, neither flag asks for a 4:3 crop, and
 * picture mode returns the paths or opens PushPicturesActivity. Crop requests come back through
 * onActivityResult to handleAvatarCrop or handlePictureCrop, which set the result and finish.
 */
package imagelib;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bds.gzs.app.R;
import com.example.wls.demo.AppContext;
import com.example.wls.demo.PushPicturesActivity;
import com.hyphenate.easeui.ui.StatusBarCompat;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import app.update.PermissionChecker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

//multiselect
public class SelectPictureActivity extends Activity {
    public static final String EXTRA_PORTRAIT_FILE_PATH = "PORTRAIT_FILE_PATH";
    public static final String EXTRA_SELECTED_PICTURE = "intent_selected_picture";
    public static final String EXTRA_MAX_NUM = "intent_max_num";
    public static final int REQUEST_CROP = 200;
    private static final int REQUEST_CAMERA = 520;
    /**
     * Static, so it is shared by every instance. onCreate sets it from the intent and uses -1 when
     * the extra is absent; with -1, selectedPictures.size() + 1 > -1 always holds, so every
     * addition is refused.
     */
    private static int maxNum = 1;
    /**
     * Static destination file of the latest crop request; onActivityResult treats a result as a
     * crop only while this is non-null.
     */
    public static String cropOutputPath = null;
    private String[] previewPaths;
    private Button selectButton;
    private TextView browseView;
    private GridView gridView;
    private ListView dirListView;
    private Button okButton;
    /**
     * Maps a folder path to its index in folders while loadImages scans, and is set to null once
     * the scan ends.
     */
    private HashMap<String, Integer> dirIndexMap = new HashMap<>();
    /**
     * Index 0 is always allFolder; other folders are appended in the order they are first seen in
     * the newest-first scan.
     */
    private ArrayList<AlbumFolder> folders = new ArrayList<>();
    private AlbumFolder allFolder;
    private AlbumFolder currentFolder;
    private PictureAdapter pictureAdapter;
    /**
     * Absolute file paths in the order they were chosen; a camera shot is appended at the end.
     */
    private ArrayList<String> selectedPictures = new ArrayList<>();
    private DirAdapter dirAdapter;
    private Context context;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private ContentResolver contentResolver;
    /**
     * Target file of the latest camera launch, set as a side effect of createCameraUri.
     */
    private String cameraPath = null;
    private boolean pictureMode = false;
    private boolean cropMode = false;//crop or not
    private boolean noResult = false;


    /**
     * File URI of cropOutputPath, read back after the crop activity returns.
     */
    private Uri cropUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //1.set layout
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        StatusBarCompat.compat(this, R.color.transparent);
        setContentView(R.layout.activity_select_picture);
        // Falls back to -1, which blocks every selection as described for maxNum.
        maxNum = getIntent().getIntExtra(EXTRA_MAX_NUM, -1);
        Log.e("MAX_NUM", maxNum + "");
        cropMode = getIntent().getBooleanExtra("crop", false);
        pictureMode = getIntent().getBooleanExtra("picture", false);
        noResult = getIntent().getBooleanExtra("noResult", false);
        context = this;
        contentResolver = getContentResolver();
        imageLoader = initImageLoader(this);
        // Uses one placeholder for the loading, empty and failed states, caches thumbnails in
        // memory and on disk, and honours EXIF orientation.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_pinbg)
                .showImageForEmptyUri(R.drawable.img_pinbg)
                .showImageOnFail(R.drawable.img_pinbg)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
        initViews();
    }

    /**
     * ImageLoader is a process-wide singleton, so only the first caller's configuration applies
     * and later calls return the loader unchanged. LIFO ordering loads the most recently requested
     * thumbnails first, and disk cache files are named by the MD5 of their URI.
     */
    private ImageLoader initImageLoader(Context context) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            ImageLoaderConfiguration config = new ImageLoaderConfiguration
                    .Builder(context)
                    .threadPoolSize(4)
                    .tasksProcessingOrder(QueueProcessingType.LIFO)
                    .threadPriority(3)
                    .diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
                    .build();
            imageLoader.init(config);
        }
        return imageLoader;
    }

    /**
     * Toggles the folder dropdown. When opening it, the list is refreshed so that the check mark
     * follows currentFolder.
     */
    public void select(View v) {
        if (dirListView.getVisibility() == View.VISIBLE) {
            hideDirList();
        } else {
            dirListView.setVisibility(View.VISIBLE);
            showDirList();
            dirAdapter.notifyDataSetChanged();
        }
    }

    public void showDirList() {
        // Slides the list up by its own full height into place over 200 ms.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0);
        animation.setDuration(200);
        dirListView.startAnimation(animation);
    }

    public void hideDirList() {
        // The reverse slide; the list is set to GONE only when the animation ends, so it stays
        // visible while it slides out.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1f);
        animation.setDuration(200);
        dirListView.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                dirListView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Both crop modes use only the first selected path, so they need a non-empty selection,
     * because get(0) throws on an empty list. Picture mode hands on the whole list.
     */
    public void ok(View v) {
        if (cropMode && !pictureMode)
            cropForAvatar(selectedPictures.get(0));//avatar
        else if (!cropMode && !pictureMode)
            cropForPicture(selectedPictures.get(0));//picture
        else {
            //push
            if (noResult) {
                // With noResult, the list and the incoming classify_id extra are forwarded to
                // PushPicturesActivity instead of being returned as a result.
                startActivity(new Intent(this, PushPicturesActivity.class).putExtra(EXTRA_SELECTED_PICTURE, selectedPictures).putExtra("classify_id", getIntent().getStringExtra("classify_id")));
                finish();
            } else {
                Intent result = new Intent();
                result.putExtra(EXTRA_SELECTED_PICTURE, selectedPictures);
                setResult(RESULT_OK, result);
                finish();
            }
        }
    }

    private void initViews() {
        //1.initialize albums
        allFolder = new AlbumFolder();
        // setDirPath keeps everything from the last slash, so this folder's name is the whole
        // string, slash included.
        allFolder.setDirPath("/所有图片");
        currentFolder = allFolder;
        folders.add(allFolder);
        //2.initialize buttons
        okButton = (Button) findViewById(R.id.btn_ok);
        selectButton = (Button) findViewById(R.id.btn_select);
        okButton.setText("完成0/" + maxNum);
        browseView = (TextView) findViewById(R.id.btn_browse);
        //3.initialize grid
        gridView = (GridView) findViewById(R.id.gridview);
        pictureAdapter = new PictureAdapter();
        gridView.setAdapter(pictureAdapter);
        // Position 0 is the camera tile, because PictureAdapter shifts images by one. Other cells
        // ignore taps, since selection goes through each cell's check button.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0)
                    openCamera();
            }
        });
        browseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 预览
                previewPaths = new String[selectedPictures.size()];
                for (int i = 0; i < selectedPictures.size(); i++)
                    previewPaths[i] = selectedPictures.get(i);

                if (selectedPictures.size() > 0)
                    ImagePagerActivity.start(context, 0, previewPaths);
            }
        });
        //4.initialize dropdown menu
        dirListView = (ListView) findViewById(R.id.listview);
        dirAdapter = new DirAdapter();
        dirListView.setAdapter(dirAdapter);
        dirListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Dropdown positions index folders directly, because DirAdapter lists them in the
                // same order.
                currentFolder = folders.get(position);
                Log.d("SelectPicture", position + "-------" + currentFolder.getName() + "----" + currentFolder.images.size());
                hideDirList();
                pictureAdapter.notifyDataSetChanged();
                selectButton.setText(currentFolder.getName());
            }
        });
        //5.load images
        loadImages();
    }

    protected void openCamera() {
        // Counts the photo about to be taken, e.g. with maxNum 3 and 3 selected, only the toast
        // appears.
        if (selectedPictures.size() + 1 > maxNum)
            Toast.makeText(context, "最多选择" + maxNum + "张", Toast.LENGTH_SHORT).show();
        else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Also sets cameraPath, which onActivityResult later adds to the selection.
            Uri uri = createCameraUri();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            Log.e("拍照backurl", String.valueOf(uri));
            startActivityForResult(intent, REQUEST_CAMERA);
        }
    }

    /**
     * Builds a timestamped JPEG path under bendishuo/camera on external storage and creates the
     * folder when it is missing. If the folder cannot be made, the method returns null and leaves
     * cameraPath as it was. The timestamp has one-second resolution, so two shots in the same
     * second get the same name.
     */
    protected Uri createCameraUri() {
        Uri uri = null;
        File imageDir = new File(Environment.getExternalStorageDirectory(), "/bendishuo/camera");
        if (!imageDir.exists()) {
            if (!imageDir.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
            } else {
                String timeStamp = new SimpleDateFormat(
                        "yyyyMMdd_HHmmss").format(new Date());
                File mediaFile = new File(imageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
                cameraPath = mediaFile.getAbsolutePath();
                uri = Uri.fromFile(mediaFile);
            }
        } else {
            String timeStamp = new SimpleDateFormat(
                    "yyyyMMdd_HHmmss").format(new Date());
            File mediaFile = new File(imageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
            cameraPath = mediaFile.getAbsolutePath();
            uri = Uri.fromFile(mediaFile);
        }
        return uri;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result does nothing. Any other RESULT_OK result, whatever its request code,
        // counts as a camera shot while cameraPath is set.
        if (REQUEST_CROP == requestCode && resultCode == RESULT_OK && cropOutputPath != null) {
            if (cropMode)
                handleAvatarCrop(data);
            else
                handlePictureCrop(data);
        } else if (resultCode == RESULT_OK && cameraPath != null) {
            // The shot joins the selection; the crop modes then crop the first entry of the list,
            // as ok does.
            selectedPictures.add(cameraPath);//getCameraPic
            if (cropMode && !pictureMode)
                cropForAvatar(selectedPictures.get(0));
            else if (!cropMode && !pictureMode)
                cropForPicture(selectedPictures.get(0));
            else {
                // Picture mode finishes after either forwarding the list to PushPicturesActivity
                // or returning it as the result.
                if (noResult)
                    startActivity(new Intent(this, PushPicturesActivity.class).putExtra(EXTRA_SELECTED_PICTURE, selectedPictures).putExtra("classify_id", getIntent().getStringExtra("classify_id")));
                else {
                    Intent result = new Intent();
                    result.putExtra(EXTRA_SELECTED_PICTURE, selectedPictures);
                    setResult(RESULT_OK, result);
                }
                finish();
            }
        }
    }

    public void back(View v) {
        onBackPressed();
    }

    private void loadImages() {
        new PermissionChecker().requestStoragePermission(this);

        // An empty selection with no arguments matches every image. DATE_ADDED DESC puts the
        // newest first, so each folder's cover is its newest image. Without the storage
        // permission (its request answers later) or a media store, the lists stay empty.
        Cursor cursor;
        try {
            cursor = contentResolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA},
                    "", null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
        } catch (SecurityException e) {
            cursor = null;
        }
        if (cursor == null) return;
        if (cursor.moveToFirst()) {
            int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

            // Every row goes into allFolder first, so an image with no parent directory still
            // appears under all images.
            do {
                String path = cursor.getString(index);
                allFolder.images.add(new ImageItem(path));
                File parentFile = new File(path).getParentFile();
                if (parentFile == null)
                    continue;
                String dirPath = parentFile.getAbsolutePath();
                AlbumFolder folder;
                // indexOf finds the folder just appended, because AlbumFolder keeps identity
                // equality, so the stored index is folders.size() - 1.
                if (!dirIndexMap.containsKey(dirPath)) {
                    folder = new AlbumFolder();
                    folder.setDirPath(dirPath);
                    folder.setCoverPath(path);
                    folders.add(folder);
                    dirIndexMap.put(dirPath, folders.indexOf(folder));
                } else {
                    int dirIndex = dirIndexMap.get(dirPath);
                    folder = folders.get(dirIndex);
                }
                folder.images.add(new ImageItem(path));
            } while (cursor.moveToNext());
        }
        cursor.close();
        // The map is needed only during the scan; loadImages runs once, from initViews.
        dirIndexMap = null;
    }

    //method for avatar cropping
    public void cropForAvatar(String cropPath) {
        File imageDir = new File(Environment.getExternalStorageDirectory(), "/bendishuo/head");
        if (!imageDir.exists()) {
            if (!imageDir.mkdirs())
                Log.d("MyCameraApp", "failed to create directory");
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File mediaFile = new File(imageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        cropOutputPath = mediaFile.getAbsolutePath();
        cropUri = Uri.fromFile(new File(cropOutputPath));
        Intent intent = new Intent();
        intent.setAction("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(new File(cropPath)), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 400);
        intent.putExtra("outputY", 400);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, REQUEST_CROP);
    }

    private void handleAvatarCrop(Intent data) {
        // Decodes the crop output and writes it back to the same file through saveBitmap.
        Bitmap photo = decodeUri(cropUri);
        // Any failure is only printed, and the result is still set and the activity finished.
        try {
            File portraitFile = new File(cropOutputPath);
            // Creates the file only if the crop did not already write it, so the exists check
            // below can pass even when nothing was decoded.
            portraitFile.createNewFile();
            if (photo != null) {
                saveBitmap(this, photo, portraitFile);
                photo.recycle();
            }
            // The path is added to the intent the crop activity returned, which onActivityResult
            // passes in.
            if (portraitFile.exists()) {
                data.putExtra(EXTRA_PORTRAIT_FILE_PATH, portraitFile.getPath());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // The result code is REQUEST_CROP (200), not RESULT_OK, so callers must compare against
        // 200.
        setResult(REQUEST_CROP, data);
        Log.e("头像", "头像");
        finish();
    }


    //method for picture cropping
    public void cropForPicture(String cropPath) {
        File imageDir = new File(Environment.getExternalStorageDirectory(), "/bendishuo/cropImg");
        if (!imageDir.exists()) {
            if (!imageDir.mkdirs())
                Log.d("MyCameraApp", "failed to create directory");
        }
        String timeStamp = new SimpleDateFormat(
                "yyyyMMdd_HHmmss").format(new Date());
        File mediaFile = new File(imageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        cropOutputPath = mediaFile.getAbsolutePath();
        cropUri = Uri.fromFile(new File(cropOutputPath));
        Intent intent = new Intent();
        intent.setAction("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(new File(cropPath)), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 4);
        intent.putExtra("aspectY", 3);
        intent.putExtra("outputX", AppContext.screenWidth);
        intent.putExtra("outputY", AppContext.screenWidth * 3 / 4);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, REQUEST_CROP);
    }

    /**
     * Like handleAvatarCrop, but the single cropped path goes under EXTRA_SELECTED_PICTURE as a
     * String rather than the list used in picture mode.
     */
    private void handlePictureCrop(Intent data) {
        Log.e("cropPath", cropOutputPath);
        Bitmap photo = decodeUri(cropUri);
        try {
            File portraitFile = new File(cropOutputPath);
            portraitFile.createNewFile();
            if (photo != null) {
                saveBitmap(this, photo, portraitFile);
                photo.recycle();
            }
            if (portraitFile.exists()) {
                data.putExtra(EXTRA_SELECTED_PICTURE, cropOutputPath);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        setResult(REQUEST_CROP, data);
        Log.e("图片", "图片");
        finish();
    }

    /**
     * Overwrites the file with a JPEG at quality 100.
     */
    private static void saveBitmap(Context context, Bitmap bitmap, File file) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
    }

    /**
     * Returns null when the URI cannot be opened or the stream cannot be decoded as an image.
     */
    private Bitmap decodeUri(Uri pictureUri) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(context.getContentResolver().openInputStream(pictureUri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 专辑文件夹
     */
    class AlbumFolder {
        private String dirPath;
        private String coverPath;
        private String name;
        /**
         * Filled by loadImages; its size is the count shown in the dropdown.
         */
        public List<ImageItem> images = new ArrayList<>();

        public String getDirPath() {
            return dirPath;
        }

        /**
         * The name keeps the leading slash, e.g. "/sdcard/DCIM/Camera" gives "/Camera".
         */
        public void setDirPath(String dirPath) {
            this.dirPath = dirPath;
            int index = this.dirPath.lastIndexOf("/");
            this.name = this.dirPath.substring(index);
        }

        public String getCoverPath() {
            return coverPath;
        }

        public void setCoverPath(String coverPath) {
            this.coverPath = coverPath;
        }

        public String getName() {
            return name;
        }
    }

    class ImageItem {
        String path;

        public ImageItem(String path) {
            this.path = path;
        }
    }

    /**
     * getItem and getItemId return placeholders; the click handler reads folders by position
     * instead.
     */
    class DirAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return folders.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DirViewHolder holder;
            // Inflates a row only when nothing is recycled and keeps the child views in the tag
            // for reuse.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.list_dir_item, null);
                holder = new DirViewHolder();
                holder.thumbnail = (ImageView) convertView.findViewById(R.id.id_dir_item_image);
                holder.nameView = (TextView) convertView.findViewById(R.id.id_dir_item_name);
                holder.countView = (TextView) convertView.findViewById(R.id.id_dir_item_count);
                holder.checkMark = (ImageView) convertView.findViewById(R.id.choose);
                convertView.setTag(holder);
            } else
                holder = (DirViewHolder) convertView.getTag();
            AlbumFolder folder = folders.get(position);
            imageLoader.displayImage("file://" + folder.getCoverPath(), holder.thumbnail, displayOptions);
            holder.countView.setText(folder.images.size() + "张");
            holder.nameView.setText(folder.getName());
            // The check mark compares by identity with currentFolder.
            holder.checkMark.setVisibility(currentFolder == folder ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }

    class DirViewHolder {
        ImageView thumbnail;
        TextView nameView;
        TextView countView;
        ImageView checkMark;
    }

    class PictureViewHolder {
        ImageView imageView;
        Button checkBox;
    }

    /**
     * Position 0 is the camera tile, so image i sits at position i + 1, e.g. a folder of 5 images
     * shows 6 cells.
     */
    class PictureAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return currentFolder.images.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PictureViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.grid_item_picture, null);
                holder = new PictureViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.iv);
                holder.checkBox = (Button) convertView.findViewById(R.id.check);
                convertView.setTag(holder);
            } else
                holder = (PictureViewHolder) convertView.getTag();
            if (position == 0) {
                holder.imageView.setImageResource(R.drawable.pickphotos_to_camera_normal);
                // INVISIBLE hides the button but keeps its space, so the camera cell keeps the
                // same layout as the others.
                holder.checkBox.setVisibility(View.INVISIBLE);
            } else {
                holder.checkBox.setVisibility(View.VISIBLE);
                final ImageItem item = currentFolder.images.get(position - 1);
                imageLoader.displayImage("file://" + item.path, holder.imageView, displayOptions);
                boolean isChecked = selectedPictures.contains(item.path);
                // toggle selection on click
                holder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The limit applies only when adding. With maxNum 2 and two selected,
                        // tapping a selected picture removes it, while tapping another one only
                        // shows the toast.
                        if (!view.isSelected() && selectedPictures.size() + 1 > maxNum)
                            Toast.makeText(context, "最多选择" + maxNum + "张", Toast.LENGTH_SHORT).show();
                        else {
                            if (selectedPictures.contains(item.path)) {
                                selectedPictures.remove(item.path);
                            } else {
                                selectedPictures.add(item.path);
                            }
                            // The button is enabled only for a non-empty selection, and its label
                            // shows the count against maxNum.
                            okButton.setEnabled(selectedPictures.size() > 0);
                            okButton.setText("完成" + selectedPictures.size() + "/" + maxNum);
                            view.setSelected(selectedPictures.contains(item.path));
                        }
                    }
                });
                // Restores the check state for the bound item, since a recycled view may still
                // show the previous item's state.
                holder.checkBox.setSelected(isChecked);
            }
            return convertView;
        }
    }
}
