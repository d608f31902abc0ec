package com.talnetia.talnetia.ActivityAkun;

/**
 * A pharmacist's own profile: the same screen as a patient's, opened from Home for posisi
 * "apoteker".
 */
public class ProfilAkunApotekerActivity extends ProfilAkunPasienActivity {
}
