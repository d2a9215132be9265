package com.ixdalio.meteo.model;

/**
 * What VideoManager shows for a video: the local thumbnail, an image URL (or, for a map, its
 * thumbnail file), a movie URL, the map id (set only for maps, whose radar is loaded by id) and
 * the UTC offset in hours used to label radar frames.
 */
public class VideoInfo {

    public String thumbnail;
    public String image;
    public String movie;
    public String mapid;
    public Float utcOffset;
}
