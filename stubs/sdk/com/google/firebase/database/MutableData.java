package com.google.firebase.database;

/**
 * Stand-in for com.google.firebase.database.MutableData (firebase-database): the value a
 * transaction reads and replaces. Members: getValue(), getValue(Class), setValue(Object).
 */
public class MutableData {

    Object node;

    MutableData(Object node) {
        this.node = node;
    }

    public Object getValue() {
        return Repo.toPlain(node);
    }

    public <T> T getValue(Class<T> valueType) {
        return Repo.convert(node, valueType);
    }

    public void setValue(Object value) {
        node = Repo.normalize(value);
    }
}
