package com.talnetia.talnetia.Model;

import android.support.annotation.NonNull;

import com.talnetia.talnetia.StaticClass.JsonModify;

public class Slider {

    public String id;
    public String image;

    public Slider() {
    }

    public Slider(String id, String image) {
        this.id = id;
        this.image = image;
    }

    @NonNull
    @Override
    public String toString() {
        // Fields are written in the order id, image and joined by a comma. The result goes through
        // JsonModify.InBraces.
        String temp = JsonModify.KeyValue(JsonModify.Quote("id"), JsonModify.Quote(id)) + ",";
        temp += JsonModify.KeyValue(JsonModify.Quote("image"), JsonModify.Quote(image));
        temp = JsonModify.InBraces(temp);
        return temp;
    }
}
