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
        // JsonModify.TK.
        String temp = JsonModify.TTD(JsonModify.TP("id"), JsonModify.TP(id)) + ",";
        temp += JsonModify.TTD(JsonModify.TP("image"), JsonModify.TP(image));
        temp = JsonModify.TK(temp);
        return temp;
    }
}
