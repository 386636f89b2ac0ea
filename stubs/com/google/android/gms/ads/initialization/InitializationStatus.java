// Stand-in for Google Mobile Ads' InitializationStatus: carries no adapter states.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
