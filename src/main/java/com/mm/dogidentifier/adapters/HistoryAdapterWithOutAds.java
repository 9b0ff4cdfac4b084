/*
 * Shows saved History rows as cards inflated from the observation_card layout, filled from
 * whatever list was last passed to setHistoryList, which replaces the list and redraws every row.
 * Each bind sets the label, loads the row's picture from its stored URI through MediaStore, and
 * attaches two tap handlers: the picture opens ResultDescriptionActivity with the row's data, and
 * the delete area removes the row through HistoryRepository. The repository is created in
 * onCreateViewHolder, so it exists before any bind can attach a delete handler. Deleting does not
 * change the adapter's list; the shown rows change only when setHistoryList is called again.
 */
package com.mm.dogidentifier.adapters;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.mm.dogidentifier.App;
import com.mm.dogidentifier.R;
import com.mm.dogidentifier.database.entities.History;
import com.mm.dogidentifier.repositories.HistoryRepository;
import com.mm.dogidentifier.ui.ResultDescriptionActivity;
import com.mm.dogidentifier.utils.ParcelableResult;
import com.mopub.nativeads.MoPubRecyclerAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HistoryAdapterWithOutAds extends RecyclerView.Adapter<HistoryAdapterWithOutAds.ViewHolder> {

    /**
     * Starts as an empty list so getItemCount returns 0 before any data arrives.
     */
    private List<History> histories = new ArrayList<>();
    /**
     * Shared by every bind and reset each time, so it holds only the picture of the row bound
     * last.
     */
    private Bitmap bitmap;
    private HistoryRepository historyRepository;
    private MoPubRecyclerAdapter moPubAdAdapter;


    @NonNull
    @Override
    public HistoryAdapterWithOutAds.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View observationsLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.observation_card, parent, false);

        // Replaced with a new repository on each holder creation; every delete handler reads
        // whichever one is current when it is tapped.
        historyRepository = new HistoryRepository(App.getInstance());
        return new HistoryAdapterWithOutAds.ViewHolder(observationsLayoutView);
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryAdapterWithOutAds.ViewHolder holder, int position) {

        History history = histories.get(position);
        holder.label.setText(history.getLabel());
        // Recycled cards keep earlier text, so the second line is cleared on every bind.
        holder.specie.setText("");


        // Reset first so a failed load shows no picture instead of the one from the row bound
        // before.
        bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(App.getInstance().getContentResolver(), Uri.parse(history.getUri()));
        } catch (IOException e) {
            e.printStackTrace();
        }
        holder.mainImageView.setImageBitmap(bitmap);


        holder.mainImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), ResultDescriptionActivity.class);
                // The empty second field matches the cleared second line on the card, and the
                // row's value and image URL travel with the label.
                intent.putExtra("parcelableResult", new ParcelableResult(history.getLabel(), "", history.getValue(), history.getAllImageUrl()));
                // Needed because the activity is started from the application context rather than
                // from an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                App.getInstance().startActivity(intent);

            }
        });

        holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row stays on screen until a new list is supplied through setHistoryList.
                historyRepository.delete(history);
                Toast.makeText(App.getInstance(), App.getInstance().getString(R.string.deleted), Toast.LENGTH_SHORT).show();
            }
        });


    }

    public void setHistoryList(List<History> histories) {
        // Keeps the caller's list itself rather than a copy of it.
        this.histories = histories;
        // Redraws every row because there is no comparison with the previous list.
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return histories.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView label;
        private TextView specie;
        private ConstraintLayout deleteLayout;

        //Background image placeholder
        private ImageView mainImageView;
        private ImageView favouriteImageView;

        ViewHolder(View v) {
            super(v);

            label = v.findViewById(R.id.textView_itemObervations_category);
            specie = v.findViewById(R.id.textView_itemObervations_subCategory);
            deleteLayout = v.findViewById(R.id.constraintLayout_itemObservations_delete);
            mainImageView = v.findViewById(R.id.imageView_itemObservation_background);
        }
    }

    /**
     * Only stores the ad adapter; nothing else in this adapter reads it.
     */
    public void setMoPubAdAdapter(MoPubRecyclerAdapter moPubAdAdapter) {
        this.moPubAdAdapter = moPubAdAdapter;
    }
}
