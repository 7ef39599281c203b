/*
 * Describes one file to upload, together with its server address, ids, status, channel, suffix,
 * hash and media type. It implements Parcelable so it can be passed between components.
 * writeToParcel and the private Parcel constructor must handle the fields in exactly the same
 * order and with the same types, or every later field reads the wrong data.
 */
package com.obvinor.puss.ngpupload;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

class FileToUpload implements Parcelable {

    /**
     * Values for the type field, 1 for image and 2 for audio.
     */
    public static int TYPE_IMAGE = 1;
    public static int TYPE_AUDIO = 2;
    public final File file;
    public final String fileName;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Only the absolute path is written; the File is rebuilt from that path when the parcel is
        // read.
        parcel.writeString(file.getAbsolutePath());
        parcel.writeString(fileName);
        parcel.writeString(server);
        parcel.writeInt(port);
        parcel.writeLong(muid);
        parcel.writeLong(mid);
        parcel.writeLong(upid);
        parcel.writeInt(status);
        parcel.writeInt(upchannel);
        parcel.writeString(suffix);
        parcel.writeString(sha1);
        parcel.writeInt(type);
    }

    public static final Parcelable.Creator<FileToUpload> CREATOR = new Parcelable.Creator<FileToUpload>() {

        @Override
        public FileToUpload createFromParcel(Parcel source) {
            return new FileToUpload(source);
        }

        @Override
        public FileToUpload[] newArray(int size) {
            return new FileToUpload[size];
        }

    };

    /**
     * Reads in the same sequence writeToParcel writes: path, name, server, port, three longs, two
     * ints, suffix, sha1, type.
     */
    private FileToUpload(Parcel source) {
        this.file = new File(source.readString());
        this.fileName = source.readString();
        this.server = source.readString();
        this.port = source.readInt();
        this.muid = source.readLong();
        this.mid = source.readLong();
        this.upid = source.readLong();
        this.status = source.readInt();
        this.upchannel = source.readInt();
        this.suffix = source.readString();
        this.sha1 = source.readString();
        this.type = source.readInt();
    }

    public FileToUpload(String path, String fileName) {
        this.file = new File(path);
        // A null or empty name falls back to the file's own name, so "/sdcard/a.jpg" with null
        // gives "a.jpg".
        if (fileName == null || "".equals(fileName)) {
            this.fileName = this.file.getName();
        } else {
            this.fileName = fileName;
        }
    }

    /**
     * Opens a new stream on each call, and the caller must close it. It throws if the file cannot
     * be opened.
     */
    public final InputStream getStream() throws FileNotFoundException {
        return new FileInputStream(file);
    }

    public long length() {
        return file.length();
    }

    public String server;
    public int port;
    public long muid;
    public long mid;
    public long upid;
    public int status;
    public int upchannel;
    public String sha1;
    public String suffix;
    /**
     * Defaults to the image code, 1; a parceled copy takes the written value instead.
     */
    public int type = 1;

}
