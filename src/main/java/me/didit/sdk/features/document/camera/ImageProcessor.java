package me.didit.sdk.features.document.camera;

import kotlin.Pair;

import kotlin.jvm.internal.Intrinsics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import kotlin.ranges.RangesKt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import me.didit.sdk.core.utils.SdkLogger;
import me.didit.sdk.models.DocumentType;

import android.media.ExifInterface;

/**
 * Handles image processing for document capture:
 * - EXIF orientation correction
 * - Cropping to the document's aspect ratio
 * - JPEG compression targeting 300KB
 * - Validation (dimensions, file size)
 * - Matrix-based rotation for upload images
 */
public final class ImageProcessor {
    /**
     * The 300 KB target applies to captured frames in prepareForUpload; file uploads use
     * resizeIfNeeded to 1200 px at quality 80.
     */
    public static final int $stable = 0;

    public static final ImageProcessor INSTANCE = new ImageProcessor();
    private static final int FILE_UPLOAD_JPEG_QUALITY = 80;
    private static final int MAX_FILE_UPLOAD_DIMENSION = 1200;
    /**
     * 10 MiB (10 × 1024 × 1024). The proof-of-address limits below are 6 MiB for images and 15 MiB
     * for PDFs.
     */
    public static final int MAX_FILE_SIZE_BYTES = 10485760;
    public static final int MAX_POA_IMAGE_SIZE_BYTES = 6291456;
    public static final int MAX_POA_PDF_SIZE_BYTES = 15728640;
    private static final int MAX_UPLOAD_HEIGHT = 3000;
    private static final int MAX_UPLOAD_WIDTH = 2500;
    private static final int MIN_DIMENSION = 300;
    private static final int MIN_RESIZE_DIMENSION = 400;
    private static final int UPLOAD_TARGET_SIZE_KB = 300;

    /**
     * Aspect ratio for ID document card (ISO/IEC 7810 ID-1: 85.6mm x 53.98mm)
     */
    public static final float ID_CARD_ASPECT_RATIO = 1.586f;

    /**
     * Aspect ratio for Passport/TD3 document (125mm x 88mm)
     */
    public static final float PASSPORT_ASPECT_RATIO = 1.42f;

    private ImageProcessor() {
    }

    /**
     * Only PASSPORT uses the 1.42 ratio; every other document type falls back to the ID card
     * ratio.
     */
    public static final float aspectRatio(DocumentType documentType) {
        Intrinsics.checkNotNullParameter(documentType, "documentType");
        switch (documentType) {
            case PASSPORT:
                return PASSPORT_ASPECT_RATIO;
            default:
                return ID_CARD_ASPECT_RATIO;
        }
    }

    /**
     * Crop the centre of the image to the document's aspect ratio: full width in portrait,
     * 80% of the height in landscape.
     */
    public static final Bitmap cropToDocumentFrame(Bitmap image, float aspectRatio) {
        Intrinsics.checkNotNullParameter(image, "image");
        float f = 2.0f;
        float width = image.getWidth();
        float height = image.getHeight();
        float f2;
        float f3;
        if (height > width) {
            f2 = width / aspectRatio;
            f3 = width;
        } else {
            f2 = height * 0.8f;
            f3 = aspectRatio * f2;
        }
        // Offsets are clamped at 0 and sizes are capped to the space left, because a wide ratio on
        // a landscape frame can ask for more width than the image has.
        int iCoerceAtLeast = RangesKt.coerceAtLeast((int) ((width - f3) / 2.0f), 0);
        int iCoerceAtLeast2 = RangesKt.coerceAtLeast((int) ((height - f2) / f), 0);
        int iMin = Math.min((int) f3, image.getWidth() - iCoerceAtLeast);
        int iMin2 = Math.min((int) f2, image.getHeight() - iCoerceAtLeast2);
        Bitmap bitmapCreateBitmap = null;
        try {
            bitmapCreateBitmap = Bitmap.createBitmap(image, iCoerceAtLeast, iCoerceAtLeast2, iMin, iMin2);
        } catch (Exception e) {
            if (SdkLogger.INSTANCE.isEnabled()) {
                Log.e("DiditSDK", "[ImageProcessor] cropToDocumentFrame failed: " + e.getMessage());
            }
        }
        if (bitmapCreateBitmap == null) {
            return image;
        }
        return bitmapCreateBitmap;
    }

