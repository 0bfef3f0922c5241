// Stand-in for the ad service's AdManager: the ad service is not rebuilt here. It takes the
// reader's two set-up calls and serves no ad.
package com.admob.android.ads;

public class AdManager
{
	/**
	 * Both setters ignore their argument and store nothing, unlike the ad library, which keeps
	 * these values for its ad requests.
	 */
	public static void setTestDevices(String[] testDevices)
	{
	}
	
	public static void setPublisherId(String publisherId)
	{
	}
}
