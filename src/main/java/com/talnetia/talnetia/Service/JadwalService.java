package com.talnetia.talnetia.Service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

// declaration only: written under its issue
public class JadwalService extends Service {
    public static int Number = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
