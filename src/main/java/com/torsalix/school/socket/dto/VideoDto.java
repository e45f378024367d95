/*
 * Extends the chat envelope with videoname, thumname, filesize and imageScale. It is a sibling of
 * FtpFileDto, not a subclass, so each declares its own filesize and imageScale, and code holding a
 * BaseSocketDto must cast to the right type to reach them.
 */
package com.torsalix.school.socket.dto;

public class VideoDto extends BaseSocketDto {
    private String videoname;
    private String thumname;
    private int filesize;
    private String imageScale;

    public String getVideoname() {
        return videoname;
    }

    public void setVideoname(String videoname) {
        this.videoname = videoname;
    }

    public String getThumname() {
        return thumname;
    }

    public void setThumname(String thumname) {
        this.thumname = thumname;
    }

    public int getFilesize() {
        return filesize;
    }

    public void setFilesize(int filesize) {
        this.filesize = filesize;
    }

    public String getImageScale() {
        return imageScale;
    }

    public void setImageScale(String imageScale) {
        this.imageScale = imageScale;
    }
}
