package com.mm.dogidentifier.database.entities;

import androidx.room.Entity;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Further breed details; also holds the database's type converters, which store a list of
 * image file names as JSON text.
 */
@Entity
public class BreedDetail {

    @PrimaryKey(autoGenerate = true)
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Null becomes the text "null". The list ["1.jpg","2.jpg"] is stored as ["1.jpg","2.jpg"].
     */
    @TypeConverter
    public static String fromStringList(List<String> list) {
        return new Gson().toJson(list);
    }

    @TypeConverter
    public static List<String> toStringList(String json) {
        // The TypeToken keeps the generic type, so elements come back as String. The text "null"
        // gives null.
        return new Gson().fromJson(json, new TypeToken<List<String>>() {
        }.getType());
    }
}