    /**
     * Returns the highest quality whose size is at most maxSizeKB × 1024, searched to within 3
     * quality steps. If even quality 10 is too large, the quality-50 bytes are returned even
     * though they exceed the limit. The input bitmap is never recycled here; only a resized copy
     * is.
     */
    public static final byte[] compress(Bitmap image, int maxSizeKB) {
        Intrinsics.checkNotNullParameter(image, "image");
        int i = maxSizeKB * 1024;
        Bitmap bitmapResizeForUpload = resizeForUpload(image);
        byte[] bytesCompressToJpeg = compressToJpeg(bitmapResizeForUpload, 100);
        // Fast path: if quality 100 already fits, no search is needed.
        if (bytesCompressToJpeg.length <= i) {
            if (!Intrinsics.areEqual(bitmapResizeForUpload, image) && !bitmapResizeForUpload.isRecycled()) {
                bitmapResizeForUpload.recycle();
            }
            return bytesCompressToJpeg;
        }
        byte[] bDataArray = compressToJpeg(bitmapResizeForUpload, 50);
        // Binary search for the highest quality that fits: above 50 if 50 fits, otherwise below it
        int i2 = 50;
        int i3 = 100;
        if (bDataArray.length > i) {
            i2 = 10;
            i3 = 50;
        }
        // Each pass halves the range: 50..100 gives 75, 62, 56, 53, ending when the gap is 3 or
        // less. Only sizes that fit replace the result, so the highest fitting quality found is
        // kept.
        while (i3 - i2 > 3) {
            int i4 = (i2 + i3) / 2;
            byte[] bDataArray2 = compressToJpeg(bitmapResizeForUpload, i4);
            if (bDataArray2.length > i) {
                i3 = i4;
            } else {
                i2 = i4;
                bDataArray = bDataArray2;
            }
        }
        if (!Intrinsics.areEqual(bitmapResizeForUpload, image) && !bitmapResizeForUpload.isRecycled()) {
            bitmapResizeForUpload.recycle();
        }
        return bDataArray;
    }

    /**
     * Caps width at 2500 px first and then height at 3000 px, keeping the aspect ratio. Example:
     * 4000×6000 becomes 2500×3750 and then 2000×3000. The caller's bitmap is never recycled here,
     * and it is returned unchanged when it is within both limits.
     */
    private static final Bitmap resizeForUpload(Bitmap image) {
        Bitmap bitmapCreateScaledBitmap = image;
        if (image.getWidth() > MAX_UPLOAD_WIDTH) {
            bitmapCreateScaledBitmap = createScaledBitmap(image, MAX_UPLOAD_WIDTH, (int) (MAX_UPLOAD_WIDTH * ((float) image.getHeight() / image.getWidth())));
            if (!Intrinsics.areEqual(image, image) && !image.isRecycled()) {
                image.recycle();
            }
        }
        Bitmap bitmapCreateScaledBitmap2 = bitmapCreateScaledBitmap;
        if (bitmapCreateScaledBitmap2.getHeight() > MAX_UPLOAD_HEIGHT) {
            bitmapCreateScaledBitmap2 = createScaledBitmap(bitmapCreateScaledBitmap2, (int) (MAX_UPLOAD_HEIGHT * ((float) bitmapCreateScaledBitmap2.getWidth() / bitmapCreateScaledBitmap2.getHeight())), MAX_UPLOAD_HEIGHT);
            // Only the intermediate width-scaled copy is freed; the caller's bitmap is left alone.
            if (!Intrinsics.areEqual(bitmapCreateScaledBitmap, image) && !bitmapCreateScaledBitmap.isRecycled()) {
                bitmapCreateScaledBitmap.recycle();
            }
        }
        return bitmapCreateScaledBitmap2;
    }

