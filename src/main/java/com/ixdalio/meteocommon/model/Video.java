package com.ixdalio.meteocommon.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Something the video strips show: a weather video (FlashVideo), a webcam (WebcamVideo) or a map
 * (RadarVideo). Players tell them apart by their exact class. Type 0 plays a movie, type 1 shows
 * an image.
 */
public abstract class Video {

	public static final int TYPE_MOVIE = 0;
	public static final int TYPE_IMAGE = 1;

	protected String title;
	protected Date date;
	protected String movie;
	protected String image;
	/** Local path of the downloaded thumbnail, null until loaded. */
	protected String thumbnailFile;

	public String getTitle() {
		return title;
	}

	/** Movie URL, null when there is none. */
	public String getMovie() {
		return movie;
	}

	/** Image URL of a still (type 1), null otherwise. */
	public String getImage() {
		return image;
	}

	public int getVideoType() {
		return movie == null && image != null ? TYPE_IMAGE : TYPE_MOVIE;
	}

	public String getThumbnailFile() {
		return thumbnailFile;
	}

	public void setThumbnailFile(String thumbnailFile) {
		this.thumbnailFile = thumbnailFile;
	}

	/** Same class showing the same movie or image under the same title. */
	@Override
	public boolean equals(Object o) {
		if (o == null || o.getClass() != getClass()) {
			return false;
		}
		Video v = (Video) o;
		return TextUtils.equals(title, v.title) && TextUtils.equals(movie, v.movie) && TextUtils.equals(image, v.image);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(new Object[] { title, movie, image });
	}

	/** The same objects (not copies) in a List<Video>. */
	private static List<Video> getVideos(List<? extends Video> list) {
		return new ArrayList<Video>(list);
	}

	public static List<Video> getVideosForFlashes(List<FlashVideo> flashes) {
		return getVideos(flashes);
	}

	public static List<Video> getVideosForWebcams(List<WebcamVideo> webcams) {
		return getVideos(webcams);
	}

	public static List<Video> getVideosForMaps(List<RadarVideo> maps) {
		return getVideos(maps);
	}
}
