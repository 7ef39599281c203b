/*
 * Utility routines for a raw-socket file upload: a SHA-1 hex fingerprint of a file's bytes, a TCP
 * socket to the server named in a PussUpload, the HTTP request head written straight onto that
 * socket, and resolution of a content or file Uri to a filesystem path. A caller opens the socket
 * with createSocket, passes it to initOutputStream, then writes the body bytes on the returned
 * stream after the header. I/O failures are printed and turned into a null result rather than
 * thrown.
 */
package com.obvinor.puss.upload;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.MediaColumns;

import com.obvinor.puss.model.PussUpload;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.MessageDigest;

public class UploadUtils {

    /**
     * Returns the lowercase 40-character hex SHA-1 of the whole file, read in 1024-byte chunks;
     * returns null when the path is not a regular file or when opening, reading or hashing fails.
     */
    public static String computeFileFingerprint(File file){
        String md5 = null;
        if(file.isFile()){
            try {
                MessageDigest digest = MessageDigest.getInstance("SHA-1");
                byte[] buffer = new byte[1024];
                int len;
                FileInputStream in = new FileInputStream(file);
                while ((len = in.read(buffer, 0, 1024)) != -1) {
                    digest.update(buffer, 0, len);
                }
                in.close();
                md5 = byte2Hex(digest.digest());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return md5;
    }
    private static String byte2Hex(byte[] bytes) {
        StringBuilder sbDes = new StringBuilder();
        String tmp = null;
        for (byte byt : bytes) {
            // Masking with 0xff turns a negative byte into 0..255, e.g. -1 becomes 255 giving ff;
            // a value below 16 such as 10 gives a and is padded to 0a so every byte yields two
            // characters.
            int decimal = byt&0xff;
            tmp = Integer.toHexString(decimal);
            if (tmp.length() == 1) {
                sbDes.append("0");
            }
            sbDes.append(tmp);
        }
        return sbDes.toString();
    }

    public static Socket createSocket(PussUpload info) {
        Socket socket = null;
        try {
            // A non-numeric port makes parseInt throw NumberFormatException, which is not caught
            // here; the timeout of 2 * 60 * 1000 = 120000 ms makes a blocked read give up after
            // two minutes.
            socket = new Socket(info.getServer_ip(), Integer.parseInt(info.getServer_port()));
            socket.setSoTimeout(2 * 60 * 1000);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return socket;
    }

    public static OutputStream initOutputStream(Socket socket,PussUpload info, long fileSize) {
        OutputStream out = null;
        try {
            out = socket.getOutputStream();
            long bytes = info.getSize();
            // uploadpos carries the fileSize argument as the offset, while Content-Length comes
            // from info.getSize(); the blank line after the headers means anything written next on
            // the stream is the request body.
            String header = new String("POST /catpawupload/v2/upload.json?"
                            +"uid="+info.getMuid()
                            +"&mid="+info.getMid()
                            +"&upid="+info.getUpid()
                            +"&uploadpos="+fileSize
                            +"&upchannel="+info.getUpchannel()
                            +"&suffix="+info.getSuffix()
                            +"&folderid=-1 HTTP/1.1\r\n"
                            +"Host:"+info.getServer_ip()+":"+info.getServer_port()+"\r\n"
                            +"Content-Length:"+bytes+"\r\n\r\n");
            out.write(header.getBytes());
        } catch (IOException e) {
            e.printStackTrace();
            out = null;
        }
        return out;
    }

    public static String getPathFromContentUri(ContentResolver resolver, Uri uri) {
        String path = null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String[] proj = { MediaColumns.DATA };
            Cursor cursor = resolver.query(uri, proj, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndexOrThrow(MediaColumns.DATA));
                }
                cursor.close();
            }
        } else if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            path = uri.getPath();
        }
        return path;
    }


}
