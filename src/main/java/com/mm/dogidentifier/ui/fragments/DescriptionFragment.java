/*
 * Fills the title and description once per view creation. The title is the label with its first
 * letter upper-cased, and the text comes from a breed lookup that returns directly on the calling
 * thread.
 */
package com.mm.dogidentifier.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.mm.dogidentifier.R;
import com.mm.dogidentifier.database.entities.Breed;
import com.mm.dogidentifier.repositories.BreedRepository;
import com.mm.dogidentifier.utils.Utils;

/**
 * The Description tab of the result details: the breed's text, found in the database by the
 * "label" argument.
 */
public class DescriptionFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_description, container, false);
        TextView titleTextView = view.findViewById(R.id.textView_description_title);
        TextView descriptionTextView = view.findViewById(R.id.textView_description_text);

        // With no arguments or no label, both text views keep whatever the layout gives them.
        String label = getArguments() != null ? getArguments().getString("label") : null;
        if (label != null) {
            titleTextView.setText(Utils.convertFirstLetterToUpper(label));
            Breed breed = BreedRepository.getInstance().getBreed(label);
            // A label with no matching breed keeps its title but leaves the description untouched.
            if (breed != null) {
                descriptionTextView.setText(breed.getDescription());
            }
        }
        return view;
    }
}
