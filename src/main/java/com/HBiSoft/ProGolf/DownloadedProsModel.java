/*
 * Mutable holder for a downloaded video's thumbnail path, video path and display name, filled
 * either through the setters or all at once by the three-argument constructor.
 */
package com.HBiSoft.ProGolf;

public class DownloadedProsModel {

    private String thumbPath;
    private String videoPath;
    private String videoName;

  /**
   * Leaves all three fields null until the setters are called.
   */
  public DownloadedProsModel() {}

  public String getThumbPath() {
    return thumbPath;
  }

  public String getVideoName() {
    return videoName;
  }

  public String getVideoPath() {
    return videoPath;
  }

  public void setThumbPath(String thumbPath) {
    this.thumbPath = thumbPath;
  }

  public void setVideoName(String videoName) {
    this.videoName = videoName;
  }

  public void setVideoPath(String videoPath) {
    this.videoPath = videoPath;
  }

  public DownloadedProsModel(String thumbPath, String videoPath, String videoName) {
    this.thumbPath = thumbPath;
    this.videoPath = videoPath;
    this.videoName = videoName;
  }
}
