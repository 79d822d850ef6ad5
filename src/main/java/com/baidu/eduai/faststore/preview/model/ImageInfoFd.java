/*
 * Carries one image as a Bitmap, as encoded bytes or as a file path, and builds the missing form
 * on first request. getBitmap decodes the file and applies its EXIF rotation. getData either
 * JPEG-encodes a held bitmap or reads the raw file bytes. Both results are cached in fields, and
 * release clears them and recycles the bitmap. As a Parcelable it writes all five fields in a
 * fixed order and reads them back in that same order.
 */
package com.baidu.eduai.faststore.preview.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.baidu.eduai.faststore.preview.plan1.ImageFrame;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;

public class ImageInfoFd implements Serializable, Parcelable {

    private int width;
    private int height;
    private Bitmap bitmap;
    private byte[] data;
    private String sourcePath;

    /**
     * sourcePath stays null, so getBitmap only ever returns the frame's bitmap.
     */
    public ImageInfoFd(ImageFrame imageFrame) {
        this.bitmap = imageFrame.getBitmap();
        this.width = imageFrame.getWidth();
        this.height = imageFrame.getHeight();
    }

    public ImageInfoFd(Bitmap bitmap, int width, int height) {
        this.bitmap = bitmap;
        this.width = width;
        this.height = height;
    }

    /**
     * Only the path is kept; width and height stay 0 because decoding does not set them.
     */
    public ImageInfoFd(String scr) {
        this.sourcePath = scr;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Bitmap getBitmap() {
        // Decodes only when no bitmap is cached and a path is set; otherwise it returns the cached
        // bitmap, which may be null.
        if (bitmap == null && !TextUtils.isEmpty(sourcePath)) {
            int rotate = 0;
            Matrix degreeMatrix = null;
            try {
                ExifInterface exif = new ExifInterface(sourcePath);
                if (exif != null) {
                    // A missing orientation gives 0, and flipped or transposed values match no
                    // case either, so rotate stays 0 for all of them.
                    int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                    switch (ori) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                            rotate = 90;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                            rotate = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                            rotate = 270;
                            break;
                        case ExifInterface.ORIENTATION_NORMAL:
                            break;
                    }

                    // Example: ROTATE_90 sets rotate to 90, so a 4000x3000 decode becomes a
                    // 3000x4000 bitmap.
                    if (rotate != 0) {
                        degreeMatrix = new Matrix();
                        degreeMatrix.postRotate(rotate);
                    }
                }

            } catch (Exception e) {
                // An EXIF read failure is only logged, and the file is still decoded, just without
                // rotation.
                e.printStackTrace();
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 stores 2 bytes per pixel instead of 4 and drops alpha.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            bitmap = BitmapFactory.decodeFile(sourcePath, options);

            if (degreeMatrix != null) {
                // The rotated copy replaces the decoded bitmap in the cache.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), degreeMatrix, true);
            }


        }
        return bitmap;
    }

    public byte[] getData() {
        // Computed once; later calls return the cached array even if the bitmap changes.
        if (data == null) {
            if (bitmap != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Reads the field rather than calling getBitmap, so a path-only instance that was
                // never decoded skips encoding and falls through to the file read.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                data = baos.toByteArray();
            }
            // The file's bytes are returned as stored, with no re-encoding and no EXIF rotation.
            if (data == null && !TextUtils.isEmpty(sourcePath)) {
                try {
                    FileInputStream in = new FileInputStream(sourcePath);
                    byte[] tmpData = new byte[in.available()];
                    in.read(tmpData);
                    in.close();
                    data = tmpData;
                } catch (IOException e) {
                    // On failure data stays null, so the next call tries the file again.
                    e.printStackTrace();
                }
            }
        }
        return data;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    /**
     * The bitmap can't be drawn after recycle; a later getBitmap on a path-backed instance decodes
     * the file again.
     */
    public void release() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        if (data != null) {
            data = null;
        }
    }

    public static final Creator<ImageInfoFd> CREATOR = new Creator<ImageInfoFd>() {
        @Override
        public ImageInfoFd createFromParcel(Parcel in) {
            return new ImageInfoFd(in);
        }

        @Override
        public ImageInfoFd[] newArray(int size) {
            return new ImageInfoFd[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them, or the values shift; a null
     * array or string comes back as null.
     */
    protected ImageInfoFd(Parcel in) {
        width = in.readInt();
        height = in.readInt();
        bitmap = in.readParcelable(Bitmap.class.getClassLoader());
        data = in.createByteArray();
        sourcePath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeParcelable(bitmap, flags);
        dest.writeByteArray(data);
        dest.writeString(sourcePath);
    }
}
