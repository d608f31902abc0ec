package com.talnetia.talnetia.StaticClass;

import com.talnetia.talnetia.Model.Category;
import com.talnetia.talnetia.Model.Chat;
import com.talnetia.talnetia.Model.Post;
import com.talnetia.talnetia.Model.Slider;
import com.talnetia.talnetia.Models2.IsSeenClass;
import com.talnetia.talnetia.Models2.ListOfPrimeInfoUser;
import com.talnetia.talnetia.Models2.PrimeInfoUser;

import java.util.ArrayList;

/**
 * State the screens share, and the names of the internal storage files. The alarm and schedule
 * file names are the ones ReceiverAll reads.
 */
public class Global {
    // signed-in user and the users on the other side of the counselling
    public static PrimeInfoUser primeInfoUser = new PrimeInfoUser();
    public static ListOfPrimeInfoUser listOfApoteker = new ListOfPrimeInfoUser();
    public static ListOfPrimeInfoUser listOfPasien = new ListOfPrimeInfoUser();
    public static ListOfPrimeInfoUser listOfUmum = new ListOfPrimeInfoUser();

    public static ArrayList<Chat> chatsUsers = new ArrayList<>();
    public static ArrayList<Chat> chatsAdmin = new ArrayList<>();
    public static ArrayList<IsSeenClass> listIsSeenUsers = new ArrayList<>();

    public static ArrayList<Slider> GlobalSlider = new ArrayList<>();
    public static ArrayList<Category> GlobalCategory = new ArrayList<>();
    public static ArrayList<Post> GlobalPost = new ArrayList<>();
    public static ArrayList<String> Global_id_category = new ArrayList<>();

    // ItIsBackPressed: the last move was inside the app; LockKeamanan: the app was left while signed in;
    // DI_ToHome: the menu's info item unwinds every screen to Home
    public static boolean ItIsBackPressed = false;
    public static boolean LockKeamanan = false;
    public static boolean DI_ToHome = false;

    // the admin's user id, to whom ChatAdminActivity writes
    public static String ID_ADMIN = "admin";
    public static String URL_default_photo = "android.resource://com.talnetia.talnetia/drawable/default_photo";

    // caches
    public static String primeInfoUserFile = "PrimeInfoUser.txt";
    public static String listOfApotekerFile = "ListOfApoteker.txt";
    public static String listOfPasienFile = "ListOfPasien.txt";
    public static String listOfUmumFile = "ListOfUmum.txt";
    public static String chatsUsersFile = "ChatsUsers.txt";
    public static String chatsAdminFile = "ChatsAdmin.txt";
    public static String listIsSeenUsersFile = "ListIsSeenUsers.txt";
    public static String txt_GlobalSlider = "GlobalSlider.txt";
    public static String txt_GlobalCategory = "GlobalCategory.txt";
    public static String txt_GlobalPost = "GlobalPost.txt";
    public static String txt_Global_id_category = "GlobalIdCategory.txt";

    // alarms, schedules and the daily check
    public static String nAlarmFile = "N_ALARM.txt";
    public static String nJadwalFile = "N_JADWAL.txt";
    public static String skipAlarmFile = "Skip.txt";
    public static String dailyFile = "DailyJadwal.txt";
    public static String markFile = "Mark.txt";

    public static String getAlarmFile(int i) {
        return "ALARM_GET_" + i + ".txt";
    }

    public static String getObatFile(int i) {
        return "OBAT_GET_" + i + ".txt";
    }

    public static String getJadwalFile(int i) {
        return "JADWAL_GET_" + i + ".txt";
    }

    public static String getCatatanFile(int i) {
        return "CATATAN_GET_" + i + ".txt";
    }
}
