/*
 * Defines Wallpaper, a Content subtype used as its own type and carrying only inherited fields.
 * getObjectFromContent reads all 32 fields of a source Content, from RowNumber through
 * isDownloaded, and passes them by position to the full constructor. The constructor assigns each
 * value to the matching inherited field. Wallpaper has no no-argument constructor. The new object
 * shares strings and other references with its source.
 */
package com.renvotra.boboiboy.data;

import java.io.Serializable;

public class Wallpaper extends Content implements Serializable {

    /**
     * A null content throws NullPointerException. Keep the argument order identical to the
     * constructor's. thumbnailURL and previewURL are adjacent Strings, so swapping them still
     * compiles but shows the preview image where the thumbnail should be.
     */
    public static Wallpaper getObjectFromContent(Content content) {
        return new Wallpaper(content.RowNumber, content.AppContentID, content.AppCountryID, content.AppCountryName,
                content.AppID, content.AppName, content.ContentTypeID, content.ContentType, content.AppPlatformID, content.AppPlatformName,
                content.Period, content.Date, content.Title, content.Notification, content.URL, content.ThumbnailURL,
                content.PreviewURL, content.Price, content.DateCreated, content.DateModified, content.ContentCode,
                content.FeaturedContentFlag, content.FeaturedContentTitle, content.isHeader, content.isDownloading, content.isAquired, content.isAquiredBySubscription,
                content.downloadProgress, content. paidWith, content.index, content.triggerAutoDownload, content.isDownloaded);
    }

    public Wallpaper(int rowNumber, int appContentID, int appCountryID, String appCountryName, int appID, String appName, int contentTypeID,
                 String contentType, int appPlatformID, String appPlatformName, String period, String date, String title, String notification,
                 String URL, String thumbnailURL, String previewURL, String price, String dateCreated, String dateModified, String ContentCode,
                 boolean featuredContentFlag, String featuredContentTitle, boolean isHeader, boolean isDownloading, boolean isAquired, boolean isAquiredBySubscription,
                 int downloadProgress, String paidWith, int index, boolean triggerAutoDownload, boolean isDownloaded) {

        RowNumber = rowNumber;
        AppContentID = appContentID;
        AppCountryID = appCountryID;
        AppCountryName = appCountryName;
        AppID = appID;
        AppName = appName;
        ContentTypeID = contentTypeID;
        ContentType = contentType;
        AppPlatformID = appPlatformID;
        AppPlatformName = appPlatformName;
        Period = period;
        Date = date;
        Title = title;
        Notification = notification;
        // this. is needed here, and for ContentCode and the UI fields, because the parameter name
        // equals the field name. Without it the parameter would be assigned to itself and the
        // field would stay null.
        this.URL = URL;
        ThumbnailURL = thumbnailURL;
        PreviewURL = previewURL;
        Price = price;
        DateCreated = dateCreated;
        DateModified = dateModified;
        this.ContentCode = ContentCode;
        FeaturedContentFlag = featuredContentFlag;
        FeaturedContentTitle = featuredContentTitle;

        // The UI-state fields are copied as well; for example, paidWith and
        // isAquiredBySubscription keep their source values on the converted item.
        this.isHeader = isHeader;
        this.isDownloading = isDownloading;
        this.isAquired     = isAquired;
        this.isAquiredBySubscription = isAquiredBySubscription;
        this.downloadProgress = downloadProgress;
        this.paidWith = paidWith;
        this.index = index;
        this.triggerAutoDownload = triggerAutoDownload;
        this.isDownloaded = isDownloaded;
    }
}
