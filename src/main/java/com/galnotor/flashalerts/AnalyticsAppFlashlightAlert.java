/*
 * Application subclass holding a static session counter and a per-instance map of extras.
 */
package com.galnotor.flashalerts;

import android.app.Application;

import java.util.HashMap;

public class AnalyticsAppFlashlightAlert extends Application
{
	public  static int sessionCount = 0;
	HashMap<Object,Object> extras = new HashMap<Object,Object>();
}
