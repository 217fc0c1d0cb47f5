// Stand-in for the AppLovin SDK: one loaded ad.
package com.applovin.sdk;

public class AppLovinAd {
}
