package com.talnetia.talnetia.Model;

import android.support.annotation.NonNull;

import com.talnetia.talnetia.StaticClass.JsonModify;

public class Category {

    public String id;
    public String nama;
    public String icon;

    public Category() {
    }

    public Category(String id, String nama, String icon) {
        this.id = id;
        this.nama = nama;
        this.icon = icon;
    }

    @NonNull
    @Override
    public String toString() {
        // Fields are written in the order id, nama, icon and joined by commas. The result is then
        // passed through JsonModify.TK.
        String temp = JsonModify.TTD(JsonModify.TP("id"), JsonModify.TP(id)) + ",";
        temp += JsonModify.TTD(JsonModify.TP("nama"), JsonModify.TP(nama)) + ",";
        temp += JsonModify.TTD(JsonModify.TP("icon"), JsonModify.TP(icon));
        temp = JsonModify.TK(temp);
        return temp;
    }
}
