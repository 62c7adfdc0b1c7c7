// Stand-in for the Google Mobile Ads SDK's internal marker annotation (obfuscated name bbh).
package com.google.android.gms.internal;

public @interface bbh {
}
