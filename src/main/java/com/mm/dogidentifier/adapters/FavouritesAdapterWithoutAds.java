/*
 * Shows the list given to setFavouritesList as observation cards. Each row loads the saved image
 * link with Glide. Tapping the image opens ResultDescriptionActivity with a ParcelableResult, and
 * tapping the delete area removes the entry through the FavouriteRepository. The list starts
 * empty, so no rows show until setFavouritesList is called.
 */
package com.mm.dogidentifier.adapters;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mm.dogidentifier.App;
import com.mm.dogidentifier.R;
import com.mm.dogidentifier.database.entities.Favourite;
import com.mm.dogidentifier.repositories.FavouriteRepository;
import com.mm.dogidentifier.ui.ResultDescriptionActivity;
import com.mm.dogidentifier.utils.ParcelableResult;
import com.mopub.nativeads.MoPubRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter for the favourites list, one observation card per Favourite entry showing
 * the image saved with it.
 */
public class FavouritesAdapterWithoutAds extends RecyclerView.Adapter<FavouritesAdapterWithoutAds.ViewHolder> {

    /**
     * setFavouritesList assigns the caller's list directly, so later changes the caller makes to
     * that list show up only after a notify.
     */
    private List<Favourite> favourites = new ArrayList<>();
    /**
     * Reassigned each time onCreateViewHolder makes a holder; delete taps use whichever instance
     * is current when they fire.
     */
    private FavouriteRepository favouriteRepository;
    private MoPubRecyclerAdapter moPubRecyclerAdapter;

    @NonNull
    @Override
    public FavouritesAdapterWithoutAds.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View observationsLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.observation_card, parent, false);
        favouriteRepository = new FavouriteRepository(App.getInstance());
        return new FavouritesAdapterWithoutAds.ViewHolder(observationsLayoutView);
    }

    @Override
    public void onBindViewHolder(@NonNull FavouritesAdapterWithoutAds.ViewHolder holder, int position) {

        Favourite favourite = favourites.get(position);
        holder.label.setText(favourite.getLabel());
        // Cleared on every bind because holders are reused and a favourite has no value for this
        // field.
        holder.specie.setText("");

        List<String> imageUrls = favourite.getImageUrls();
        Glide.with(holder.mainImageView).load(favourite.getImageLink())
                .apply(new RequestOptions().placeholder(R.drawable.image_placeholder).error(R.drawable.image_placeholder).centerCrop())
                .into(holder.mainImageView);

        holder.mainImageView.setOnClickListener(view -> {
            Intent intent = new Intent(view.getContext(), ResultDescriptionActivity.class);
            // Packs the favourite's label, score and image file names, with an empty second field,
            // into a ParcelableResult under the key parcelableResult.
            intent.putExtra("parcelableResult", new ParcelableResult(favourite.getLabel(), "", favourite.getValue(), imageUrls));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Started from the application context rather than an Activity; the platform allows
            // that only with FLAG_ACTIVITY_NEW_TASK, which is why the flag is set first.
            App.getInstance().startActivity(intent);
        });

        holder.deleteLayout.setOnClickListener(view -> {
            // The list on screen follows when the favourites LiveData reports the deletion.
            favouriteRepository.delete(favourite);
            Toast.makeText(App.getInstance(), App.getInstance().getString(R.string.deleted), Toast.LENGTH_SHORT).show();
        });
    }

    public void setFavouritesList(List<Favourite> favourites) {
        // Rebinds every row at once; no per-item change or animation is reported.
        this.favourites = favourites;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return favourites.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView label;
        private TextView specie;
        private ConstraintLayout deleteLayout;
        private ImageView mainImageView;

        ViewHolder(View v) {
            super(v);
            label = v.findViewById(R.id.textView_itemObervations_category);
            specie = v.findViewById(R.id.textView_itemObervations_subCategory);
            deleteLayout = v.findViewById(R.id.constraintLayout_itemObservations_delete);
            mainImageView = v.findViewById(R.id.imageView_itemObservation_background);
        }
    }

    public void setMoPubRecylcerAdapter(MoPubRecyclerAdapter moPubRecyclerAdapter) {
        this.moPubRecyclerAdapter = moPubRecyclerAdapter;
    }
}
