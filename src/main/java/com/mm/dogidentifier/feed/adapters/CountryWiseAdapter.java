/*
 * Lists countries, showing each one's name, an image from app assets and a post count fetched per
 * row. Binding a row asks PostManager for that country's posts through a callback. The callback
 * writes the count and stores the list. A tap then passes that list to IClick along with the
 * position and the country name.
 */
package com.mm.dogidentifier.feed.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mm.dogidentifier.R;
import com.mm.dogidentifier.feed.models.Post;
import com.mm.dogidentifier.feed.repositories.managers.PostManager;

import java.util.ArrayList;
import java.util.List;

public class CountryWiseAdapter extends RecyclerView.Adapter<CountryWiseAdapter.ViewHolder>{

    private Context context;
    private List<String> countries;
    private PostManager postManager;

    public interface IClick{
        public void onClick(int i, List<Post> allPosts, String country);
    }
    IClick iClick;

    public CountryWiseAdapter(Context context, List<String> countries, IClick iClick) {
        this.context = context;
        this.countries = countries;
        postManager=PostManager.getInstance(context);
        this.iClick = iClick;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.country_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder,  int position) {
        // A one-element array lets the callback replace the list while the click lambda reads it.
        // Until the callback runs, a tap passes an empty list.
        List<Post> allPosts[] = new List[]{new ArrayList<>()};
        holder.countryNameTextView.setText(countries.get(position));
        // The asset name is the country in lower case with spaces turned into underscores; for
        // example, "New Zealand" gives countries/new_zealand.webp.
        Glide.with(context).load("file:///android_asset/countries/"+countries.get(position).toLowerCase().replace(" ","_") + ".webp").into(holder.countryImageView);
        // Posts load on every bind; if the holder is recycled before the callback returns, the
        // count is not shown, since the row shows another country by then.
        holder.numberOfInsectTextView.setTag(countries.get(position));
        postManager.getPostsListByCountry(postList -> {
            if (countries.get(position).equals(holder.numberOfInsectTextView.getTag())) {
                // The text is the list size, a space, then the insects_found string; for example,
                // 12 posts gives "12 " followed by that string.
                holder.numberOfInsectTextView.setText(postList.size() + " " + context.getString(R.string.insects_found));
            }
            // Stored even when the tag no longer matches. The array belongs to this bind only, and
            // a rebound row gets a new array and a new listener.
            allPosts[0] = postList;

        },countries.get(position));

        holder.itemView.setOnClickListener(v -> {
            iClick.onClick(position, allPosts[0], countries.get(position));
        });
    }

    @Override
    public int getItemCount() {
        return countries.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        TextView countryNameTextView;
        ImageView countryImageView;
        TextView numberOfInsectTextView;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            countryNameTextView = itemView.findViewById(R.id.countryNameTextView);
            countryImageView = itemView.findViewById(R.id.countryImageView);
            numberOfInsectTextView = itemView.findViewById(R.id.numberOfInsectsTextView);
        }
    }
}
