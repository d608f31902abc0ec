/*
 * Keeps a list of PrimeInfoUser entries and converts it to and from a JSON array string.
 * setByJsonArray wraps each parsed object in brackets again, because
 * PrimeInfoUser.SetClassByJsonArray reads element 0 of an array. toStringJsonArray joins each
 * entry's toStringJsonObject with commas and brackets the result.
 */
package com.talnetia.talnetia.Models2;

import com.talnetia.talnetia.StaticClass.JsonModify;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListOfPrimeInfoUser {
    public ArrayList<PrimeInfoUser> infoUserArrayList;

    /**
     * Stores the caller's list object itself, so later changes through either reference affect
     * both.
     */
    public ListOfPrimeInfoUser(ArrayList<PrimeInfoUser> infoUserArrayList){
        this.infoUserArrayList = infoUserArrayList;
    }

    public ListOfPrimeInfoUser(){
        this.infoUserArrayList = new ArrayList<>();
    }

    public void setByJsonArray(String JArray){
        try {
            JSONArray jsonArray = new JSONArray(JArray);
            JSONObject jsonObject;
            String JObj;

            // Reached only after the whole string has parsed, so an unparsable string leaves the
            // old list in place. A failure partway through the loop leaves only the entries added
            // so far.
            infoUserArrayList = new ArrayList<>();

            for(int i=0;i<jsonArray.length() ; i++){
                jsonObject = (JSONObject) jsonArray.get(i);

                //ambil json objectnya saja
                JObj = JsonModify.InBrackets(jsonObject.toString());
                //buat objectnya
                PrimeInfoUser primeInfoUser = new PrimeInfoUser();
                //insert json ke objectnya
                primeInfoUser.SetClassByJsonArray(JObj);
                //masukkan ke array
                infoUserArrayList.add(primeInfoUser);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String toStringJsonArray(){
        String JArray = "";

        // A comma goes only between entries; an empty list passes "" to InBrackets.
        if (infoUserArrayList.size() >= 1) {
            JArray += infoUserArrayList.get(0).toStringJsonObject();
            for (int i = 1; i < infoUserArrayList.size(); i++) {
                JArray += "," + infoUserArrayList.get(i).toStringJsonObject();
            }
        }


        JArray = JsonModify.InBrackets(JArray);

        return JArray;
    }
}
