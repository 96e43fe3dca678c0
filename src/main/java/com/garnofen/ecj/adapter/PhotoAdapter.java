/*
 * Shows PhotoFile images as list thumbnails, loaded through the shared Universal Image Loader
 * instance. Each row resolves the photo's path against the app storage root. It shows the file
 * with a .thumbnail suffix if that exists, otherwise the full file. setPhotos replaces the list,
 * and clearPhotos and removePhoto edit it in place; each refreshes the view.
 */
package com.garnofen.ecj.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.garnofen.ecj.R;
import com.garnofen.ecj.application.NxtApp;
import com.garnofen.ecj.db.entity.PhotoFile;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<PhotoFile> photos;

    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    public PhotoAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        photos = new ArrayList<PhotoFile>();

        // This configuration takes effect only if the global ImageLoader has not been initialised
        // yet. Otherwise the settings of whoever initialised it first remain.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context).threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheSize(50 * 1024 * 1024).build();

        // Images are not cached in memory or on disk, so each bind reloads from file. An empty URI
        // or a failed load shows the fail drawable, and EXIF orientation is applied.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.theme_template_load_fail)
                .showImageOnFail(R.drawable.theme_template_load_fail)
                .cacheInMemory(false).cacheOnDisk(false).considerExifParams(true)
                .build();

        imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            imageLoader.init(config);
        }
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    public PhotoFile getPhoto(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        return getPhoto(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_photo_list_item, null);
            holder = new PhotoViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PhotoViewHolder) convertView.getTag();
        }

        if(NxtApp.instance.recordEditable) {
            loadThumbnail(holder.photoImage, position);
            holder.photoImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            loadThumbnail(holder.photoImage, position);
            holder.photoImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        return convertView;
    }

    private void loadThumbnail(ImageView imageView, final int position) {
        boolean isExist = new File(NxtApp.getInstance().getAppConfig().getStorageRoot()
                + File.separator + getPhoto(position).getFile_path() + ".thumbnail").exists();
        try {
        if (isExist){
            imageLoader.displayImage("file://" + NxtApp.getInstance().getAppConfig().getStorageRoot()
                    + File.separator + getPhoto(position).getFile_path() + ".thumbnail", imageView, displayOptions);
        }else{
            imageLoader.displayImage("file://" + NxtApp.getInstance().getAppConfig().getStorageRoot()
                    + File.separator + getPhoto(position).getFile_path(),imageView, displayOptions);
        }
        } catch (Exception e) {
        }
    }

    public void setPhotos(List<PhotoFile> photos) {
        this.photos = photos;
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<PhotoFile> getPhotos(){
        return photos;
    }

    /**
     * Clears the list in place, so a list passed to setPhotos or obtained from getPhotos is
     * emptied too.
     */
    public void clearPhotos() {
        this.photos.clear();
        notifyDataSetChanged();
    }

    /**
     * Position must be in range. The list is changed in place, as in clearPhotos.
     */
    public void removePhoto(int position){
        photos.remove(position);
        notifyDataSetChanged();
    }

    private class PhotoViewHolder {
        private ImageView photoImage;

        public PhotoViewHolder(View view) {
            photoImage = (ImageView) view
                    .findViewById(R.id.adapter_photo_list_img);
        }
    }
}
