/*
 * Extends the chat envelope with a file's filesize, ftpname, realname and imageScale. filesize is
 * an int, so it can't hold more than 2147483647 bytes; ftpname and realname are separate strings
 * that nothing here links.
 */
package com.torsalix.school.socket.dto;

public class FtpFileDto extends BaseSocketDto {
    private int filesize;
    private String ftpname;
    private String realname;
    private String imageScale;

    public int getFilesize() {
        return filesize;
    }

    public void setFilesize(int filesize) {
        this.filesize = filesize;
    }

    public String getFtpname() {
        return ftpname;
    }

    public void setFtpname(String ftpname) {
        this.ftpname = ftpname;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getImageScale() {
        return imageScale;
    }

    public void setImageScale(String imageScale) {
        this.imageScale = imageScale;
    }
}
