/*
 * Lays the images out in a grid. The adapter builds each asset URI by joining a folder prefix,
 * made from the label, with the file name, and Glide loads that URI into the cell.
 */
package com.mm.dogidentifier.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mm.dogidentifier.R;
import com.mm.dogidentifier.utils.ParcelableResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The Gallery tab of the result details: the breed's images from assets/images/<label>/, as named
 * by the "parcelableResult" argument.
 */
public class GalleryFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView_gallery);
        // Two columns per row.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));

        ParcelableResult parcelableResult = getArguments() != null ? getArguments().getParcelable("parcelableResult") : null;
        // Without the argument no adapter is set, so the grid stays empty.
        if (parcelableResult != null) {
            // The label must be non-null, because the adapter lower-cases it.
            recyclerView.setAdapter(new GalleryAdapter(parcelableResult.getLabel(), parcelableResult.getImageUrls()));
        }
        return view;
    }

    /**
     * One image per row cell; the folder is the lower-case label, as on the details header.
     */
    private static class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

        private final String folder;
        private final List<String> imageNames;

        GalleryAdapter(String label, List<String> imageNames) {
            this.folder = "file:///android_asset/images/" + label.toLowerCase(Locale.ROOT) + "/";
            // A null list becomes empty, so getItemCount returns 0 instead of throwing.
            this.imageNames = imageNames != null ? imageNames : new ArrayList<>();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery_image, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            Glide.with(holder.imageView)
                    .load(folder + imageNames.get(position))
                    .apply(new RequestOptions().placeholder(R.drawable.image_placeholder).error(R.drawable.image_placeholder).centerCrop())
                    .into(holder.imageView);
        }

        @Override
        public int getItemCount() {
            return imageNames.size();
        }

        static class ViewHolder extends RecyclerView.ViewHolder {
            /**
             * Looked up once per holder, so binding does not search the view tree again.
             */
            private final ImageView imageView;

            ViewHolder(View v) {
                super(v);
                imageView = v.findViewById(R.id.imageView_gallery_item);
            }
        }
    }
}
