package com.calrovik.kmpnfcplugin.shared
