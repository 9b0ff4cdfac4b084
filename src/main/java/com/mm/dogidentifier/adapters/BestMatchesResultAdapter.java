/*
 * Binds each Result into an item_best_match card. The image path is built from the label and the
 * first image file, and the score string becomes a whole-number percentage. The heart's colour and
 * its tap go through the FavouriteRepository. Row taps go to the ItemClickListener, if one was
 * set, with the row's position at tap time.
 */
package com.mm.dogidentifier.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mm.dogidentifier.R;
import com.mm.dogidentifier.database.entities.Favourite;
import com.mm.dogidentifier.database.entities.Result;
import com.mm.dogidentifier.interfaces.ItemClickListener;
import com.mm.dogidentifier.repositories.FavouriteRepository;
import com.mm.dogidentifier.utils.Utils;

import java.util.List;

/**
 * The further matches under the top one: a card per Result with the breed's first image, its
 * label, its percentage and a heart that adds it to the favourites.
 */
public class BestMatchesResultAdapter extends RecyclerView.Adapter<BestMatchesResultAdapter.ViewHolder> {

    private final FavouriteRepository favouriteRepository;
    private final Context context;
    /**
     * Holds Objects, but onBindViewHolder casts each one to Result, so any other element type
     * throws ClassCastException when its row binds.
     */
    private final List<Object> results;
    private ItemClickListener itemClickListener;

    public BestMatchesResultAdapter(FavouriteRepository favouriteRepository, Context context, List<Object> results) {
        this.favouriteRepository = favouriteRepository;
        this.context = context;
        this.results = results;
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_best_match, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Result result = (Result) results.get(position);
        List<String> imageUrls = result.getImageUrlsList();
        String imageLink = imageUrls.isEmpty() ? null : "file:///android_asset/images/" + result.getLabel() + "/" + imageUrls.get(0);
        // Favourites are kept under the capitalised label, as the top match stores them.
        String favouriteLabel = Utils.convertFirstLetterToUpper(result.getLabel());

        holder.label.setText(result.getLabel());
        // Turns a locale-formatted score into text Float can parse. Utils converts the digits,
        // then the Arabic decimal separator (U+066B) and a comma both become a dot, so 0,85
        // becomes 0.85.
        String value = Utils.replaceNonstandardDigits(result.getValue()).replace("\u066b", ".").replace(",", ".");
        // The cast truncates, so 0.857 gives 85 before the percent_match text is appended. Text
        // that still is not a number throws NumberFormatException.
        holder.percentage.setText((int) (Float.valueOf(value) * 100) + context.getString(R.string.percent_match));
        Glide.with(context).load(imageLink)
                .apply(new RequestOptions().placeholder(R.drawable.image_placeholder).error(R.drawable.image_placeholder).centerCrop())
                .into(holder.image);

        // Set on every bind because holders are reused: brown when the repository reports the
        // label as a favourite, grey otherwise.
        holder.favourite.setImageResource(favouriteRepository.getFavourite(favouriteLabel)
                ? R.drawable.favourite_icon_brown : R.drawable.favourite_icon_grey);
        holder.favourite.setOnClickListener(v -> {
            // The tap only adds; no branch here removes a favourite or turns the heart grey.
            favouriteRepository.insert(new Favourite(favouriteLabel, imageLink, result.getValue(), imageUrls));
            holder.favourite.setImageResource(R.drawable.favourite_icon_brown);
            Toast.makeText(context, context.getString(R.string.added_to_fav), Toast.LENGTH_SHORT).show();
        });
        holder.itemView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                // Read at tap time, so it stays right after rows move. It is NO_POSITION (-1)
                // while the row is being removed.
                itemClickListener.onClick(v, holder.getAdapterPosition(), false);
            }
        });
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView image;
        private final TextView label;
        private final TextView percentage;
        private final ImageView favourite;

        ViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.imageView_bestMatch_image);
            label = v.findViewById(R.id.textView_bestMatch_label);
            percentage = v.findViewById(R.id.textView_bestMatch_percentage);
            favourite = v.findViewById(R.id.imageView_bestMatch_favourite);
        }
    }
}
