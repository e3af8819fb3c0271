package com.calrovik.redshift;

parcelable TechReportInfo {
    String description;
}
