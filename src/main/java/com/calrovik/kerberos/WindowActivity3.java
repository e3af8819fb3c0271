package com.calrovik.kerberos;

import com.calrovik.appwindows.core.AppWindowActivity;

/**
 * One of the pre-declared app-window activities.
 */
public class WindowActivity3 extends AppWindowActivity {}
