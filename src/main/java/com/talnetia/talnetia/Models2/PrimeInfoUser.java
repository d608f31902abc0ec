/*
 * Holds one user's profile as public strings plus a seen flag, writes them as a JSON object string
 * through JsonModify, and fills them back from the first object in a JSON array string.
 * toStringJsonArray returns the same object wrapped in an array, which is the shape
 * SetClassByJsonArray reads, so the two round-trip. The JSON keys jenis_kelamin and kode_keamanan
 * differ from the field names, and isSeenUser is neither written nor read.
 */
package com.talnetia.talnetia.Models2;

import com.talnetia.talnetia.StaticClass.JsonModify;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrimeInfoUser {
    public String id;
    public String nama;
    public String email;
    public String usia;
    public String jenisKelamin;
    public String posisi;
    public String kodeKeamanan;
    public String photo;

    /**
     * Boxed Boolean; both constructors set it to false and no method here changes it.
     */
    public Boolean isSeenUser;

    /**
     * Every text field starts as an empty string so the object can be filled later by
     * SetClassByJsonArray.
     */
    public PrimeInfoUser(){
        this.id = "";
        this.nama = "";
        this.email = "";
        this.usia = "";
        this.jenisKelamin = "";
        this.posisi = "";
        this.kodeKeamanan = "";
        this.photo = "";
        this.isSeenUser = false;
    }
    public PrimeInfoUser(String id, String nama, String email,
                         String usia, String jenisKelamin, String posisi, String kodeKeamanan, String photo){
        this.id = id;
        this.nama = nama;
        this.email = email;
        this.usia = usia;
        this.jenisKelamin = jenisKelamin;
        this.posisi = posisi;
        this.kodeKeamanan = kodeKeamanan;
        this.photo = photo;
        this.isSeenUser = false;
    }

    public String toStringJsonObject() {
        String JObj = JsonModify.KeyValue(JsonModify.Quote("id"), JsonModify.Quote(this.id)) + ","
                + JsonModify.KeyValue(JsonModify.Quote("nama"), JsonModify.Quote(this.nama)) + ","
                + JsonModify.KeyValue(JsonModify.Quote("email"), JsonModify.Quote(this.email)) + ","
                + JsonModify.KeyValue(JsonModify.Quote("usia"), JsonModify.Quote(this.usia)) + ","
                + JsonModify.KeyValue(JsonModify.Quote("jenis_kelamin"), JsonModify.Quote(this.jenisKelamin)) + ","
                + JsonModify.KeyValue(JsonModify.Quote("posisi"), JsonModify.Quote(this.posisi)) + ","
                + JsonModify.KeyValue(JsonModify.Quote("kode_keamanan"), JsonModify.Quote(this.kodeKeamanan)) + ","
                + JsonModify.KeyValue(JsonModify.Quote("photo"), JsonModify.Quote(this.photo));

        JObj = JsonModify.InBraces(JObj);

        return JObj;
    }
    /**
     * Builds the same key list as toStringJsonObject; braces come first and brackets second,
     * giving a one-element array of the form [{...}].
     */
    public String toStringJsonArray() {
        String JArray = JsonModify.KeyValue(JsonModify.Quote("id"), JsonModify.Quote(this.id)) + ","
                + JsonModify.KeyValue(JsonModify.Quote("nama"), JsonModify.Quote(this.nama)) + ","
                + JsonModify.KeyValue(JsonModify.Quote("email"), JsonModify.Quote(this.email)) + ","
                + JsonModify.KeyValue(JsonModify.Quote("usia"), JsonModify.Quote(this.usia)) + ","
                + JsonModify.KeyValue(JsonModify.Quote("jenis_kelamin"), JsonModify.Quote(this.jenisKelamin)) + ","
                + JsonModify.KeyValue(JsonModify.Quote("posisi"), JsonModify.Quote(this.posisi)) + ","
                + JsonModify.KeyValue(JsonModify.Quote("kode_keamanan"), JsonModify.Quote(this.kodeKeamanan)) + ","
                + JsonModify.KeyValue(JsonModify.Quote("photo"), JsonModify.Quote(this.photo));

        JArray = JsonModify.InBraces(JArray);
        JArray = JsonModify.InBrackets(JArray);

        return JArray;
    }
        /**
         * Keys are read in field order and a missing key throws at that point, so earlier fields
         * are already overwritten while later ones keep their old values. For example, without
         * posisi the first five fields change and posisi, kodeKeamanan and photo stay as they
         * were. Non-string values are stored as their text, so a number 25 under usia becomes
         * "25".
         */
        public void SetClassByJsonArray(String JArray) {
            try {
                JSONArray jsonArray = new JSONArray(JArray);
                JSONObject jsonObject;

                jsonObject = (JSONObject) jsonArray.get(0);
                this.id = jsonObject.get("id").toString();

                this.nama = jsonObject.get("nama").toString();

                this.email = jsonObject.get("email").toString();

                this.usia = jsonObject.get("usia").toString();

                this.jenisKelamin = jsonObject.get("jenis_kelamin").toString();

                this.posisi = jsonObject.get("posisi").toString();

                this.kodeKeamanan= jsonObject.get("kode_keamanan").toString();

                this.photo = jsonObject.get("photo").toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

}
