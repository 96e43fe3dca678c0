/*
 * Adapter that shows an add tile at position 0 and one photo file at each later position, so
 * position p maps to index p - 1 of the photo list. The constructor sets up the process-wide
 * Universal Image Loader only when nothing has initialized it yet, and it builds display options
 * with no memory or disk caching. getView reuses rows through ViewHolder, and loadImage prefers a
 * sibling ".thumbnail" file for each photo. setPhotos and removePhoto change the list and call
 * notifyDataSetChanged so the view redraws.
 */
package com.garnofen.ecj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garnofen.ecj.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoListAdapter extends BaseAdapter {

    /**
     * Held by reference: setPhotos stores the caller's list and getPhotos hands back that same
     * list, so edits made through either are seen here.
     */
    private List<File> photos;
    private LayoutInflater inflater;
    private com.nostra13.universalimageloader.core.ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    public PhotoListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        photos = new ArrayList<File>();

        // 初始化ImageLoader
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory().diskCacheSize(50 * 1024 * 1024) // 50M
                .build();

        // 设置Image参数
        displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.theme_template_load_fail)
                .showImageOnFail(R.drawable.theme_template_load_fail)
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .build();

        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

        // The loader is a singleton, so this configuration takes effect only for the first caller;
        // later adapters reuse whatever setup is already in place.
        if (!imageLoader.isInited()) {
            imageLoader.init(configuration);
        }
    }

    @Override
    public int getCount() {
        // One extra slot for the add tile, so an empty list still yields a count of 1.
        return photos.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return getPhoto(position);
    }

    public File getPhoto(int position) {
        // Position 0 is the add tile and has no photo; position 3, for instance, reads photos
        // index 2.
        return photos.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.adapter_photo_list_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (position == 0) {
            // a load still running for the photo this view showed before must not cover the tile
            imageLoader.cancelDisplayTask(holder.image);
            holder.image.setImageResource(R.drawable.add);
            holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        } else {
            loadImage(holder.image, position);
            holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        return convertView;
    }

    private void loadImage(ImageView imageView, int position) {
        boolean thumbnailExits = new File(getPhoto(position).getAbsolutePath() + ".thumbnail").exists();
        try {
            if (thumbnailExits) {
                imageLoader.displayImage("file://" + getPhoto(position).getAbsolutePath() + ".thumbnail", imageView, displayOptions);
            } else{
                imageLoader.displayImage("file://" + getPhoto(position).getAbsolutePath(), imageView, displayOptions);
            }
        } catch (Exception e){

        }
    }

    /**
     * Keeps the ImageView lookup with each inflated row, so recycled rows skip findViewById.
     */
    private class ViewHolder {
        private ImageView image;

        public ViewHolder(View view) {
            image = (ImageView) view.findViewById(R.id.adapter_photo_list_img);
        }
    }

    public void setPhotos(List<File> photos) {
        this.photos = photos;
        this.notifyDataSetChanged();
    }

    public List<File> getPhotos() {
        return photos;
    }

    /**
     * index is into the photo list, not an adapter position: the photo shown at position p is
     * removed with p - 1.
     */
    public void removePhoto(int index) {
        photos.remove(index);
        this.notifyDataSetChanged();
    }

}
