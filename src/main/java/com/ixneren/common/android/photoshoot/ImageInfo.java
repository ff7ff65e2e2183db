/*
 * Holds one image's file path, face regions, capture time, bucket name, coordinates and rotation;
 * the full constructor sets every field, and afterwards only the face regions can be replaced.
 */
package com.ixneren.common.android.photoshoot;

import com.ixneren.common.Proguard;
import com.ixneren.common.android.media.model.ImageAreaOfInterest2;

import java.util.List;

public class ImageInfo implements Proguard.Keep {
    private String imagePath;
    private List<ImageAreaOfInterest2> faceRects;
    private long dateTaken;
    private String bucketName;
    private double longitude;
    private double latitude;
    private int orientationDegrees;

    /**
     * Leaves all fields at Java defaults, so the strings and the face list stay null and the
     * numbers stay zero.
     */
    public ImageInfo() {
    }

    /**
     * Takes longitude before latitude, so swapping these arguments compiles silently; the list is
     * stored as passed, not copied.
     */
    public ImageInfo(String imagePath, List<ImageAreaOfInterest2> faceRects, long dateTaken, String bucketName, double longitude, double latitude, int orientationDegrees) {
        this.imagePath = imagePath;
        this.faceRects = faceRects;
        this.dateTaken = dateTaken;
        this.bucketName = bucketName;
        this.longitude = longitude;
        this.latitude = latitude;
        this.orientationDegrees = orientationDegrees;
    }

    public String getBucketName() {
        return bucketName;
    }

    public long getDateTaken() {
        return dateTaken;
    }

    public List<ImageAreaOfInterest2> getFaceRects() {
        return faceRects;
    }

    public String getImagePath() {
        return imagePath;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getOrientationDegrees() {
        return orientationDegrees;
    }

    /**
     * Replaces the list reference, so later changes to the caller's list show through this object.
     */
    public void setFaceRects(List<ImageAreaOfInterest2> faceRects) {
        this.faceRects = faceRects;
    }

    /**
     * Null fields print as "null", and the face list prints through its own toString.
     */
    @Override
    public String toString() {
        return "ImageInfo{" +
                "imagePath='" + imagePath + '\'' +
                ", faceRects=" + faceRects +
                ", dateTaken=" + dateTaken +
                ", bucketName='" + bucketName + '\'' +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                ", orientationDegrees=" + orientationDegrees +
                '}';
    }
}
