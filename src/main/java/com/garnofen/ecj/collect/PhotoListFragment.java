/*
 * Shows the current record's photos for the selected tab in a grid, and lets the user view, delete
 * or take photos. The record is the plyEntity when productName is "Insure" and the srvyEntity
 * otherwise, and both loadPhotos and saveCollectStatus branch the same way. PhotoGetEvent from the
 * EventBus drives reloads. Deleting a photo removes its files and database row, then recounts and
 * saves the record's photo total. The camera opens only after the GPS check passes.
 */
package com.garnofen.ecj.collect;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garnofen.ecj.R;
import com.garnofen.ecj.activity.PhotoCameraActivity;
import com.garnofen.ecj.adapter.PhotoAdapter;
import com.garnofen.ecj.application.NxtApp;
import com.garnofen.ecj.db.dao.PhotoFileDao;
import com.garnofen.ecj.db.dao.SynPlyDao;
import com.garnofen.ecj.db.dao.SynSrvyDao;
import com.garnofen.ecj.db.entity.PhotoFile;
import com.garnofen.ecj.event.CollectMark;
import com.garnofen.ecj.event.PhotoGetEvent;
import com.garnofen.ecj.event.UpdatePointFragment;
import com.garnofen.ecj.model.CommonEntity;
import com.garnofen.ecj.tool.PhotoViewActivity;
import com.garnofen.ecj.util.LocationHelper;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of photos for the current business record, filtered by the current photo tab; its list is
 * rebuilt from the database on every refresh.
 */
public class PhotoListFragment extends Fragment implements View.OnClickListener {

