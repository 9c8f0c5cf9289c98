/*
 * Shows the device's pictures in a three-column grid and returns the one the user taps to the
 * hosting activity. onCreateView builds the RecyclerView and adapter in code, and onViewCreated
 * starts loadImages. loadImages queries MediaStore on a background thread and hands the list back
 * to the main thread through the view's post. The adapter reads imageList, which changes only on
 * the main thread. A tap goes to onImageSelected, which sets the activity result and finishes the
 * activity.
 */
package com.ralneria.coolplay.fragment;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralneria.coolplay.utils.GlideLoadUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义选择图片: a grid of the pictures on the phone, newest first. Tapping a picture returns it
 * to the caller with RESULT_OK: the content Uri as the Intent data and the file path in the
 * "path" extra; then the hosting activity finishes.
 */
public class ImageGridFragment extends BaseFragment {
    private static final String TAG = "ImageGridFragment";
    /**
     * Used for both the grid's column count and the cell size, so both change together.
     */
    private static final int SPAN_COUNT = 3;

    /**
     * Written only inside the runnable posted by loadImages, on the main thread where the adapter
     * also reads it.
     */
    private final List<ImageItem> imageList = new ArrayList<>();
    private ImageGridAdapter imageGridAdapter;
    private RecyclerView rv_images;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rv_images = new RecyclerView(getContext());
        rv_images.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rv_images.setBackgroundColor(Color.BLACK);
        rv_images.setLayoutManager(new GridLayoutManager(getContext(), SPAN_COUNT));
        imageGridAdapter = new ImageGridAdapter();
        rv_images.setAdapter(imageGridAdapter);
        return rv_images;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadImages();
    }

    /**
     * Reads the picture list off the main thread and shows it when the view is still there.
     */
    private void loadImages() {
        // Taken on the calling thread while the fragment is attached, so the worker never calls
        // getActivity after a possible detach.
        final Activity activity = getActivity();
        new Thread(() -> {
            final List<ImageItem> list = queryImages(activity);
            // post runs the update on the main thread, where RecyclerView and adapter changes have
            // to happen.
            rv_images.post(() -> {
                if (getView() == null) {
                    return;
                }
                imageList.clear();
                imageList.addAll(list);
                // A full refresh, since the whole list is replaced at once.
                imageGridAdapter.notifyDataSetChanged();
            });
        }).start();
    }

    private List<ImageItem> queryImages(Activity activity) {
        List<ImageItem> list = new ArrayList<>();
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            // DATE_MODIFIED DESC puts the most recently changed picture first; the null selection
            // returns every row.
            cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            // A provider that cannot be reached yields a null cursor, and the grid then stays
            // empty.
            if (cursor == null) {
                return list;
            }
            // getColumnIndexOrThrow throws IllegalArgumentException for a missing column, which
            // the catch below also handles.
            int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
            int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            while (cursor.moveToNext()) {
                long id = cursor.getLong(idColumn);
                Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                list.add(new ImageItem(uri, cursor.getString(dataColumn)));
            }
        } catch (RuntimeException e) {
            // No permission to read the pictures: the grid stays empty.
            Log.e(TAG, "queryImages: " + e.getMessage());
        } finally {
            if (cursor != null) {
                // Closed on every path, including the early return and the catch.
                cursor.close();
            }
        }
        return list;
    }

    private void onImageSelected(ImageItem item) {
        Activity activity = getActivity();
        // Null if the fragment was detached before the tap was handled.
        if (activity == null) {
            return;
        }
        activity.setResult(Activity.RESULT_OK, new Intent().setData(item.uri).putExtra("path", item.path));
        // Finishing delivers the result to the activity that started this one.
        activity.finish();
    }

    private static class ImageItem {
        final Uri uri;
        final String path;

        ImageItem(Uri uri, String path) {
            this.uri = uri;
            this.path = path;
        }
    }

    private class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.ImageHolder> {

        @NonNull
        @Override
        public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView imageView = new ImageView(parent.getContext());
            // Square cells: the width of one column, with a one-pixel gap.
            int size = parent.getWidth() > 0 ? parent.getWidth() / SPAN_COUNT : screenWidth / SPAN_COUNT;
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size);
            params.setMargins(1, 1, 1, 1);
            imageView.setLayoutParams(params);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return new ImageHolder(imageView);
        }

        @Override
        public void onBindViewHolder(@NonNull ImageHolder holder, int position) {
            final ImageItem item = imageList.get(position);
            GlideLoadUtils.glideLoad(getContext(), item.uri, holder.imageView);
            // Set on every bind, so a recycled cell opens the item it now shows rather than the
            // one it first held.
            holder.imageView.setOnClickListener(v -> onImageSelected(item));
        }

        @Override
        public int getItemCount() {
            return imageList.size();
        }

        class ImageHolder extends RecyclerView.ViewHolder {
            final ImageView imageView;

            ImageHolder(ImageView itemView) {
                super(itemView);
                imageView = itemView;
            }
        }
    }
}
