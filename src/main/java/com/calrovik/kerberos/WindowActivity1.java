package com.calrovik.kerberos;

import unnamed.AppWindowActivity;

/**
 * One of the pre-declared app-window activities.
 */
public class WindowActivity1 extends AppWindowActivity {}
