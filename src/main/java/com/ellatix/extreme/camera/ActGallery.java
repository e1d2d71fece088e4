/*
 * Lets the user pick images from the device's albums and passes the chosen file paths to
 * ActCollage. On create, a background task queries MediaStore for one row per image bucket, fills
 * the folder grid and opens the first folder. Picking a folder lists its image files from disk
 * into the image grid. Tapping an image loads a bitmap, then appends its path to selectedimages
 * and a thumbnail to the horizontal strip in the same order, so a tap on the strip can remove the
 * path by child index. The Done button is enabled only once two or more images are picked.
 */
package com.ellatix.extreme.camera;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ellatix.filters.ImageFilters;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

public class ActGallery extends AppCompatActivity {

    GridView gvDirectories, gvImages;
    ImageLoader imageLoader;
    private DisplayImageOptions options;
    DirectoryAdapter directoryadapter;
    LinearLayout llhsvContainer;
    Button btnDone;
    TextView tvCounter;
    ProgressBar pbImages;
    HorizontalScrollView hsvScrool;
    final ImageFilters filters = new ImageFilters();
    /**
     * imageList is replaced on every folder selection and is what the image grid's click handler
     * indexes into. selectedimages keeps paths in tap order, and tapping the same image twice adds
     * it twice.
     */
    ArrayList<String> imageList, selectedimages = new ArrayList<>();
    /**
     * Decode target sizes passed to the image loader for folder cells and image cells.
     */
    final int folderwidth = 80, folderheight = 70;
    final int imagewidth = 115, imageheight = 90;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.lytgallery);
        gvDirectories = (GridView) findViewById(R.id.gvDirectories);
        gvImages = (GridView) findViewById(R.id.gvImages);
        llhsvContainer = (LinearLayout) findViewById(R.id.llhsvContainer);
        tvCounter = (TextView) findViewById(R.id.tvCounter);
        hsvScrool = (HorizontalScrollView) findViewById(R.id.hsvScrool);
        btnDone = (Button) findViewById(R.id.btnDone);
        pbImages = (ProgressBar) findViewById(R.id.pbImages);
        // Images are cached in memory only, never on disk. RGB_565 uses two bytes per pixel
        // instead of four. EXIF orientation is honoured, and placeholder images cover loading,
        // empty and failed loads.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.loading)
                .showImageForEmptyUri(R.mipmap.corruptedimage)
                .showImageOnFail(R.mipmap.corruptedimage)
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        imageLoader = ImageLoader.getInstance();
        // The loader must be initialised here, before the adapters and click handlers call
        // displayImage or loadImage.
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));

        directoryadapter = new DirectoryAdapter(this);
        gvDirectories.setAdapter(directoryadapter);

        btnDone.setOnClickListener(doneClick);
        // The task starts after the adapter is attached, so its notifyDataSetChanged in
        // onPostExecute reaches the folder grid.
        new ListDirsAsync(directoryadapter).execute();

        gvDirectories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                directorySelected(directoryadapter.getItem(position).dirPath);
            }
        });
        gvImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selected images are decoded at 220x190, larger than the grid cells, for the
                // strip thumbnail.
                final ImageSize size = new ImageSize(220, 190);
                final String fileName = imageList.get(position);
                imageLoader.loadImage("file:///" + fileName, size, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // The path is recorded only when the bitmap has loaded, so a failed load
                        // adds neither a path nor a thumbnail.
                        selectedimages.add(fileName);
                        showSelectedCount(selectedimages.size());
                        ImageView iv = new ImageView(ActGallery.this);
                        iv.setBackgroundColor(Color.WHITE);
                        iv.setMaxWidth(llhsvContainer.getHeight());
                        iv.setImageBitmap(loadedImage);
                        LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(200, 175);
                        para.setMargins(7, 0, 0, 0);
                        iv.setPadding(2, 2, 2, 2);
                        // setCropToPadding exists only from API 16, so older devices skip it.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                            iv.setCropToPadding(true);
                        iv.setLayoutParams(para);
                        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        iv.setOnClickListener(imgClick);
                        llhsvContainer.addView(iv);
                    }
                });
            }
        });
    }

    /**
     * Relies on strip child i matching selectedimages entry i. Both are removed together and the
     * counter and Done button are refreshed.
     */
    public View.OnClickListener imgClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = llhsvContainer.indexOfChild(v);
            llhsvContainer.removeView(v);
            selectedimages.remove(index);
            showSelectedCount(selectedimages.size());
        }
    };

    /**
     * The paths go to ActCollage under the key "images". finish() removes this screen, so Back
     * from the collage does not return here.
     */
    public View.OnClickListener doneClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent collage = new Intent(getBaseContext(), ActCollage.class);
            collage.putStringArrayListExtra("images", selectedimages);
            startActivity(collage);
            finish();
        }
    };

    final Uri MEDIA_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    final String[] ALBUM_PROJECTION = new String[]{
            "bucket_id",
            "bucket_display_name",
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media._ID
    };
    // Closes the WHERE clause early so the query groups rows by bucket
    final String ALBUM_WHERE_CLAUSE = "1) GROUP BY (1";

    /**
     * One rule drives both the label and the button. A count of 0 or 1 greys them out and disables
     * Done, while 2 or more turns them black and enables it.
     */
    void showSelectedCount(int selectedimageCount) {
        tvCounter.setText(String.valueOf(selectedimageCount));
        if (selectedimageCount > 1) {
            tvCounter.setTextColor(getResources().getColor(R.color.black));
            btnDone.setTextColor(getResources().getColor(R.color.black));
            btnDone.setEnabled(true);
        } else {
            tvCounter.setTextColor(getResources().getColor(R.color.lightgray));
            btnDone.setTextColor(getResources().getColor(R.color.lightgray));
            btnDone.setEnabled(false);
        }
    }

    /**
     * Rebuilds imageList from the folder's direct children whose names end in .jpg, .jpeg, .png or
     * .bmp. The match is case-sensitive. A path that is not a directory yields an empty grid. Each
     * call attaches a new adapter.
     */
    void directorySelected(String rootPath) {
        imageList = new ArrayList<>();
        File f = new File(rootPath);
        FileFilter imageFileFilter = new FileFilter() {
            @Override
            public boolean accept(File file) {
                return (file.getName().endsWith(".jpg") || file.getName().endsWith(".jpeg") ||
                        file.getName().endsWith(".png") || file.getName().endsWith(".bmp"));
            }
        };
        if (f.isDirectory()) {
            File[] fileList = f.listFiles(imageFileFilter);
            for (int i = 0; i < fileList.length; i++) {
                imageList.add(fileList[i].getAbsolutePath());
            }
        }
        DirImagesAdapter adapter = new DirImagesAdapter(this, imageList);
        gvImages.setAdapter(adapter);
    }

    /**
     * onPreExecute clears the adapter on the UI thread. doInBackground collects folders into found
     * off the UI thread, and onPostExecute moves them into the adapter.
     */
    class ListDirsAsync extends AsyncTask<Void, String, Void> {

        DirectoryAdapter myTaskAdapter;
        // The folders found off the UI thread; they reach the adapter in onPostExecute.
        ArrayList<DirectoryItem> found = new ArrayList<>();
        public ListDirsAsync(DirectoryAdapter adapter) {
            myTaskAdapter = adapter;
        }

        @Override
        protected void onPreExecute() {
            myTaskAdapter.clear();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // With this selection the provider returns one row per bucket. That row's DATA is an
            // image from the bucket, which serves as the folder's cover and gives its directory.
            Cursor cursor = getContentResolver().query(MEDIA_URI, ALBUM_PROJECTION, ALBUM_WHERE_CLAUSE, null, null);
            if (cursor == null)
                return null;
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String albumname = cursor.getString(cursor.getColumnIndex("bucket_display_name"));
                String filepath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                // The folder path is the parent directory of that sample image.
                File p = new File(filepath).getAbsoluteFile();
                String path = p.getParent();
                DirectoryItem item = new DirectoryItem();
                item.dirName = shortenName(albumname);
                item.dirPath = path;
                item.firstImage = filepath;
                item.justFileName = p.getName();
                item.imageID = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                found.add(item);
            }
            if (cursor != null)
                cursor.close();
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Rows are added here on the UI thread, and the grid is told about them at once.
            for (DirectoryItem item : found)
                myTaskAdapter.add(item);
            myTaskAdapter.notifyDataSetChanged();
            // Opens the first folder automatically. Because add puts camera-like folders first,
            // this is one of them whenever any exist.
            if (myTaskAdapter.getCount() > 0)
                directorySelected(myTaskAdapter.getItem(0).dirPath);
            super.onPostExecute(aVoid);
        }
        /**
         * Names longer than 10 characters keep their first 5 and last 3 characters joined by "..".
         * For example, "Screenshots" (11 characters) becomes "Scree..ots". Names of 10 or fewer
         * characters are returned unchanged.
         */
        String shortenName(String albumname) {
            String ret;
            if (albumname.length() > 10) {
                String a = albumname.substring(0, 5);
                String b = albumname.substring(albumname.length() - 3, albumname.length());
                ret = a + ".." + b;
            } else
                ret = albumname;
            return ret;
        }
    }

    /**
     * Backs the folder grid with DirectoryItem rows in display order. Rows reach it only through
     * add, which controls that order.
     */
    class DirectoryAdapter extends BaseAdapter {

        ArrayList<DirectoryItem> listData = new ArrayList<>();
        ImageSize targetSize = new ImageSize(folderwidth, folderheight);

        private LayoutInflater inflater;
        private int resource;

        public DirectoryAdapter(Context context) {
            this.resource = R.layout.gallerydirectoryiteminflater;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new view on every call instead of reusing convertView, and reads the
            // directory listing from disk on each bind.
            View view = inflater.inflate(resource, null);
            DirectoryItem di = getItem(position);
            TextView tv = (TextView) view.findViewById(R.id.tvText);
            final ImageView iv = (ImageView) view.findViewById(R.id.ivImage);
            // The count in the label includes every entry in the directory, not only the image
            // files.
            File[] files = new File(di.dirPath).listFiles();
            tv.setText(di.dirName + "(" + String.valueOf(files.length) + ")");
            // The listener replaces the loaded bitmap with a framed copy once decoding finishes.
            imageLoader.displayImage("file:///" + di.firstImage, new ImageViewAware(iv), options, targetSize, new SimpleImageLoadingListener()
            {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                {
                    iv.setImageBitmap(addFrame(loadedImage));
                }
            }, null);
            return view;
        }

        /**
         * Returns a white bitmap the same size as the source, with a scaled copy of the source
         * centred on it. The margin is twice (int)(w*0.06). For w=80 and h=70 that is 2*4=8, so
         * the image must fit 72x62. A 72x54 result would be drawn at offset ((80-72)/2, (70-54)/2)
         * = (4, 8).
         */
        Bitmap addFrame(Bitmap source) {
            Bitmap tmp, ret;
            Canvas canvas;
            int w = source.getWidth();
            int h = source.getHeight();
            ret = Bitmap.createBitmap(w, h, source.getConfig());
            ret.eraseColor(Color.WHITE);
            int m = (int) (w * 0.06) * 2;
            tmp = filters.scaleBitmapMax(source, w - m, h - m, true);
            canvas = new Canvas(ret);
            m = (w - tmp.getWidth()) / 2;
            int n = (h - tmp.getHeight()) / 2;
            canvas.drawBitmap(tmp, m, n, null);
            return ret;
        }

        /**
         * Folders named CAMERA or DCIM, or starting with 100ANDRO, are inserted at the front,
         * ignoring case. A later match goes ahead of an earlier one, and all other folders keep
         * their arrival order.
         */
        void add(DirectoryItem item) {
            if(item.dirName.toUpperCase().equals("CAMERA") || item.dirName.toUpperCase().equals("DCIM")
                    || item.dirName.toUpperCase().startsWith("100ANDRO"))
                listData.add(0, item);
            else
                listData.add(item);
        }

        void clear() {
            listData.clear();
        }

        void remove(int index) {
            listData.remove(index);
        }

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public DirectoryItem getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0. The click handlers use positions, not ids.
            return 0;
        }
    }

    /**
     * Backs the image grid with the list it is given, which is the activity's imageList at the
     * time the adapter is built.
     */
    class DirImagesAdapter extends BaseAdapter {

        LayoutInflater inflater;
        ArrayList<String> imageList;
        ImageSize targetSize = new ImageSize(imagewidth, imageheight);

        public DirImagesAdapter(Context context, ArrayList<String> imageList) {
            inflater = LayoutInflater.from(context);
            this.imageList = imageList;
        }

        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public String getItem(int position) {
            return imageList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        class ViewHolder {
            ImageView imageView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;
            // Each new cell stores its ImageView in a tag, so a recycled cell skips findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.galleryimageiteminflater, parent, false);
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.ivImage);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Displayed through the cell's view, so a recycled cell's earlier load is dropped.
            imageLoader.displayImage("file:///" + imageList.get(position), new ImageViewAware(holder.imageView), options, targetSize, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    holder.imageView.setImageBitmap(loadedImage);
                }
            }, null);
            return convertView;
        }
    }
}
