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
     * arr_newline is not set here and stays null unless assigned afterwards.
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
        String temp = JsonModify.TTD(JsonModify.TP("id"), JsonModify.TP(id)) + ",";
        temp += JsonModify.TTD(JsonModify.TP("nama"), JsonModify.TP(nama)) + ",";
        temp += JsonModify.TTD(JsonModify.TP("deskripsi"), JsonModify.TP(deskripsi)) + ",";
        temp += JsonModify.TTD(JsonModify.TP("photo"), JsonModify.TP(photo)) + ",";
        // arr_newline is written even when it was never set. The joined string is then passed
        // through JsonModify.TK.
        temp += JsonModify.TTD(JsonModify.TP("arr_newline"), JsonModify.TP(arr_newline));
        temp = JsonModify.TK(temp);
        return temp;
    }
}