    /**
     * Returns null only when the bytes cannot be decoded. If EXIF cannot be read, or the
     * orientation is normal or unknown, the bitmap is returned as decoded.
     */
    private static final Bitmap decodeBitmapWithOrientation(byte[] imageBytes) {
        Bitmap bitmapDecodeByteArray = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        if (bitmapDecodeByteArray == null) {
            return null;
        }
        try {
            int attributeInt = new ExifInterface(new ByteArrayInputStream(imageBytes)).getAttributeInt("Orientation", 1);
            Matrix matrix = new Matrix();
            switch (attributeInt) {
                case 2:
                    matrix.preScale(-1.0f, 1.0f);
                    break;
                case 3:
                    matrix.postRotate(180.0f);
                    break;
                case 4:
                    matrix.preScale(1.0f, -1.0f);
                    break;
                case 5:
                    matrix.postRotate(90.0f);
                    // Transposed orientations combine a mirror with a rotation; postScale applies
                    // the flip after the rotation that was already set.
                    matrix.postScale(-1.0f, 1.0f);
                    break;
                case 6:
                    matrix.postRotate(90.0f);
                    break;
                case 7:
                    matrix.postRotate(270.0f);
                    matrix.postScale(-1.0f, 1.0f);
                    break;
                case 8:
                    matrix.postRotate(270.0f);
                    break;
                default:
                    return bitmapDecodeByteArray;
            }
            Bitmap bitmapCreateBitmap = Bitmap.createBitmap(bitmapDecodeByteArray, 0, 0, bitmapDecodeByteArray.getWidth(), bitmapDecodeByteArray.getHeight(), matrix, true);
            Intrinsics.checkNotNullExpressionValue(bitmapCreateBitmap, "createBitmap(...)");
            if (!Intrinsics.areEqual(bitmapCreateBitmap, bitmapDecodeByteArray) && !bitmapDecodeByteArray.isRecycled()) {
                bitmapDecodeByteArray.recycle();
            }
            return bitmapCreateBitmap;
        } catch (Exception e) {
            if (SdkLogger.INSTANCE.isEnabled()) {
                Log.e("DiditSDK", "[ImageProcessor] EXIF orientation correction failed: " + e.getMessage());
            }
            return bitmapDecodeByteArray;
        }
    }

    private static final Bitmap createScaledBitmap(Bitmap bitmap, int width, int height) {
        try {
            Bitmap bitmapCreateScaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            Intrinsics.checkNotNull(bitmapCreateScaledBitmap);
            return bitmapCreateScaledBitmap;
        } catch (Exception e) {
            if (SdkLogger.INSTANCE.isEnabled()) {
                Log.e("DiditSDK", "[ImageProcessor] createScaledBitmap failed: " + e.getMessage());
            }
            return bitmap;
        }
    }

    /**
     * Returns null if cropping or compression throws. The caller keeps ownership of image; only
     * the cropped copy is recycled.
     */
    public static final byte[] prepareForUpload(Bitmap image, DocumentType documentType) {
        byte[] bArrCompress;
        Intrinsics.checkNotNullParameter(image, "image");
        Intrinsics.checkNotNullParameter(documentType, "documentType");
        try {
            Bitmap bitmapCropToDocumentFrame = cropToDocumentFrame(image, aspectRatio(documentType));
            bArrCompress = compress(bitmapCropToDocumentFrame, UPLOAD_TARGET_SIZE_KB);
            if (bArrCompress == null && SdkLogger.INSTANCE.isEnabled()) {
                Log.e("DiditSDK", "[ImageProcessor] Compression failed");
            }
            if (!Intrinsics.areEqual(bitmapCropToDocumentFrame, image) && !bitmapCropToDocumentFrame.isRecycled()) {
                bitmapCropToDocumentFrame.recycle();
            }
        } catch (Exception e) {
            if (SdkLogger.INSTANCE.isEnabled()) {
                Log.e("DiditSDK", "[ImageProcessor] prepareForUpload failed: " + e.getMessage());
            }
            return null;
        }
        return bArrCompress;
    }

    /**
     * Scales down so the longer side equals maxDimension. Example: 3000×2000 with 1200 becomes
     * 1200×800. It returns the same bitmap when no scaling is needed or when scaling fails.
     */
    public static final Bitmap resizeIfNeeded$sdk_core_release(Bitmap bitmap, int maxDimension) {
        Intrinsics.checkNotNullParameter(bitmap, "bitmap");
        int iMax = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (iMax <= maxDimension) {
            return bitmap;
        }
        float f = (float) maxDimension / iMax;
        int width = (int) (bitmap.getWidth() * f);
        int height = (int) (bitmap.getHeight() * f);
        try {
            Bitmap bitmapCreateScaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            Intrinsics.checkNotNull(bitmapCreateScaledBitmap);
            return bitmapCreateScaledBitmap;
        } catch (Exception e) {
            if (SdkLogger.INSTANCE.isEnabled()) {
                Log.e("DiditSDK", "[ImageProcessor] resizeIfNeeded failed: " + e.getMessage());
            }
            return bitmap;
        }
    }

