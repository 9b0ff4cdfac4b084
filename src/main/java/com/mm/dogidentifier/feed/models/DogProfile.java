/*
 * Describes a user's dog both ways: the database client fills an instance through the public
 * no-argument constructor and the setters, and toMap turns the stored fields back into a key-value
 * map for writing. Age, latitude and longitude are boxed types, so a missing value stays null
 * instead of becoming 0, and the same null is put into the map.
 */
package com.mm.dogidentifier.feed.models;

import java.util.HashMap;
import java.util.Map;

/**
 * A user's dog, stored at dogs/<id>.
 */
public class DogProfile {

    /**
     * Left out of toMap, so writing that map never stores the id inside the node.
     */
    private String id;
    private String name;
    private Long age;
    private String authorId;
    private String breed;
    private String secondaryBreed;
    private String gender;
    private Double lat;
    private Double lon;
    private String location;
    private String imageTitle;

    public DogProfile() {
        // Default constructor required for calls to DataSnapshot.getValue(DogProfile.class)
    }

    /**
     * The stored fields, keyed as in the database; the id is the node's key, not a field.
     */
    public Map<String, Object> toMap() {
        // A fresh map on each call, so changing it does not touch this object; null fields are put
        // in as null values, not left out, and in the realtime database a null value written for a
        // child removes that child.
        Map<String, Object> result = new HashMap<>();
        // Keys must match the getter and setter names so that reading the node back through
        // getValue(DogProfile.class) fills the same fields.
        result.put("name", name);
        result.put("age", age);
        result.put("authorId", authorId);
        result.put("breed", breed);
        result.put("secondaryBreed", secondaryBreed);
        result.put("gender", gender);
        result.put("lat", lat);
        result.put("lon", lon);
        result.put("location", location);
        result.put("imageTitle", imageTitle);
        return result;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getAge() {
        return age;
    }

    public void setAge(Long age) {
        this.age = age;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getBreed() {
        return breed;
    }

    public void setBreed(String breed) {
        this.breed = breed;
    }

    public String getSecondaryBreed() {
        return secondaryBreed;
    }

    public void setSecondaryBreed(String secondaryBreed) {
        this.secondaryBreed = secondaryBreed;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLon() {
        return lon;
    }

    public void setLon(Double lon) {
        this.lon = lon;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getImageTitle() {
        return imageTitle;
    }

    public void setImageTitle(String imageTitle) {
        this.imageTitle = imageTitle;
    }
}
