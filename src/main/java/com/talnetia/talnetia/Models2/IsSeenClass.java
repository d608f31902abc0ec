/*
 * Holds an id and a seen flag. It turns them into a JSON object string through the JsonModify
 * helpers, or fills them back from a JSON array string. SetClassByJsonArray reads only the array's
 * first element, so the object from toStringJsonObject must be wrapped in brackets before it is
 * read back.
 */
package com.talnetia.talnetia.Models2;

import com.talnetia.talnetia.StaticClass.JsonModify;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IsSeenClass {
    private String id;
    private boolean isSeen;

    public IsSeenClass(String id, boolean isSeen){
        this.id = id;
        this.isSeen = isSeen;
    }

    public IsSeenClass(){
        this.isSeen = false;
        this.id = "";
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isSeen() {
        return isSeen;
    }

    public void setSeen(boolean seen) {
        isSeen = seen;
    }

    public String toStringJsonObject() {
        String JObj = JsonModify.KeyValue(JsonModify.Quote("id"), JsonModify.Quote(this.id)) + ","
                + JsonModify.KeyValue(JsonModify.Quote("isSeen"), JsonModify.Quote(String.valueOf(this.isSeen)));

        JObj = JsonModify.InBraces(JObj);

        return JObj;
    }

    public void SetClassByJsonArray(String JArray) {
        try {
            JSONArray jsonArray = new JSONArray(JArray);
            JSONObject jsonObject;

            // An empty array makes get(0) throw; the catch prints it and both fields keep their
            // old values. Elements after the first are ignored.
            jsonObject = (JSONObject) jsonArray.get(0);
            this.id = jsonObject.get("id").toString();

            // toStringJsonObject writes the flag quoted; getBoolean reads "true" as well as true.
            this.isSeen = jsonObject.getBoolean("isSeen");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
