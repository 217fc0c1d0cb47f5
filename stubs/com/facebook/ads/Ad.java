// Stand-in for the Facebook Audience Network SDK: the ad that its listeners are told about.
package com.facebook.ads;

public interface Ad {
}
