/*
 * Keeps the app's shared state in Global and mirrors it as text files in the app's private
 * storage. VoidLoad and VoidSave are the file primitives every other method goes through. Each Set
 * method parses one loaded string as a JSON array of objects, clearing its Global list first and
 * then refilling it. VoidLoadAll feeds each stored file to its parser in turn, and VoidDeleteAll
 * resets the user and chat state in memory and on disk together. The prime-user and is-seen
 * helpers round-trip their data through the models' own JSON methods.
 */
package com.talnetia.talnetia.StaticClass;

import android.content.Context;

import com.talnetia.talnetia.Model.Category;
import com.talnetia.talnetia.Model.Chat;
import com.talnetia.talnetia.Model.Post;
import com.talnetia.talnetia.Model.Slider;
import com.talnetia.talnetia.Models2.IsSeenClass;
import com.talnetia.talnetia.Models2.ListOfPrimeInfoUser;
import com.talnetia.talnetia.Models2.PrimeInfoUser;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoidIO {
    /**
     * Reads the file line by line and joins the lines with no separator, so line breaks are
     * dropped: a file holding "[1," then "2]" comes back as "[1,2]". A missing file or a read
     * error prints the stack trace and returns "", which the number loaders treat as 0 and the
     * JSON parsers as an empty list.
     */
    public static String VoidLoad(String txt, Context ctx){
        String hasil = "";
        try (FileInputStream fis = ctx.openFileInput(txt);
             InputStreamReader isr = new InputStreamReader ( fis ) ;
             BufferedReader bufferedReader = new BufferedReader ( isr ) ) {
            StringBuffer sb = new StringBuffer ( ) ;
            String line;
            // The first line is read outside the loop, but the result is the same as appending
            // every line in order; the try-with-resources closes all three readers.
            String temp = bufferedReader.readLine() ;
            if (temp != null) {
                sb.append ( temp ) ;
            }
            while ( ( line = bufferedReader.readLine ( ) ) != null ) {
                sb.append ( line ) ;
            }
            hasil = sb.toString( );
        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return hasil;
    }

    /**
     * MODE_PRIVATE replaces any earlier contents rather than appending. The string is encoded with
     * the platform default charset. Errors are printed and swallowed, so callers get no sign that
     * a save failed. Saving "" leaves an empty file, which VoidLoad reads back as "".
     */
    public static void VoidSave(String txt, String value, Context ctx){
        try (FileOutputStream out = ctx.openFileOutput(txt,
                    Context.MODE_PRIVATE)) {
            out.write(value.getBytes());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads slider, category, post, category-id, user chat, admin chat and is-seen data, then the
     * prime user. The list-of files and the alarm and schedule counters are not read here.
     */
    public static void VoidLoadAll(Context ctx){
        SetGlobalSlider(VoidIO.VoidLoad(Global.txt_GlobalSlider, ctx));
        SetGlobalCategory(VoidIO.VoidLoad(Global.txt_GlobalCategory, ctx));
        SetGlobalPost(VoidIO.VoidLoad(Global.txt_GlobalPost, ctx));
        SetGlobal_id_category(VoidIO.VoidLoad(Global.txt_Global_id_category, ctx));
        SetGlobalChat(VoidIO.VoidLoad(Global.chatsUsersFile, ctx));
        SetGlobalChatsAdmin(VoidIO.VoidLoad(Global.chatsAdminFile, ctx));
        SetListIsSeenUsers(VoidIO.VoidLoad(Global.listIsSeenUsersFile, ctx));
        String sOut = VoidIO.VoidLoad(Global.primeInfoUserFile, ctx);
        // The prime user is filled through its own parser instead of a Set method, so its
        // empty-input handling is up to that class.
        Global.primeInfoUser.SetClassByJsonArray(sOut);
    }

    /**
     * Fresh objects replace the old ones instead of clearing them, so any reference taken earlier
     * still sees the old contents. Slider, category, post and category-id data are left untouched,
     * both in memory and on disk.
     */
    public static void VoidDeleteAll(Context ctx){
        Global.primeInfoUser = new PrimeInfoUser();
        Global.listOfApoteker = new ListOfPrimeInfoUser();
        Global.listOfUmum = new ListOfPrimeInfoUser();
        Global.listOfPasien = new ListOfPrimeInfoUser();

        VoidIO.VoidSave(Global.primeInfoUserFile, "", ctx);
        VoidIO.VoidSave(Global.listOfUmumFile, "", ctx);
        VoidIO.VoidSave(Global.listOfPasienFile, "", ctx);
        VoidIO.VoidSave(Global.listOfApotekerFile, "", ctx);
        Global.chatsAdmin = new ArrayList<>();
        VoidIO.VoidSave(Global.chatsAdminFile, "", ctx);
        Global.chatsUsers = new ArrayList<>();
        VoidIO.VoidSave(Global.chatsUsersFile, "", ctx);
        Global.listIsSeenUsers = new ArrayList<>();
        VoidIO.VoidSave(Global.listIsSeenUsersFile, "", ctx);
    }


    /**
     * Clearing first means a string that is not a JSON array, such as "", leaves the list empty.
     * If an element lacks "id" or "image", get throws, the loop stops, and the entries added so
     * far remain. An element that is not an object throws a ClassCastException, which is not
     * caught here. Values pass through toString, so a numeric id 5 is stored as "5".
     */
    public static void SetGlobalSlider(String hasil){
        Global.GlobalSlider.clear();
        try {
            JSONArray jsonArray = new JSONArray(hasil);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                Slider mySlider = new Slider();
                mySlider.id = jsonObject.get("id").toString();
                mySlider.image = jsonObject.get("image").toString();
                Global.GlobalSlider.add(mySlider);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same clear-then-parse pattern as SetGlobalSlider, reading "id", "nama" and "icon" into each
     * Category.
     */
    public static void SetGlobalCategory(String hasil){
        Global.GlobalCategory.clear();
        try {
            JSONArray jsonArray = new JSONArray(hasil);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                Category myCategory = new Category();
                myCategory.id = jsonObject.get("id").toString();
                myCategory.nama = jsonObject.get("nama").toString();
                myCategory.icon = jsonObject.get("icon").toString();
                Global.GlobalCategory.add(myCategory);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each Post takes five keys; a missing one ends the loop at that element and keeps the earlier
     * posts.
     */
    public static void SetGlobalPost(String hasil){
        Global.GlobalPost.clear();
        try {
            JSONArray jsonArray = new JSONArray(hasil);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject myPost = (JSONObject) jsonArray.get(i);
                Post myNewPost = new Post();
                myNewPost.id = myPost.get("id").toString();
                myNewPost.deskripsi = myPost.get("deskripsi").toString();
                myNewPost.arr_newline = myPost.get("arr_newline").toString();
                myNewPost.nama = myPost.get("nama").toString();
                myNewPost.photo = myPost.get("photo").toString();
                Global.GlobalPost.add(myNewPost);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only each object's "id" is kept, as a plain string list; any other keys are ignored.
     */
    public static void SetGlobal_id_category(String hasil){
        Global.Global_id_category.clear();
        try {
            JSONArray jsonArray = new JSONArray(hasil);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                Global.Global_id_category.add(jsonObject.get("id").toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the user chat list from the user chat file; SetGlobalChatsAdmin repeats the same
     * mapping for the admin list.
     */
    public static void SetGlobalChat(String hasil){
        Global.chatsUsers.clear();
        try {
            JSONArray jsonArray = new JSONArray(hasil);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                Chat myNewChat = new Chat();
                myNewChat.id_pengirim = jsonObject.get("id_pengirim").toString();
                myNewChat.id_penerima = jsonObject.get("id_penerima").toString();
                myNewChat.pesan = jsonObject.get("pesan").toString();
                myNewChat.date = jsonObject.get("date").toString();
                Global.chatsUsers.add(myNewChat);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Separate from SetGlobalChat only in the target list, so the two chat stores never mix
     * entries.
     */
    public static void SetGlobalChatsAdmin(String hasil){
        Global.chatsAdmin.clear();
        try {
            JSONArray jsonArray = new JSONArray(hasil);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                Chat myNewChat = new Chat();
                myNewChat.id_pengirim = jsonObject.get("id_pengirim").toString();
                myNewChat.id_penerima = jsonObject.get("id_penerima").toString();
                myNewChat.pesan = jsonObject.get("pesan").toString();
                myNewChat.date = jsonObject.get("date").toString();
                Global.chatsAdmin.add(myNewChat);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static int VoidLoadNumberAlarm(Context ctx){
        String nAlarm = VoidIO.VoidLoad(Global.nAlarmFile, ctx);
        // An empty or missing file gives 0. Otherwise the text is parsed as a base-10 integer,
        // e.g. "3" gives 3. Non-numeric text throws a NumberFormatException that is not caught
        // here.
        return (nAlarm.equals("")? 0 : Integer.valueOf(nAlarm));
    }

    public static int VoidLoadNumberJadwal(Context ctx){
        String nJadwal = VoidIO.VoidLoad(Global.nJadwalFile, ctx);
        // Same rule as the alarm counter: "" gives 0, and "12" gives 12.
        return (nJadwal.equals("")? 0 : Integer.valueOf(nJadwal));
    }

    public static void VoidLoadInfoPrimeUser(Context ctx){
        String sOut = VoidIO.VoidLoad(Global.primeInfoUserFile, ctx);
        // Replaces the prime user's fields from the stored JSON text; VoidSaveInfoPrimeUser writes
        // the matching format.
        Global.primeInfoUser.SetClassByJsonArray(sOut);
    }

    public static void VoidSaveInfoPrimeUser(Context ctx){
        VoidIO.VoidSave(Global.primeInfoUserFile, Global.primeInfoUser.toStringJsonArray(), ctx);
    }

    /**
     * Joins the objects with commas and no leading comma, for example "{a},{b}" for two entries.
     * An empty list gives "". The result goes through JsonModify.InBrackets before saving, and
     * SetListIsSeenUsers reads the file back as a JSON array.
     */
    public static void VoidSaveListIsSeenUsers(Context ctx){
        String sAll = "";
        for(int i=0; i<Global.listIsSeenUsers.size(); i++){
            if(i==0) sAll += Global.listIsSeenUsers.get(i).toStringJsonObject();
            else sAll += "," + Global.listIsSeenUsers.get(i).toStringJsonObject();
        }
        String toTxt = JsonModify.InBrackets(sAll);
        VoidIO.VoidSave(Global.listIsSeenUsersFile, toTxt, ctx);
    }

    public static void SetListIsSeenUsers(String hasil){
        Global.listIsSeenUsers.clear();
        try {
            JSONArray jsonArray = new JSONArray(hasil);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                IsSeenClass newIsSeenClass = new IsSeenClass();
                newIsSeenClass.setId(jsonObject.get("id").toString());
                // Only a stored value equal to the string "true" marks the entry as seen; any
                // other value, including a JSON boolean, sets it to false.
                if(jsonObject.get("isSeen").equals("true")) newIsSeenClass.setSeen(true);
                else newIsSeenClass.setSeen(false);
                Global.listIsSeenUsers.add(newIsSeenClass);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
