/*
 * A single Room database holding seven entity tables, with data access objects that Room generates
 * behind the abstract getters. getInstance builds the database once and returns that same instance
 * on every call. When the database file is first created, a callback loads the breed table:
 * populateData reads the dogsDetail.json asset through loadJSONData, then Moshi parses the text
 * into Breed objects that BreedDao inserts. The schema is at version 5 and falls back to
 * rebuilding the tables instead of migrating, so a version change also clears the existing data
 * and runs the load again.
 */
package com.mm.dogidentifier.database;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.mm.dogidentifier.App;
import com.mm.dogidentifier.database.dao.BreedDao;
import com.mm.dogidentifier.database.dao.BreedDetailDao;
import com.mm.dogidentifier.database.dao.CharacteristicDao;
import com.mm.dogidentifier.database.dao.FavouriteDao;
import com.mm.dogidentifier.database.dao.HistoryDao;
import com.mm.dogidentifier.database.dao.PuppyNameDao;
import com.mm.dogidentifier.database.dao.UserDao;
import com.mm.dogidentifier.database.entities.Breed;
import com.mm.dogidentifier.database.entities.BreedDetail;
import com.mm.dogidentifier.database.entities.Characteristic;
import com.mm.dogidentifier.database.entities.Favourite;
import com.mm.dogidentifier.database.entities.History;
import com.mm.dogidentifier.database.entities.PuppyName;
import com.mm.dogidentifier.database.entities.UserEntity;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * The Room db
 */
@Database(entities = {Characteristic.class, Breed.class, BreedDetail.class, PuppyName.class, UserEntity.class, History.class, Favourite.class}, version = 5, exportSchema = false)
@TypeConverters(BreedDetail.class)
public abstract class ApplicationDataBase extends RoomDatabase {

    // Null until the first getInstance call and reused for every call after it.
    private static ApplicationDataBase instance;
    public abstract CharacteristicDao getCharacteristicsDao();
    public abstract BreedDao getBreedDao();
    public abstract BreedDetailDao getBreedDetailDao();
    public abstract PuppyNameDao getPuppyNameDao();
    public abstract UserDao getUserDao();
    public abstract HistoryDao getHistoryDao();
    public abstract FavouriteDao getFavouriteDao();

    // Synchronized, so two threads making the first call at the same time cannot build two
    // databases.
    public static synchronized ApplicationDataBase getInstance(Context context) {

            if (instance == null) {
                // With no migrations defined, a version change drops and recreates the tables, and
                // that recreation runs onCreate again, so the breed list is reloaded from the
                // asset.
                instance = Room.databaseBuilder(context, ApplicationDataBase.class, "IDENTIFIER_DATABASE")
                        .fallbackToDestructiveMigration()
                        .addCallback(new Callback() {
                            @Override
                            public void onCreate(@NonNull SupportSQLiteDatabase db) {
                                super.onCreate(db);
                                // Fills the breed table from dogsDetail.json. Room can't be
                                // queried while it is opening, so the insert waits on its own
                                // thread until the open is done.
                                Executors.newSingleThreadExecutor().execute(() -> {
                                    try {
                                        // Room opens the file lazily after build returns, so by
                                        // the time onCreate runs, instance is set and this call
                                        // returns that same database.
                                        getInstance(context).getBreedDao().insertAll(populateData());
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                });
                            }

                            @Override
                            public void onOpen(@NonNull SupportSQLiteDatabase db) {
                                super.onOpen(db);
                            }
                        })
                        .build();
            }

        return instance;
    }

    // Parses the whole asset in one pass and returns every breed it holds, ready for insertAll.
    public static List<Breed> populateData() throws IOException {

        final String jsonDataString = loadJSONData();
        final ParameterizedType breedType = Types.newParameterizedType(List.class, Breed.class, BreedDetail.class, PuppyName.class);
        // A new Moshi instance is built on each call; the adapter it returns turns the JSON array
        // into a list of Breed objects.
        final JsonAdapter<List<Breed>> adapter = new Moshi.Builder().build().adapter(breedType);
        return adapter.fromJson(jsonDataString);
    }

    // Read the dogsDetail.json asset and return its content as string
    private static String loadJSONData() {
        String json = null;
        try {
            InputStream is = App.getInstance().getAssets().open("dogsDetail.json");
            // The buffer is sized from available(), and the whole asset is read into it with a
            // single read call.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            // The bytes are decoded as UTF-8, so the asset must be stored in that encoding.
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            // A failed read returns null and prints the stack trace rather than rethrowing.
            return null;
        }
        return json;
    }

}
