package com.talnetia.talnetia.StaticClass;

import java.util.Calendar;
import java.util.Date;

public class WatchTime {
    /**
     * No zero padding: 9:05 gives "9:5". Use alarmViewMinute for display.
     */
    public static String HourMinute(){
        Date d = new Date (System.currentTimeMillis());
        return d.getHours() + ":" + d.getMinutes();
    }

    /**
     * Format is day:month:year with a 0-based month, so the 5th of March gives "5:2:<year>".
     * namaBulan expects this month index.
     */
    public static String DateMonthYear(){
        Date d = new Date (System.currentTimeMillis());
        int year = Calendar.getInstance().get(Calendar.YEAR);
        return d.getDate() + ":" + d.getMonth() + ":" + String.valueOf(year);
    }

    /**
     * intMonth is 0-based, like Date.getMonth. Calendar rolls across month and year ends, so day
     * 1, month 0, minus 1 day gives "31:11:" of the previous year. The time of day comes from now
     * but does not reach the output. The date moves to the 1st first, so that today's day (29 to
     * 31) cannot roll a shorter target month over into the next one.
     */
    public static String DateMonthYearMinus(int nDays, int intDate, int intMonth, int year_real){
        Calendar cal = Calendar.getInstance();
        Date d = new Date ();

        d.setDate(1);
        d.setYear(year_real - 1900);
        d.setMonth(intMonth);
        d.setDate(intDate);
        cal.setTime(d);
        cal.add(Calendar.DATE, nDays * (-1));
        Date resDate = cal.getTime();
        return resDate.getDate() + ":" + resDate.getMonth() + ":" + String.valueOf((resDate.getYear() + 1900));
    }

    /**
     * Returns the same format as DateMonthYear, one day earlier.
     */
    public static String DateMonthYearYesterday(){
        Date d = new Date (System.currentTimeMillis());
        int year_int = Calendar.getInstance().get(Calendar.YEAR);
        int month = d.getMonth();
        int date = d.getDate();
        return DateMonthYearMinus(1, date, month, year_int);
    }

    /**
     * Minutes since local midnight, from 0 to 1439. For example, 13:45 gives 13*60+45 = 825.
     */
    public static long timeNowToMinutes(){
        Date d = new Date (System.currentTimeMillis());
        return d.getHours() * 60 + d.getMinutes();
    }

    /**
     * Takes the 0-based month index as text, as produced by DateMonthYear. Any other input returns
     * "".
     */
    public static String namaBulan(String bulan){
        String hasil = "";
        switch (bulan) {
            case "0": hasil += "Januari"; break;
            case "1": hasil += "Februari"; break;
            case "2": hasil += "Maret"; break;
            case "3": hasil += "April"; break;
            case "4": hasil += "Mei"; break;
            case "5": hasil += "Juni"; break;
            case "6": hasil += "Juli"; break;
            case "7": hasil += "Agustus"; break;
            case "8": hasil += "September"; break;
            case "9": hasil += "Oktober"; break;
            case "10": hasil += "November"; break;
            case "11": hasil += "Desember"; break;
        }
        return hasil;
    }

    /**
     * Zero-padded 24-hour HH:mm, so 9:05 gives "09:05".
     */
    public static String alarmViewMinute(){
        Date d = new Date (System.currentTimeMillis());
        String res="";
        if(d.getHours() < 10) res += "0" + d.getHours();
        else res += d.getHours();
        res += ":";
        if(d.getMinutes() < 10) res += "0" + d.getMinutes();
        else res += d.getMinutes();
        return res;
    }
}
