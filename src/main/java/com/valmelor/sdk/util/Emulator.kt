package com.valmelor.sdk.util

import android.content.Context
import android.os.Build

/** True on an Android emulator, by Build's markers. */
fun isEmulator(context: Context): Boolean =
    Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator") ||
        Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for") ||
        Build.HARDWARE == "goldfish" || Build.HARDWARE == "ranchu" ||
        Build.PRODUCT.startsWith("sdk") || Build.PRODUCT.contains("emulator")
