// Stand-in for the Samsung My Files app's class, which only a Samsung device has.
package com.sec.android.app.myfiles.ftp;

public enum FTPType {
    FTP, FTPS, SFTP
}
