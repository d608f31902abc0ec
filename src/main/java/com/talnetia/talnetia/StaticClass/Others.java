package com.talnetia.talnetia.StaticClass;

// declaration only: written under its issue
public class Others {
    public static String jenisKelamin(String code) { return code; }
    public static String usiaUser(String code) { return code; }
    public static int indexFromIdApoteker(String id) { return -1; }
    public static int indexFromIdPasien(String id) { return -1; }
    public static int indexFromIdUmum(String id) { return -1; }
}
