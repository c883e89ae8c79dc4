// Stand-in for the legacy AdMob SDK's AdRequest (com.google.ads): an empty request for the
// placeholder AdView.
package com.google.ads;

public class AdRequest {
}
