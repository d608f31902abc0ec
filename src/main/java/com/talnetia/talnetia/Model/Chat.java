package com.talnetia.talnetia.Model;

import android.support.annotation.NonNull;

import com.talnetia.talnetia.StaticClass.JsonModify;

public class Chat {

    public String id_pengirim;
    public String id_penerima;
    public String pesan;
    public String date;

    public Chat() {
    }

    /**
     * The argument order is sender, receiver, message, date, all plain strings.
     */
    public Chat(String id_pengirim, String id_penerima, String pesan, String date) {
        this.id_pengirim = id_pengirim;
        this.id_penerima = id_penerima;
        this.pesan = pesan;
        this.date = date;
    }

    @NonNull
    @Override
    public String toString() {
        // Fields are written in the order id_pengirim, id_penerima, pesan, date and joined by
        // commas. The joined string is passed through JsonModify.TK.
        String temp = JsonModify.TTD(JsonModify.TP("id_pengirim"), JsonModify.TP(id_pengirim)) + ",";
        temp += JsonModify.TTD(JsonModify.TP("id_penerima"), JsonModify.TP(id_penerima)) + ",";
        temp += JsonModify.TTD(JsonModify.TP("pesan"), JsonModify.TP(pesan)) + ",";
        temp += JsonModify.TTD(JsonModify.TP("date"), JsonModify.TP(date));
        temp = JsonModify.TK(temp);
        return temp;
    }
}
