/*
 * Location message payload that adds coordinate text, an address description and file fields to
 * the inherited socket message fields. Each property is a private string behind a plain getter and
 * setter with no checks. ChatMessage.convertSockectDto fills lonlat and locdes from stored columns
 * but leaves filesize, imageScale and ftpname unset.
 */
package com.torsalix.school.socket.dto;

/**
 * 描述：位置实体类.
 */
public class LocationDto extends BaseSocketDto {

    /** 经纬度 */
    private String	lonlat;
    /** 地址 */
    private String	locdes;
    /** 文件大小 */
    private String filesize;
    /** 图片压缩比例 */
    private String imageScale;
    /** 文件在ftp上的Name */
    private String	ftpname;

    public String getLonlat() {
        return lonlat;
    }

    public void setLonlat(String lonlat) {
        this.lonlat = lonlat;
    }

    public String getLocdes() {
        return locdes;
    }

    public void setLocdes(String locdes) {
        this.locdes = locdes;
    }

    public String getFilesize() {
        return filesize;
    }

    public void setFilesize(String filesize) {
        this.filesize = filesize;
    }

    public String getImageScale() {
        return imageScale;
    }

    public void setImageScale(String imageScale) {
        this.imageScale = imageScale;
    }

    public String getFtpname() {
        return ftpname;
    }

    public void setFtpname(String ftpname) {
        this.ftpname = ftpname;
    }
}
