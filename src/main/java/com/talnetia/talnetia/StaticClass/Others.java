package com.talnetia.talnetia.StaticClass;

import com.talnetia.talnetia.Models2.ListOfPrimeInfoUser;

/**
 * Turns the codes that RegisterActivity's radio buttons carry in android:hint into the words
 * those buttons show, and finds a user's index in the cached user lists.
 */
public class Others {
    public static String jenisKelamin(String code) {
        switch (code) {
            case "1": return "Pria";
            case "2": return "Wanita";
            default: return "";
        }
    }

    public static String usiaUser(String code) {
        switch (code) {
            case "1": return "< 20 tahun";
            case "2": return "20 - 30 tahun";
            case "3": return "31 - 40 tahun";
            case "4": return "41 - 50 tahun";
            case "5": return "> 50 tahun";
            default: return "";
        }
    }

    public static int indexFromIdApoteker(String id) {
        return indexFromId(Global.listOfApoteker, id);
    }

    public static int indexFromIdPasien(String id) {
        return indexFromId(Global.listOfPasien, id);
    }

    public static int indexFromIdUmum(String id) {
        return indexFromId(Global.listOfUmum, id);
    }

    /** The index of the first user with this id, or -1. */
    private static int indexFromId(ListOfPrimeInfoUser list, String id) {
        for (int i = 0; i < list.infoUserArrayList.size(); i++) {
            if (id.equals(list.infoUserArrayList.get(i).id)) {
                return i;
            }
        }
        return -1;
    }
}
