/*
 * Holds id, nama, deskripsi, photo and arr_newline as public strings. Neither constructor sets
 * arr_newline, so only direct assignment does. toString renders all five through JsonModify in a
 * fixed order.
 */
package com.talnetia.talnetia.Model;

import android.support.annotation.NonNull;

import com.talnetia.talnetia.StaticClass.JsonModify;

public class Post {

    public String id;
    public String nama;
    public String deskripsi;
    public String photo;
    public String arr_newline;

    public Post() {

    }

    /**
     * Leaves arr_newline null, so callers that need it assign the field directly.
     */
    public Post(String id, String nama, String deskripsi, String photo) {
        this.id = id;
        this.nama = nama;
        this.deskripsi = deskripsi;
        this.photo = photo;
    }

    @NonNull
    @Override
    public String toString() {
        // Key order is id, nama, deskripsi, photo, arr_newline, with a comma between each pair.
        String temp = JsonModify.KeyValue(JsonModify.Quote("id"), JsonModify.Quote(id)) + ",";
        temp += JsonModify.KeyValue(JsonModify.Quote("nama"), JsonModify.Quote(nama)) + ",";
        temp += JsonModify.KeyValue(JsonModify.Quote("deskripsi"), JsonModify.Quote(deskripsi)) + ",";
        temp += JsonModify.KeyValue(JsonModify.Quote("photo"), JsonModify.Quote(photo)) + ",";
        // arr_newline is written even when it was never set. The joined string is then passed
        // through JsonModify.InBraces.
        temp += JsonModify.KeyValue(JsonModify.Quote("arr_newline"), JsonModify.Quote(arr_newline));
        temp = JsonModify.InBraces(temp);
        return temp;
    }
}
