/*
 * Supplies species filters for the feed in two ways: live lists read through a shared
 * FilterInteractor, and fixed in-code lists of category and sub-category image names.
 * getAllFilters and getAllSubFilters return their ValueEventListener so the caller can detach it
 * later. getCategories and getSubCategories build a new list on every call without touching the
 * database. Image paths from either source can be turned into Firebase Storage references and
 * loaded into an ImageView through ImageUtil.
 */
package com.mm.dogidentifier.feed.repositories.managers;

import android.content.Context;
import android.widget.ImageView;

import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.StorageReference;
import com.mm.dogidentifier.feed.models.Species;
import com.mm.dogidentifier.feed.repositories.interactors.FilterInteractor;
import com.mm.dogidentifier.feed.repositories.managers.listeners.OnDataChangedListener;
import com.mm.dogidentifier.feed.utils.GlideRequests;
import com.mm.dogidentifier.feed.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class FilterManager extends FirebaseListenersManager {

    private static final String TAG = FilterManager.class.getSimpleName();

    private Context context;

    private FilterInteractor filterInteractor;

    private static FilterManager instance;

    /**
     * Lazily creates one shared instance. The context from the first call is kept, and later calls
     * ignore their argument.
     */
    public static FilterManager getInstance(Context context) {
        if(instance == null)
            instance = new FilterManager(context);

        return instance;
    }

    public FilterManager(Context context) {
        this.context = context;
        this.filterInteractor = FilterInteractor.getInstance(context);
    }


    public ValueEventListener getAllFilters(OnDataChangedListener<Species> onDataChangedListener) {
        return filterInteractor.getAllFilters(onDataChangedListener);
    }

    /**
     * The filter string selects which sub-filter list the interactor reads, and results arrive
     * through the listener as Strings, not Species.
     */
    public ValueEventListener getAllSubFilters(OnDataChangedListener<String> onDataChangedListener, String filter) {
        return filterInteractor.getSubFilters(onDataChangedListener, filter);
    }
    /**
     * Resolves the path through filterInteractor's storage reference, then hands it to the same
     * ImageUtil loader that dog profile images use.
     */
    public void loadImage(GlideRequests imageRequests, final String imagePath, ImageView imageView){
        ImageUtil.loadImageOfDogProfile(imageRequests, getImageStorageRef(imagePath), imageView);
    }

    public StorageReference getImageStorageRef(String imagePath){
        return filterInteractor.getStorageReference(imagePath);
    }
    /**
     * Returns five entries in a fixed order with "All" first. Each Species pairs a name with an
     * icon file name, and the four names after "All" are exactly the category strings that
     * getSubCategories checks.
     */
    public List<Species> getCategories() {
        List<Species> categories = new ArrayList<>();
        Species pet = new Species("All","all.png");
        Species beetle = new Species("beetle","beetles_blackandwhite_icon.png");

        Species butterfly = new Species("butterfly","butterflies_blackandwhite_icon.png");

        Species insect = new Species("insect","insect_color_icon.png");

        Species spider = new Species("spider","spiders_color_icon.png");


        categories.add(pet);
        categories.add(beetle);
        categories.add(butterfly);
        categories.add(insect);
        categories.add(spider);
        return categories;
    }

    /**
     * The category must be non-null, since equals is called on it. The four checks are separate
     * ifs rather than else-ifs, but a string can equal at most one of the literals, so at most one
     * block adds entries. Any other value, including "All", yields an empty list. For example,
     * "spider" gives six names, ending with unknown_insect.png, and every non-empty result ends
     * with that name.
     */
    public List<String> getSubCategories(String category) {
        List<String> pets = new ArrayList<>();
        if(category.equals("beetle")) {
            pets.add("beetle_1.png");
            pets.add("beetle_2.png");
            pets.add("beetle_3.png");
            pets.add("beetle_4.png");
            pets.add("beetle_5.png");
            pets.add("beetle_6.png");
            pets.add("beetle_7.png");
            pets.add("beetle_8.png");
            pets.add("beetle_9.png");
            pets.add("unknown_insect.png");
        }if(category.equals("butterfly")){
            pets.add("butterfly_butterfly.png");
            pets.add("butterfly_moth_1.png");
            pets.add("butterfly_moth_2.png");
            pets.add("butterfly_moth_3.png");
            pets.add("butterfly_moth_4.png");
            pets.add("butterfly_moth_5.png");
            pets.add("unknown_insect.png");
        }if (category.equals("insect")){
            pets.add("insect_ant.png");
            pets.add("insect_bee.png");
            pets.add("insect_dragonfly.png");
            pets.add("insect_grasshoper.png");
            pets.add("insect_truebug_1.png");
            pets.add("insect_truebug_2.png");
            pets.add("insect_truebug_3.png");
            pets.add("insect_truebug_4.png");
            pets.add("insect_truebug_5.png");
            pets.add("insect_wasp_1.png");
            pets.add("insect_wasp_2.png");
            pets.add("insect_wasp_3.png");
            pets.add("unknown_insect.png");
        }if (category.equals("spider")){
            pets.add("spider_1.png");
            pets.add("spider_2.png");
            pets.add("spider_3.png");
            pets.add("spider_4.png");
            pets.add("spider_5.png");
            pets.add("unknown_insect.png");
        }
        return pets;
    }

}
