/*
 * Serializable content record. The fields up to FeaturedContentTitle carry item data. The fields
 * after the custom-variables marker hold per-item UI state: header rows, downloading, acquisition,
 * progress, payment and position. Every field is public and mutable and starts at its Java default
 * (0, false or null) until set. Issue, Ringtone, Video and Wallpaper extend it.
 */
package com.renvotra.boboiboy.data;

import java.io.Serializable;

public class Content implements Serializable{

    public int RowNumber;

    public int AppContentID;

    public int AppCountryID;

    public String AppCountryName;

    public int AppID;

    public String AppName;

    public int ContentTypeID;

    public String ContentType;

    public int AppPlatformID;

    public String AppPlatformName;

    public String Period;

    public String Date;

    public String Title;

    public String Notification;

    public String URL;

    public String ThumbnailURL;

    public String PreviewURL;

    public String Price;

    public String DateCreated;

    public String DateModified;

    public String ContentCode;

    public boolean FeaturedContentFlag;

    public String FeaturedContentTitle;

    // *** Custom variables for displaying in UI. *** //

    public boolean isHeader;

    public boolean isDownloading;

    // If content has been acquired.
    public boolean isAquired;

    public boolean isAquiredBySubscription;

    // Download progress.
    public int downloadProgress;

    public String paidWith;

    public int index;

    public boolean triggerAutoDownload;

    public boolean isDownloaded;
}
