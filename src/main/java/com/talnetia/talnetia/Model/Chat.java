/*
 * Holds one chat entry as four public strings, id_pengirim, id_penerima, pesan and date, and
 * renders them with JsonModify in toString.
 */
package com.talnetia.talnetia.Model;

import android.support.annotation.NonNull;

import com.talnetia.talnetia.StaticClass.JsonModify;

public class Chat {

    public String id_pengirim;
    public String id_penerima;
    public String pesan;
    public String date;

    /**
     * The no-argument constructor leaves all four fields null, and toString then passes those
     * nulls to JsonModify.Quote.
     */
    public Chat() {
    }

    /**
     * Arguments are stored as given, with no checks on null or empty values.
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
        // commas. The joined string is passed through JsonModify.InBraces.
        String temp = JsonModify.KeyValue(JsonModify.Quote("id_pengirim"), JsonModify.Quote(id_pengirim)) + ",";
        temp += JsonModify.KeyValue(JsonModify.Quote("id_penerima"), JsonModify.Quote(id_penerima)) + ",";
        temp += JsonModify.KeyValue(JsonModify.Quote("pesan"), JsonModify.Quote(pesan)) + ",";
        temp += JsonModify.KeyValue(JsonModify.Quote("date"), JsonModify.Quote(date));
        temp = JsonModify.InBraces(temp);
        return temp;
    }
}