    /**
     * Quality is passed straight to Bitmap.compress, which accepts values from 0 to 100.
     */
    public static final byte[] compressToJpeg(Bitmap bitmap, int quality) {
        Intrinsics.checkNotNullParameter(bitmap, "bitmap");
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        Intrinsics.checkNotNullExpressionValue(byteArray, "toByteArray(...)");
        return byteArray;
    }

    public static final byte[] compressForFileUpload(Bitmap bitmap) {
        Intrinsics.checkNotNullParameter(bitmap, "bitmap");
        try {
            Bitmap bitmapResizeIfNeeded$sdk_core_release = resizeIfNeeded$sdk_core_release(bitmap, 1200);
            byte[] bytesCompressToJpeg = compressToJpeg(bitmapResizeIfNeeded$sdk_core_release, 80);
            if (!Intrinsics.areEqual(bitmapResizeIfNeeded$sdk_core_release, bitmap) && !bitmapResizeIfNeeded$sdk_core_release.isRecycled()) {
                bitmapResizeIfNeeded$sdk_core_release.recycle();
            }
            return bytesCompressToJpeg;
        } catch (Exception e) {
            if (SdkLogger.INSTANCE.isEnabled()) {
                Log.e("DiditSDK", "[ImageProcessor] compressForFileUpload failed: " + e.getMessage());
                return null;
            }
            return null;
        }
    }

    /**
     * On any failure the input bytes are returned unchanged, so callers cannot tell whether
     * processing happened.
     */
    public static final byte[] processForUpload(byte[] imageData) {
        Intrinsics.checkNotNullParameter(imageData, "imageData");
        try {
            Bitmap bitmapDecodeBitmapWithOrientation = decodeBitmapWithOrientation(imageData);
            if (bitmapDecodeBitmapWithOrientation == null) {
                return imageData;
            }
            Bitmap bitmapResizeForUpload = resizeForUpload(bitmapDecodeBitmapWithOrientation);
            byte[] bytesCompressToJpeg = compressToJpeg(bitmapResizeForUpload, 80);
            if (!Intrinsics.areEqual(bitmapResizeForUpload, bitmapDecodeBitmapWithOrientation) && !bitmapResizeForUpload.isRecycled()) {
                bitmapResizeForUpload.recycle();
            }
            // The decoded bitmap is owned here, so it is always freed after compression, including
            // when resizing returned it unchanged.
            if (!bitmapDecodeBitmapWithOrientation.isRecycled()) {
                bitmapDecodeBitmapWithOrientation.recycle();
            }
            return bytesCompressToJpeg;
        } catch (Exception e) {
            if (SdkLogger.INSTANCE.isEnabled()) {
                Log.e("DiditSDK", "[ImageProcessor] processForUpload failed: " + e.getMessage());
                return imageData;
            }
            return imageData;
        }
    }

    public static final boolean isFileSizeValid(byte[] data) {
        Intrinsics.checkNotNullParameter(data, "data");
        return data.length <= MAX_FILE_SIZE_BYTES;
    }

    public static final boolean isImageDimensionsValid(Bitmap bitmap) {
        Intrinsics.checkNotNullParameter(bitmap, "bitmap");
        return bitmap.getWidth() >= MIN_DIMENSION && bitmap.getHeight() >= MIN_DIMENSION;
    }

    /**
     * Reads only the header bounds, without decoding pixels. It returns null when the bytes are
     * not a decodable image, distinct from false when the image is smaller than 300 px on either
     * side.
     */
    public static final Boolean isImageDimensionsValid(byte[] data) {
        Intrinsics.checkNotNullParameter(data, "data");
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int i = options.outWidth;
        int i2 = options.outHeight;
        if (i <= 0 || i2 <= 0) {
            return null;
        }
        return Boolean.valueOf((i < 300 || i2 < 300) ? false : true);
    }

    /**
     * The second value is the limit in MiB, for use in messages to the user.
     */
    public static final Pair<Boolean, Integer> isPoaFileSizeValid(byte[] data, boolean isPdf) {
        Intrinsics.checkNotNullParameter(data, "data");
        if (isPdf) {
            return new Pair<>(Boolean.valueOf(data.length <= 15728640), 15);
        }
        return new Pair<>(Boolean.valueOf(data.length <= 6291456), 6);
    }
}
