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
        // passed through JsonModify.InBraces.
        String temp = JsonModify.KeyValue(JsonModify.Quote("id"), JsonModify.Quote(id)) + ",";
        temp += JsonModify.KeyValue(JsonModify.Quote("nama"), JsonModify.Quote(nama)) + ",";
        temp += JsonModify.KeyValue(JsonModify.Quote("icon"), JsonModify.Quote(icon));
        temp = JsonModify.InBraces(temp);
        return temp;
    }
}