    private PhotoAdapter adapter;
    private GridView gridView;
    private PhotoFileDao photoDao;
    /**
     * Replaced whole on each loadPhotos call, and the delete callback indexes into it with
     * selectedPosition.
     */
    private List<PhotoFile> photoFiles = new ArrayList<>();
    private FloatingActionButton fabCamera;
    /**
     * Stays -1 until a long-press stores the pressed grid position for the delete dialog.
     */
    private int selectedPosition = -1;
    /**
     * Set false only by a PhotoGetEvent that has an empty path and index 0; every other event
     * leaves it unchanged.
     */
    public boolean hasPrevious = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_gridview, container, false);
        gridView = (GridView) view.findViewById(R.id.photo_collectdetail);
        adapter = new PhotoAdapter(getActivity());
        gridView.setAdapter(adapter);
        photoDao = new PhotoFileDao(getActivity());
        fabCamera = (FloatingActionButton) view.findViewById(R.id.fab_camera);
        fabCamera.setOnClickListener(this);
        setupListeners();
        // Loads the initial list before registering, so events can only trigger later reloads.
        refresh();
        // Paired with the unregister in onDestroyView, so events are received only while the view
        // exists.
        EventBus.getDefault().register(this);
        return view;
    }

    private void setupListeners() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                Intent intent = new Intent(getActivity(), PhotoViewActivity.class);
                intent.putExtra("position", position);
                // The cast fails at runtime unless the adapter's list is Serializable.
                intent.putExtra("imagePath", (Serializable) adapter.getPhotos());
                intent.putExtra("operate", false);
                startActivity(intent);
            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
                    long id) {
                // Deletion is offered only while recordEditable is true; otherwise the long-press is
                // consumed and nothing happens.
                if (NxtApp.instance.recordEditable) {
                    selectedPosition = position;
                    MaterialDialog dialog = new MaterialDialog.Builder(getActivity()).title("删除影像")
                            .content("确定要删除此影像文件？")
                            .cancelable(false).positiveText("确定")
                            .positiveColorRes(R.color.background_dialog_button).negativeText("取消")
                            .negativeColorRes(R.color.background_dialog_button).callback(deleteDialogCallback)
                            .build();
                    // Touching outside the dialog or pressing back won't close it, so it ends only
                    // through a button and selectedPosition stays valid until then.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();
                }
                // Returning true consumes the long-press, so no ordinary click fires after it.
                return true;
            }
        });
    }

    private void refresh() {
        loadPhotos();
    }

    /**
     * Recounts the photos for the whole business id, not just the current tab, and stores that
     * total on the entity. If the lookup returns null it falls back to the size of the
     * tab-filtered list.
     */
    private void saveCollectStatus() {
        // Counts every photo with this business id across all tabs. For example, 3 photos in this
        // tab and 2 in another give picturesNum 5.
        if (NxtApp.instance.productName.equals("Insure")) {
            List<PhotoFile> picNum = photoDao.findByBizId(CommonEntity.plyEntity.getId());
            CommonEntity.plyEntity.setPicturesNum(picNum != null ? picNum.size() : photoFiles.size());
            new SynPlyDao(getActivity()).saveWithStatistics(CommonEntity.plyEntity);
        } else {
            List<PhotoFile> picNum = photoDao.findByBizId(CommonEntity.srvyEntity.getId());
            CommonEntity.srvyEntity.setPicturesNum(
                    picNum != null ? picNum.size() : photoFiles.size());
            new SynSrvyDao(getActivity()).saveWithStatistics(CommonEntity.srvyEntity);
        }
        // Posted after the save, so listeners see the updated count.
        EventBus.getDefault().post(new CollectMark(NxtApp.instance.productName));
    }

    public void onEventMainThread(PhotoGetEvent event) {
        // When the tab equals the "all" string, photos can't be taken, so the camera button
        // is hidden. Otherwise it is shown only when the network is ready and is never hidden
        // again here.
        if (getString(R.string.all).equals(NxtApp.instance.photoTab)) {
            fabCamera.setVisibility(View.GONE);
        } else {
            if (NxtApp.instance.recordEditable) {
                fabCamera.setVisibility(View.VISIBLE);
            }
        }
        // A null path also takes this branch. It clears the grid and reloads without recounting or
        // saving. For example, an event built with the one-argument constructor has index -1 and
        // leaves hasPrevious true.
        if (TextUtils.isEmpty(event.getPhotoFile().getFile_path())) {
            adapter.clearPhotos();
            hasPrevious = event.getIndex() != 0;
            refresh();
        } else {
            // A real photo path reloads the tab, recounts and saves the record, then redraws the
            // grid.
            refresh();
            saveCollectStatus();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private void loadPhotos() {
        if (NxtApp.instance.productName.equals("Insure")) {
            photoFiles = photoDao.findByBizIdAndItemName(CommonEntity.plyEntity.getId(),
                    NxtApp.instance.photoTab);
        } else {
            photoFiles = photoDao.findByBizIdAndItemName(CommonEntity.srvyEntity.getId(),
                    NxtApp.instance.photoTab);
        }

        // Even with no adapter, the loaded list is still kept in photoFiles.
        if (adapter != null) {
            adapter.setPhotos(photoFiles);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == fabCamera) {
            // If GPS is off, the camera does not open; the notice dialog is shown instead.
            if (!checkGpsEnabled()) {
                return;
            }
            openCamera();
        }
    }

    private void openCamera() {
        // The camera screen reads the current photo item through photoItemName.
        NxtApp.instance.photoItemName = NxtApp.instance.photoTab;
        Intent intent = new Intent(getActivity(), PhotoCameraActivity.class);
        startActivity(intent);
    }

    private final MaterialDialog.ButtonCallback deleteDialogCallback
            = new MaterialDialog.ButtonCallback() {
        @Override
        public void onPositive(MaterialDialog dialog) {
            // Assumes photoFiles still matches the grid, since selectedPosition is a grid
            // position.
            PhotoFile photoFile = photoFiles.get(selectedPosition);

            // Each path is the storage root, a separator and the stored relative path. The photo
            // file and its ".preview" and ".thumbnail" companions are all removed.
            NxtApp.instance.deleteRecursively(new File(
                    NxtApp.getInstance().getAppConfig().getStorageRoot()
                            + File.separator + photoFile.getFile_path()));
            //删除预览图
            NxtApp.instance.deleteRecursively(new File(
                    NxtApp.getInstance().getAppConfig().getStorageRoot()
                            + File.separator + photoFile.getFile_path() + ".preview"));
            //删除缩略图
            NxtApp.instance.deleteRecursively(new File(
                    NxtApp.getInstance().getAppConfig().getStorageRoot()
                            + File.separator + photoFile.getFile_path() + ".thumbnail"));
            // The row is deleted before saveCollectStatus, so its database recount already leaves
            // this photo out.
            photoDao.delete(photoFile);
            adapter.removePhoto(selectedPosition);
            saveCollectStatus();
            dialog.dismiss();
            // Posted after the dismiss so other screens refresh once the deletion is complete.
            EventBus.getDefault().post(new UpdatePointFragment(52891969L));
        }

        @Override
        public void onNegative(MaterialDialog dialog) {
            dialog.dismiss();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 100 is the request code used when checkGpsEnabled opens location settings. On return it
        // checks again, which shows the notice again if GPS is still off, but it does not open the
        // camera.
        if (requestCode == 100) {
            checkGpsEnabled();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean checkGpsEnabled() {
        if (!LocationHelper.isGpsEnabled(getActivity())) {
            new MaterialDialog.Builder(getActivity())
                    .title("提示")
                    .content(getResources().getString(R.string.gps_notice))
                    .negativeText("我知道了").dismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Runs however the notice is dismissed, including cancel, so it always leads
                    // to the location settings screen.
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, 100);
                }
            }).negativeColorRes(R.color.background_dialog_button)
                    .cancelable(true).build().show();
            // Returns at once while the dialog is still showing, so the caller stops before the
            // user has responded.
            return false;
        }
        return true;
    }
}
